/*
 * Shows one industry category: its name plus a flow of checkbox chips, one per child, pre-checked
 * from a comma-separated key string. Each box's tag holds its Child, so the selection is read back
 * straight from the boxes' checked state. Every check change is forwarded to an optional listener.
 * setData appends boxes, so the flow layout holds only what setData added, which the getters rely
 * on.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory;
import com.valriro.zhaoshawang.impl.OnCheckedChangeSubscriptListener;
import com.valriro.zhaoshawang.utils.PxUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemMineSubscriptCategory extends LinearLayout implements CompoundButton.OnCheckedChangeListener{

	@ViewInject(R.id.item_subscript_flow_layout)
	private FlowLayout item_subscript_flow_layout;
	@ViewInject(R.id.tv_subscript_category_name) public TextView tv_subscript_category_name;
	
	/**
	 * May be null, in which case check changes are not reported.
	 */
	private OnCheckedChangeSubscriptListener mOnCheckedChangeSubscriptListener;
	
	public ItemMineSubscriptCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ItemMineSubscriptCategory(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * @description  初始化主要控件
	 * 
	 */
	private void initView(Context c){
		View view = inflate(c, R.layout.item_mine_subscript_category, this);
		ViewUtils.inject(this, view);
	}

	/**
	 * @param mOnCheckedChangeSubscriptListener the mOnCheckedChangeSubscriptListener to set
	 */
	public void setmOnCheckedChangeSubscriptListener(
			OnCheckedChangeSubscriptListener mOnCheckedChangeSubscriptListener) {
		this.mOnCheckedChangeSubscriptListener = mOnCheckedChangeSubscriptListener;
	}
	
	public void setData(JsonFetchIndustryCategory.Parent parent, String hasSelectKeys){
		tv_subscript_category_name.setText(parent.name);
		
		// One LayoutParams instance is shared by every box: 7dp left and right margins and a 10dp
		// top margin.
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		btpParams.leftMargin = PxUtil.dip2px(getContext(), 7);
		btpParams.rightMargin = PxUtil.dip2px(getContext(), 7);
		btpParams.topMargin = PxUtil.dip2px(getContext(), 10);
		
		ColorStateList csl = getContext().getResources().getColorStateList(  
		        R.color.selector_txt_orange_gray);
		
		item_subscript_flow_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i=0; i<parent.childs.size(); i++) {
			CheckBox checkBox = new CheckBox(getContext());
			checkBox.setText(parent.childs.get(i).name);
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			checkBox.setTextColor(csl);
			checkBox.setGravity(Gravity.CENTER);
			checkBox.setBackgroundResource(R.drawable.flowlayout_button_bg);
			
			// Prefixes a comma and looks for ",id,", so ids match whole rather than as substrings.
			// Example: keys "3,12," become ",3,12,", which contains ",12," but not ",2,". The last
			// key needs a trailing comma: with "3,12", id 12 stays unchecked.
			if((","+F.getString(hasSelectKeys)).contains(","+parent.childs.get(i).id+",")){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			
			checkBox.setTag(parent.childs.get(i));
			// The listener is attached after setChecked, so setting the initial state does not
			// fire it.
			checkBox.setOnCheckedChangeListener(this);
			// A transparent button drawable hides the check mark, so the background drawable and
			// the colour selector must show the state.
			checkBox.setButtonDrawable(android.R.color.transparent);
			checkBox.setLayoutParams(btpParams);
			checkBox.setPadding(PxUtil.dip2px(getContext(), 12), PxUtil.dip2px(getContext(), 5),
					PxUtil.dip2px(getContext(), 12), PxUtil.dip2px(getContext(), 5));
			item_subscript_flow_layout.addView(checkBox);
		}
	}
	
	// 返回已选中的订阅条目数据
	public List<JsonFetchIndustryCategory.Child> getItemsHasSelected(){
		// Casts every child to CheckBox. Returns the checked Childs in display order, or an empty
		// list when none is checked.
		List<JsonFetchIndustryCategory.Child> childs = new ArrayList<JsonFetchIndustryCategory.Child>();
		
		for (int i=0; i<item_subscript_flow_layout.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) item_subscript_flow_layout.getChildAt(i);
			if(checkBox.isChecked()){
				childs.add((JsonFetchIndustryCategory.Child) checkBox.getTag());
			}
		}
		return childs;
	}
	
	// 判断当前栏目中是否有选中item，有则返回true，没有则返回false
	public Boolean getHasItemSelected(){
		// Stops at the first checked box.
		Boolean selected = false;
		for (int i=0; i<item_subscript_flow_layout.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) item_subscript_flow_layout.getChildAt(i);
			if(checkBox.isChecked()){
				selected = true;
				break;
			}
		}
		return selected;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passes the raw CompoundButton; the listener gets the Child from its tag.
		if(mOnCheckedChangeSubscriptListener != null)
			mOnCheckedChangeSubscriptListener.onCheckedChangedSubscript(buttonView, isChecked);
	}
}
