/*
 * A category row on the subscription edit screen. It shows the category title and, in a flow
 * layout, one tappable chip for each selected child, plus an "add" chip while fewer chips are
 * shown than the category has children. initData must run before any tap, because it sets the
 * activity, the category data and the total count that both the add chip and chip removal rely on.
 * Tapping a chip removes it from the shared SubscripeBean and from the layout. Tapping add opens
 * the category picker, and the selection it returns reaches this row only when the host passes its
 * result to onActivityResult.
 */
package com.valriro.zhaoshawang.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptCategory;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptEditCategory;
import com.valriro.zhaoshawang.http.bean.SubscripeBean;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory;
import com.valriro.zhaoshawang.utils.PxUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemMineSubscriptEditCategory extends LinearLayout implements View.OnClickListener{
	
	@ViewInject(R.id.item_subscript_flow_layout)
	private FlowLayout item_subscript_flow_layout;
	@ViewInject(R.id.tv_subscript_category_name)
	public TextView tv_subscript_category_name;
	public TextView addButton;
	
	public JsonFetchIndustryCategory.Data mdata;
	public SubscripeBean mSubscripeBean;
	public ActMineSubscriptEditCategory mActivity;
	/**
	 * Total number of child entries across all parents of the category; the add chip is shown only
	 * while the chip count is below it.
	 */
	public int allSum;

	public ItemMineSubscriptEditCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ItemMineSubscriptEditCategory(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		View view = inflate(context,R.layout.item_mine_subscript_edit_category, this);
		ViewUtils.inject(this, view);
		
		// These params serve only the add chip; setViewSubscripeBean builds a separate instance
		// for the selection chips.
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btpParams.leftMargin = PxUtil.dip2px(getContext(), 7);
		btpParams.rightMargin = PxUtil.dip2px(getContext(), 7);
		btpParams.topMargin = PxUtil.dip2px(getContext(), 10);
		
		
		addButton=new TextView(context);
		addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addButton.setTextColor(Color.parseColor("#00000000"));
		addButton.setGravity(Gravity.CENTER);
		addButton.setText("添加");
		addButton.setBackgroundResource(R.drawable.attention_3_3_btn_1);
		addButton.setLayoutParams(btpParams);
		addButton.setPadding(PxUtil.dip2px(getContext(), 12), PxUtil.dip2px(getContext(), 5), PxUtil.dip2px(getContext(), 12), PxUtil.dip2px(getContext(), 5));
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the fields at tap time, so it uses whatever initData or the latest picker
				// result last stored.
				startSelectCategory(mdata,mSubscripeBean);
			}
		});
		
		
	}


	/**
	 * Does nothing when data is null; the current selection is attached only when there is one, so
	 * the picker can preselect it.
	 */
	public void startSelectCategory(JsonFetchIndustryCategory.Data data,SubscripeBean keysub) {
		if(data!=null){
			Intent intent = new Intent(getContext(), ActMineSubscriptCategory.class);
			intent.putExtra("categoryDatas", data);
			if(keysub!=null){
				intent.putExtra("categoryDatas_Selected", keysub);
			}
			// The request code is the category id parsed as an int (id "12" gives code 12), and
			// onActivityResult parses it the same way to match. A non-numeric id throws
			// NumberFormatException. The result goes to the activity, not to this view.
			mActivity.startActivityForResult(intent, Integer.parseInt(data.id));
		}
	}
	
	public void initData(ActMineSubscriptEditCategory act,JsonFetchIndustryCategory.Data data,SubscripeBean sub){
		mActivity=act;
		mdata=data;
		// allSum must be computed before the chips are built, because setViewSubscripeBean uses it
		// to decide whether to append the add chip.
		calculateAllCategory(data);
		// The title is set first because setViewSubscripeBean copies the displayed title back into
		// the bean's name.
		tv_subscript_category_name.setText(sub.name);
		setViewSubscripeBean(sub);
	}
	
	/**
	 * Counts every child under every parent. For example, parents with 3 and 2 children give
	 * allSum = 5.
	 */
	public void calculateAllCategory(JsonFetchIndustryCategory.Data data){
		int sum=0;
		for(JsonFetchIndustryCategory.Parent  par:data.parents){
			for(JsonFetchIndustryCategory.Child c:par.childs){
				sum+=1;
			}
		}
		allSum=sum;
	}
	
	public void setViewSubscripeBean(SubscripeBean sub){
		item_subscript_flow_layout.removeAllViews();
		mSubscripeBean=sub;
		// Overwrites the bean's name with this row's title, so a bean returned by the picker
		// carries the same name.
		mSubscripeBean.name=tv_subscript_category_name.getText().toString();
		TextView textview = null;
		// One params instance is shared by all chips built in this pass.
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btpParams.leftMargin = PxUtil.dip2px(getContext(), 7);
		btpParams.rightMargin = PxUtil.dip2px(getContext(), 7);
		btpParams.topMargin = PxUtil.dip2px(getContext(), 10);
		ColorStateList csl=getContext().getResources().getColorStateList(R.color.orange);
		item_subscript_flow_layout.setGravity(Gravity.LEFT);
		for (int i = 0; i< sub.childs.size(); i++) {
			textview = new TextView(getContext());
			textview.setText(sub.childs.get(i).name);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textview.setTextColor(csl);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(R.drawable.attention_3_3_btn_2);
			// The tag holds the Child object itself. Chip removal and getItemsHasSelected read it
			// back from here.
			textview.setTag(sub.childs.get(i));
			textview.setOnClickListener(this);
			textview.setLayoutParams(btpParams);
			textview.setPadding(PxUtil.dip2px(getContext(), 12), PxUtil.dip2px(getContext(), 5), PxUtil.dip2px(getContext(), 12), PxUtil.dip2px(getContext(), 5));
			item_subscript_flow_layout.addView(textview);
		}
		
		// With allSum = 5 and 3 chips, 3 < 5 and the add chip is appended. With all 5 selected, it
		// is left out.
		if(item_subscript_flow_layout.getChildCount() < allSum) {
			item_subscript_flow_layout.addView(addButton);
		}
	}
	
	/**
	 * Returns the tagged Child of every view except the add chip, in display order.
	 */
	public List<JsonFetchIndustryCategory.Child> getItemsHasSelected(){
		List<JsonFetchIndustryCategory.Child> childs=new ArrayList<JsonFetchIndustryCategory.Child>();
		for(int i=0; i< item_subscript_flow_layout.getChildCount(); i++){
			View child = item_subscript_flow_layout.getChildAt(i);
			if(child != addButton){
				childs.add((JsonFetchIndustryCategory.Child) child.getTag());
			}
		}
		return childs;
	}
	
	/**
	 * Returns true at the first view that is not the add chip, so a layout holding only the add
	 * chip gives false.
	 */
	public Boolean getHasItemSelected(){
		for(int i=0; i< item_subscript_flow_layout.getChildCount(); i++){
			if(item_subscript_flow_layout.getChildAt(i) != addButton){
				return true;
			}
		}
		return false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mdata must already be set by initData. Both the matching request code and RESULT_OK are
		// required before the result is used.
		if ((requestCode == Integer.parseInt(mdata.id)) && (resultCode == Activity.RESULT_OK)) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle!= null) {
					SubscripeBean ssb = (SubscripeBean) bundle.getSerializable("DataHasSelected");
					// A result without childs is ignored, and the current chips stay as they are.
					if (ssb!= null && ssb.childs != null) {
						setViewSubscripeBean(ssb);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		TextView tv =(TextView) v;
		// Removes the same Child instance that was stored as the tag, so the bean and the layout
		// stay in step.
		mSubscripeBean.childs.remove(tv.getTag());
		item_subscript_flow_layout.removeView(tv);
		// The activity is told once the category's last chip is gone.
		if(mSubscripeBean.childs.size()==0){
			mActivity.setOnCategroyDelete(mSubscripeBean);
		}
		// Counts equal only when the add chip is absent. With allSum = 5 and 5 chips, removing one
		// leaves 4 and 4, so the add chip is appended. A second removal leaves 3 in the bean
		// against 4 views, so the chip is not added twice.
		if(mSubscripeBean.childs.size()==item_subscript_flow_layout.getChildCount()){
			item_subscript_flow_layout.addView(addButton);
		}
	}
	
}
