/*
 * A list row for one subscription. setData shows the name, a "new" badge when hasNewWTB is 1, and
 * the selected-industries text. Tapping the content clears the badge and opens the category
 * listing for that categoryid. setData must run before any tap, because the click handler reads
 * mdata.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptListCategory;
import com.valriro.zhaoshawang.http.json.JsonFetchMySubscriptions;

public class ItemMineSubscriptMain extends LinearLayout{
	
	@ViewInject(R.id.tv_mine_sub_name)
	public TextView tv_mine_sub_name;
	@ViewInject(R.id.tv_mine_sub_has)
	public TextView tv_mine_sub_has;
	@ViewInject(R.id.tv_mine_sub_info)
	public TextView tv_mine_sub_info;
	@ViewInject(R.id.tv_mine_sub_line)
	public View view_line;
	
	private JsonFetchMySubscriptions.Data mdata;

	public ItemMineSubscriptMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ItemMineSubscriptMain(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		View view = inflate(context,R.layout.item_mine_subscript_main, this);
		ViewUtils.inject(this, view);
	}
	
	
	public void setData(JsonFetchMySubscriptions.Data data){
		mdata=data;
		tv_mine_sub_name.setText(data.name);
		// Any value other than 1 hides the badge.
		if(data.hasNewWTB==1){
			tv_mine_sub_has.setVisibility(View.VISIBLE);
		}else{
			tv_mine_sub_has.setVisibility(View.GONE);
		}
		tv_mine_sub_info.setText(String.format("已选：%s", data.industryidName));
	}

	@OnClick(R.id.ll_mine_sub_content)
	public void mOnClick(View view){
		// The flag is cleared on the data object itself, so rebinding the same object keeps the
		// badge hidden.
		mdata.hasNewWTB=0;
		tv_mine_sub_has.setVisibility(View.GONE);
		Intent intent = new Intent(getContext(), ActMineSubscriptListCategory.class);
		intent.putExtra("categoryID", mdata.categoryid);
		getContext().startActivity(intent);
	}
	
	public void hideLine(){
		// INVISIBLE keeps the divider's space, so the row height stays the same as rows that still
		// show it.
		view_line.setVisibility(View.INVISIBLE);
	}
}
