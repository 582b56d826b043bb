/*
 * A horizontal row that inflates a merge layout into itself and exposes an inner container for
 * content supplied by the caller. Tapping the row toggles its checkbox only while the checkbox is
 * visible. Callers therefore switch selection on by showing the checkbox.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valriro.zhaoshawang.R;

public class ItemMineCollection extends LinearLayout{

	private static final String TAG = "ItemMineCollection";

	private Context mContext;
	private LinearLayout ll_mine_collection;
	private LinearLayout mViewContent;		//View的LinearLayout容器
	private CheckBox ckb_ischeck;

	public ItemMineCollection(Context context) {
		super(context);
		initView();
	}

	public ItemMineCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		mContext = getContext();
		setOrientation(HORIZONTAL);
		// Inflating with this view as root attaches the merge layout's children directly to this
		// row, which the findViewById lookups below depend on.
		View.inflate(mContext, R.layout.item_mine_collection_view_merge, this);
		mViewContent=(LinearLayout)findViewById(R.id.view_content);
		ll_mine_collection=(LinearLayout)findViewById(R.id.ll_mine_collection);
		ckb_ischeck=(CheckBox)findViewById(R.id.ckb_ischeck);
		ll_mine_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the checkbox is hidden or gone, taps on the row change nothing.
				if(ckb_ischeck.getVisibility()==VISIBLE){
					if(ckb_ischeck.isChecked()){
						ckb_ischeck.setChecked(false);
					}else{
						ckb_ischeck.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * Views are appended, so repeated calls stack content and earlier views stay.
	 */
	public void setContentView(View view){
		mViewContent.addView(view);
	}
	
}
