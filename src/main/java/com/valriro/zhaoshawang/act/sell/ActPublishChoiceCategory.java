/*
 * Lets the user pick a category from a two-pane list and a text search, using data fetched once
 * from fetchIndustryCategory.php when the screen opens. disposeMessage fills the left list with
 * top-level entries. It fills the right list with the parents and children of the selected entry,
 * and flattens every child into one list for the search adapter. Typing in filter_edit swaps the
 * two panes for the search list; clearing the text hides the keyboard and brings the panes back. A
 * pick goes through nextPage. With the "fetchResult" extra it is returned as the activity result;
 * otherwise it is passed to ActPublishSetAttribute. The "hasWhole" extra adds "全部" header rows to
 * both panes.
 */
package com.valriro.zhaoshawang.act.sell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaSellChoiceChild;
import com.valriro.zhaoshawang.adapter.AdaSellChoiceParent;
import com.valriro.zhaoshawang.adapter.AdaSellChoiceSearch;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActPublishChoiceCategory extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@ViewInject(R.id.lv_sell_parent)
	private ListView lv_sell_parent;
	@ViewInject(R.id.lv_sell_child)
	private ListView lv_sell_child;

	@ViewInject(R.id.filter_edit)
	private ClearEditText filter_edit;

	@ViewInject(R.id.ll_sell_list_search)
	private LinearLayout ll_sell_list_search;
	@ViewInject(R.id.lv_sell_list_search)
	private ListView lv_sell_list_search;

	@ViewInject(R.id.ll_sell_choice_item)
	private LinearLayout ll_sell_choice_item;

	private AdaSellChoiceParent mAdaSellChoiceParent;
	private AdaSellChoiceSearch mAdaSellChoiceSearch;

	@Override
	public String getUMengNameForAnalyzePage() {
		return "选择品类";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_sell_choice_category);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("选择品类");

		ll_sell_list_search.setVisibility(View.GONE);

		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				CustomLog.debug("filter_edit", s.toString().length() + "--" + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				CustomLog.debug("filter_edit", s.toString().length() + "--"
						+ filter_edit.getText().toString());
				// Empty text restores the category panes. Any text shows the search list and
				// passes the whole text as the key, so each keystroke refilters.
				if (filter_edit.getText().length() == 0) {
					hideSoftkeyboard(ActPublishChoiceCategory.this, filter_edit);
					setChoiceItemShow(true);
				} else {
					ll_sell_list_search.setVisibility(View.VISIBLE);
					setChoiceItemShow(false);
					changeSearchKey(s.toString());
				}
			}
		});

		// 是否有全部值
		if (getIntent().getBooleanExtra("hasWhole", false)) {
			// 设置 parent 的全部位置
			View viewparent = getLayoutInflater().inflate(R.layout.item_sell_choice_parent_category, null);
			TextView name = (TextView) viewparent.findViewById(R.id.tv_sell_name);
			ImageView image = (ImageView) viewparent.findViewById(R.id.vw_sell_line_image);
			name.setText("全部");
			image.setVisibility(View.INVISIBLE);
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Header taps do nothing unless "fetchResult" is true. The parent "全部" returns
					// a category with empty first two fields, id "1" and name "全部品类".
					if(getIntent().getBooleanExtra("fetchResult", false)) {
						// 点击全部
						CategoreForSell data = new CategoreForSell("", "", "1", "全部品类");
						Intent intent = new Intent();
						intent.putExtra("category", data);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			// With a header added, ListView positions are one ahead of adapter positions in this
			// list.
			lv_sell_parent.addHeaderView(viewparent);

			// 设置 child 的全部位置
			TextView viewchild = (TextView)getLayoutInflater().inflate(R.layout.widget_textview_sell_choice_child, null);
			// 16 and 8 are passed to PxUtil.dip2pxType for the left and the top and bottom
			// padding; the right padding is 0.
			viewchild.setPadding(PxUtil.dip2pxType(this, 16f), PxUtil.dip2pxType(this, 8f), 0, PxUtil.dip2pxType(this, 8f));
			viewchild.setText("全部");
			viewchild.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getIntent().getBooleanExtra("fetchResult", false)) {
						// 点击全部
						CategoreForSell data = new CategoreForSell("", "", mAdaSellChoiceParent.getChecked_id(), mAdaSellChoiceParent.getChecked_Name());
						Intent intent = new Intent();
						intent.putExtra("category", data);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			lv_sell_child.addHeaderView(viewchild);
		}

		// 获取品类信息
		getChoiceCategoryFromNet();


	}

	@OnClick({R.id.btn_custom_title_back})
	public void mOnClick(View view) {
		switch (view.getId()) {
			case R.id.btn_custom_title_back:
				finish();
				break;
		}
	}

	/**
	 * Flat list of every child category, filled by disposeMessage and handed to the search
	 * adapter.
	 */
	private List<CategoreForSell> mCategoreForSells;
	private JsonFetchIndustryCategory mJsonFetchIndustryCategory;
	/***
	 * 处理消息
	 */
	private void disposeMessage(JsonFetchIndustryCategory repData) {
		mJsonFetchIndustryCategory = repData;
		mCategoreForSells = new ArrayList<CategoreForSell>();
		// Each child becomes CategoreForSell(data.id, parent.name, child.id, child.name). For
		// example, one data entry whose two parents have 3 and 2 children gives 5 entries.
		for (JsonFetchIndustryCategory.Data data : repData.datas) {
			for (JsonFetchIndustryCategory.Parent parent : data.parents) {
				for(JsonFetchIndustryCategory.Child child : parent.childs) {
					mCategoreForSells.add(new CategoreForSell(data.id, parent.name, child.id, child.name));
				}
			}
		}

		// 左右侧有联动做法，可以区分父子
		setListViewForSearch(); // 检索数据
		mAdaSellChoiceParent = new AdaSellChoiceParent(this, repData.datas);
		mAdaSellChoiceParent
				.setOnSelectCheckedItemListener(new AdaSellChoiceParent.OnSelectCheckedItemListener() {
					@Override
					public void onSelectItem(int posi,
											 ArrayList<JsonFetchIndustryCategory.Parent> parents) {
								setChoiceChild(mAdaSellChoiceParent.getChecked_id(), parents);
					}
				});
		lv_sell_parent.setAdapter(mAdaSellChoiceParent);
		// The initial right pane shows the first entry's parents, so datas must hold at least one
		// entry.
		setChoiceChild(mAdaSellChoiceParent.getChecked_id(), repData.datas.get(0).parents);
	}

	public void setChoiceChild(final String checkedID, ArrayList<JsonFetchIndustryCategory.Parent> parents) {
		// A new adapter is built on each selection. Its click handler overwrites parentId with the
		// checkedID captured when the adapter was built.
		AdaSellChoiceChild ada = new AdaSellChoiceChild(this, parents, new AdaSellChoiceChild.OnChildClickListener(){
			@Override
			public void onChild(CategoreForSell categoreForSell) {
				categoreForSell.parentId=checkedID;
				nextPage(categoreForSell);
			}
		});
		lv_sell_child.setAdapter(ada);
	}

	/***
	 * 请求品类数据
	 */
	public void getChoiceCategoryFromNet() {
		showProgress();

		String NAME = "fetchIndustryCategory.php";

		// Plain GET with no query parameters and a null request body.
		Uri.Builder uriBuilder = Uri.parse("https://www.trade-portal.example/webservice/".concat(NAME)).buildUpon();
		CustomLog.debug(NAME, uriBuilder.toString());

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, uriBuilder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();

						JsonFetchIndustryCategory repData = new JsonFetchIndustryCategory(response);
						CustomLog.debug(NAME, response.toString());

						// A non-200 code stops the progress indicator but shows no message and
						// loads no lists.
						if (repData.meta.code == 200) {
							disposeMessage(repData);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				ToastUtil.showText(ActPublishChoiceCategory.this, error.getMessage());
			}
		});

		// 设置超时等待时间,从请求到得到返回
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	// @describe 调用搜索，进行key 值的变换
	public void changeSearchKey(String key) {
		// The search adapter stays null until the data has loaded, so keys typed before that are
		// dropped.
		if (mAdaSellChoiceSearch != null){
			mAdaSellChoiceSearch.setKeyChange(key);
		}

	}

	/***
	 * 设置list搜索列表及事件
	 */
	public void setListViewForSearch() {
		// The search adapter is created once, the first time the flat list is non-empty; later
		// calls leave it as it is.
		if (mCategoreForSells != null && mCategoreForSells.size() != 0) { // 首次有list，则添加
			if (mAdaSellChoiceSearch == null) {
				mAdaSellChoiceSearch = new AdaSellChoiceSearch(this, mCategoreForSells);
				lv_sell_list_search.setAdapter(mAdaSellChoiceSearch);
				lv_sell_list_search
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								CategoreForSell cate = (CategoreForSell) parent
										.getAdapter().getItem(position);
								// Entries whose id is null are ignored on tap.
								if (cate.id != null) {
									nextPage(cate);
								}
							}

						});
			}
		}
	}

	/***
	 * 品类搜索显示动作
	 */
	public void setChoiceItemShow(boolean flag) {
		// Each branch switches only when the pane it hides is still showing, so repeated calls
		// with the same flag change nothing.
		if (flag) {
			if (ll_sell_list_search.getVisibility() != View.GONE) {
				ll_sell_list_search.setVisibility(View.GONE);
				ll_sell_choice_item.setVisibility(View.VISIBLE);
			}
		} else {
			if (ll_sell_choice_item.getVisibility() != View.GONE) {
				ll_sell_list_search.setVisibility(View.VISIBLE);
				ll_sell_choice_item.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 跳到下一个界面
	 */
	public void nextPage(CategoreForSell data) {
		// In result mode the pick is returned and this screen closes. Otherwise
		// ActPublishSetAttribute is started and this screen stays on the back stack.
		if (getIntent().getBooleanExtra("fetchResult", false)) {
			Intent intent = new Intent();
			intent.putExtra("category", data);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, ActPublishSetAttribute.class);
			intent.putExtra("category", data);
			startActivity(intent);
		}
	}

	/**
	 * Its click returns the same "全部品类" result, and only when "fetchResult" is true, as the parent
	 * header listener in onCreate.
	 */
	private class WholeViewParentHolder {
		@ViewInject(R.id.tv_sell_name)
		TextView tv_sell_name;
		@ViewInject(R.id.vw_sell_line_image)
		ImageView vw_sell_line_image;

		@OnClick({R.id.tv_sell_name})
		public void mOnClick(View view) {
			if(getIntent().getBooleanExtra("fetchResult", false)) {
				// 点击全部
				CategoreForSell data = new CategoreForSell("", "", "1", "全部品类");
				Intent intent = new Intent();
				intent.putExtra("category", data);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}


	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftkeyboard(Activity mact, View view) {
		InputMethodManager imm = (InputMethodManager) mact
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the given view's window token; if the input method service is unavailable,
		// nothing happens.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
