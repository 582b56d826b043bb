/*
 * A row in the sell-category picker. It shows a parent category name and one text view for each of
 * its children. Each child view is tagged with a CategoreForSell that combines the parent and
 * child id and name, and tapping it passes that object to the listener, if one was given. setData
 * clears the old children first, so rebinding a row does not duplicate entries.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaSellChoiceChild;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory;

public class ItemSellChoiceChild extends LinearLayout {

	@ViewInject(R.id.ll_sell_choice_child_add)
	private LinearLayout ll_sell_choice_child_add;
	@ViewInject(R.id.tv_sell_choice_name)
	private TextView tv_sell_choice_name;
	
	public ItemSellChoiceChild(Context context) {
		super(context);
		init(context);
	}

	public ItemSellChoiceChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		View view = inflate(context, R.layout.item_sell_choice_child, this);
		ViewUtils.inject(this, view);
	}
	
	public void setData(final JsonFetchIndustryCategory.Parent data,final AdaSellChoiceChild.OnChildClickListener listener){
		ll_sell_choice_child_add.removeAllViews();
		tv_sell_choice_name.setText(data.name);
		for(final JsonFetchIndustryCategory.Child child : data.childs){
			// Inflated with a null root, so layout_ attributes on the inflated view are dropped
			// and addView applies the container's default params.
			TextView tv = (TextView) inflate(getContext(), R.layout.widget_textview_sell_choice_child, null);
			tv.setText(child.name);
			tv.setTag(new CategoreForSell(data.id,data.name,child.id,child.name));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The instanceof test also rules out a null tag; a missing listener turns the
					// tap into a no-op.
					if(v.getTag()!=null && v.getTag() instanceof CategoreForSell){
						CategoreForSell cate = (CategoreForSell) v.getTag();
						if(listener!=null){
							listener.onChild(cate);
						}
					}
				}
			});
			
			ll_sell_choice_child_add.addView(tv);
		}
		
	}

}
