/*
 * Lets the user tick sub-categories (Child items) inside one top-level category and returns the
 * choice as a SubscripeBean result. onCreate reads the category Data and any earlier choice from
 * the Intent, and flattens that choice into a comma-terminated id string. initData builds one
 * ItemMineSubscriptCategory row per Parent, each pre-checked from that string and reporting
 * checkbox changes back here. onCheckedChangedSubscript keeps the submit button enabled only while
 * some row has a selection. On submit, getSubscripeBean gathers every row's selection and returns
 * it with RESULT_OK.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.bean.SubscripeBean;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Child;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Data;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Parent;
import com.valriro.zhaoshawang.impl.OnCheckedChangeSubscriptListener;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.ItemMineSubscriptCategory;

import java.io.Serializable;

public class ActMineSubscriptCategory extends BaseActivity implements OnCheckedChangeSubscriptListener{
	
	@ViewInject(R.id.tv_custom_title_name)//标题
	private TextView title;
	@ViewInject(R.id.ll_mine_subscript_content)//内容
	private LinearLayout ll_mine_subscript_content;
	@ViewInject(R.id.btn_mine_subscript_submit)//提交
	private Button btn_mine_subscript_submit;
	
	
	
	/**
	 * Comma-terminated ids of the earlier choice, e.g. children 3 and 7 give "3,7,"; stays null
	 * when no earlier choice was passed, and is handed unchanged to every row's setData.
	 */
	private String hasSelectKeys;
	
	
	
	{ TAG_REQUEST = ActMineSubscriptCategory.class.getSimpleName(); }
	/**
	 * Category whose Parent groups are shown, from the "categoryDatas" extra; onCreate, initData
	 * and getSubscripeBean all dereference it, so the extra must be present.
	 */
	private Data mdata;
	private SubscripeBean msubKeys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and the title layout set
		// after it; injection runs last so the annotated views already exist.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_subscript_category);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
        ViewUtils.inject(this);
        
        //获取Intent传过来的值
        mdata = (Data) getIntent().getSerializableExtra("categoryDatas");
        Serializable Selected = getIntent().getSerializableExtra("categoryDatas_Selected");
        
        //将已经订阅的数据拼接成以逗号分隔的id串
        if (Selected != null) {
			msubKeys = (SubscripeBean) Selected;
			StringBuffer sb = new StringBuffer();
			// Every id gets a trailing comma, so rows can match ",id," patterns without special
			// cases at the ends.
			for (Child child: msubKeys.childs) {
				sb.append(child.id).append(",");
			}
			hasSelectKeys = sb.toString();
		}
        
        title.setText(mdata.name);
        
        //初始化布局
        initData();
	}
	
	//统计页面pageView
	@Override
	public String getUMengNameForAnalyzePage() {
		return "订阅类别选择";
	}
	
	

	@OnClick({R.id.btn_custom_title_back,R.id.btn_mine_subscript_submit})
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back://返回
			finish();
			break;
		case R.id.btn_mine_subscript_submit://确定
			SubscripeBean ssb = getSubscripeBean();
			// The button is clickable before any checkbox has changed, so an empty selection can
			// still reach here and is refused with a toast instead of being returned.
			if (ssb.childs.size() == 0) {
				ToastUtil.showText(this, "选择的品类不能为空");
			} else {
				Intent intent = new Intent();
				intent.putExtra("DataHasSelected", ssb);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Merges the selected children of every row in display order into one bean; the name joins
	 * child names with "/", e.g. "Cotton/Wool", and the id is the shown category's id.
	 */
	public SubscripeBean getSubscripeBean() {
		SubscripeBean sub = new SubscripeBean();
		for (int i = 0; i < ll_mine_subscript_content.getChildCount(); i++) {
			ItemMineSubscriptCategory item = (ItemMineSubscriptCategory) ll_mine_subscript_content.getChildAt(i);
			sub.childs.addAll(item.getItemsHasSelected());
		}
		StringBuffer sb = new StringBuffer();
		for (Child child : sub.childs) {
			sb.append(child.name).append("/");
		}
		// The last "/" is dropped only when something was appended, so an empty selection yields
		// an empty name rather than failing on a zero-length buffer.
		if (sub.childs.size()>0) {
			sb.deleteCharAt(sb.length()-1);
		}
		
		sub.name = sb.toString();
		sub.id = mdata.id;
		
		return sub;
	}

	public void initData() {
		// A single Parent gets one row with its group title hidden; several Parents each get their
		// own titled row. Every row reports checkbox changes to this activity.
		if (mdata.parents.size() == 1) {
			ItemMineSubscriptCategory item = new ItemMineSubscriptCategory(this);
			item.setData(mdata.parents.get(0), hasSelectKeys);
			item.tv_subscript_category_name.setVisibility(View.GONE);
			item.setmOnCheckedChangeSubscriptListener(this);
			ll_mine_subscript_content.addView(item);
		} else {
			for (Parent parent : mdata.parents) {
				ItemMineSubscriptCategory item = new ItemMineSubscriptCategory(this);
				item.setData(parent, hasSelectKeys);
				item.setmOnCheckedChangeSubscriptListener(this);
				ll_mine_subscript_content.addView(item);
			}			
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChangedSubscript(CompoundButton buttonView,boolean isChecked) {
		boolean has = false;
		for (int i = 0; i < ll_mine_subscript_content.getChildCount(); i++) {
			ItemMineSubscriptCategory item = (ItemMineSubscriptCategory) ll_mine_subscript_content.getChildAt(i);
			if (item.getHasItemSelected()) {
				has = true;
				break;
			}
		}
		btn_mine_subscript_submit.setSelected(has);
		btn_mine_subscript_submit.setClickable(has);
	}
	

	
}
