/*
 * Runs a two-mode search screen: a keyword view shows hot-search chips and the user's search
 * history, and a result view shows paged results with category, address and sort filters. pop_type
 * picks supply listings (0) or purchase listings (1), and it decides the popups, the query and the
 * adapter. Each result page is fetched by beginSearchFromNet through the PageListView callback;
 * mlist.reload() restarts from page 1. The filter state lives in fields: industryID, areaID,
 * orderBy and the five attribute values. These fields go into every query, and the first page of a
 * response can overwrite them. Attribute option lists are fetched once and cached in the *_all
 * fields.
 */
package com.valriro.zhaoshawang.act.search;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.widget.PageListView;
import com.mdx.mobile.widget.PullReloadView;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.login.ActCitySelect;
import com.valriro.zhaoshawang.act.sell.ActPublishChoiceCategory;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessageForSearch;
import com.valriro.zhaoshawang.adapter.AdaEmptyOnlyTextMessage;
import com.valriro.zhaoshawang.adapter.AdaFetchGoodsList;
import com.valriro.zhaoshawang.adapter.AdaPurchaseList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchBranch;
import com.valriro.zhaoshawang.http.json.JsonFetchCraft;
import com.valriro.zhaoshawang.http.json.JsonFetchGloss;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsListForSearch;
import com.valriro.zhaoshawang.http.json.JsonFetchPurpose;
import com.valriro.zhaoshawang.http.json.JsonFetchRatio;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbListForSearch;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.http.json.JsonSearchBean;
import com.valriro.zhaoshawang.pop.PopGridViewSelect;
import com.valriro.zhaoshawang.pop.PopListAddressSelect;
import com.valriro.zhaoshawang.pop.PopListViewSelect;
import com.valriro.zhaoshawang.pop.PopSearchMainPage;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.FlowLayout;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;
import com.valriro.zhaoshawang.widget.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every network request here is tagged with TAG_REQUEST, which the instance initializer sets to
 * this class's simple name, and goes through the shared SingleRequestQueue.
 */
public class ActSearchMainPage extends BaseActivity {

	{ TAG_REQUEST = ActSearchMainPage.class.getSimpleName(); }

	@ViewInject(R.id.et_search)
	private ClearEditText et_search;
	@ViewInject(R.id.tv_search_clear_all)
	private TextView tv_search_clear_all;
	@ViewInject(R.id.ll_search_mode_keywords)
	private LinearLayout ll_search_mode_keywords;
	@ViewInject(R.id.ll_search_mode_listview)
	private LinearLayout ll_search_mode_listview;
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	@ViewInject(R.id.page_list)
	private PageListView mlist;
	@ViewInject(R.id.listview_search_history)
	private ListView mListHistory;

	@ViewInject(R.id.flow_layout)
	private FlowLayout flow_layout;

	private PopSearchMainPage mPopSearchMainPage;

	@ViewInject(R.id.tv_search_type)
	private TextView tv_search_type;

	@ViewInject(R.id.ll_buy_filter)
	private LinearLayout ll_buy_filter;// 分类筛选 LinearLayout
	@ViewInject(R.id.tv_filter_category)
	private TextView tv_filter_category;// 分类检索
	@ViewInject(R.id.tv_filter_address)
	private TextView tv_filter_address;// 地址
	@ViewInject(R.id.tv_filter_sort)
	private TextView tv_filter_sort;// 排序
	@ViewInject(R.id.img_pop_alpha_black_bg)
	private ImageView img_pop_alpha_black_bg;// pop背景色
	@ViewInject(R.id.ll_buy_filter_child)
	private LinearLayout ll_buy_filter_child;// 分类检索
	@ViewInject(R.id.tv_filter_child_one)
	private TextView tv_filter_child_one;
	@ViewInject(R.id.tv_filter_child_two)
	private TextView tv_filter_child_two;
	@ViewInject(R.id.tv_filter_child_three)
	private TextView tv_filter_child_three;
	@ViewInject(R.id.tv_filter_child_four)
	private TextView tv_filter_child_four;
	private int pop_type = 0; // 0供货搜索 1:采购搜索

	/**
	 * Built on the first "clear all" tap in mOnClick and reused after that, so the confirm
	 * listener always dismisses this same instance.
	 */
	private Dialog mDialog;

	@Override
	public String getUMengNameForAnalyzePage() {
		return "搜索页面";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_main_page);
		// The @ViewInject fields stay null until this inject call runs, so every view access below
		// has to come after it.
		ViewUtils.inject(this);
		setPopAlphaBackground(false);
		ll_buy_filter_child.setVisibility(View.GONE);
		// Only a true "isCaigou" extra switches to purchase mode; a missing extra leaves pop_type
		// at 0, which is supply mode with the default labels from the layout.
		if (getIntent().getBooleanExtra("isCaigou", false)) {
			pop_type = 1;
			tv_search_type.setText("采购");
			et_search.setHint("请输入搜索的采购");
		}
		// The receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired, or unregisterReceiver throws for a receiver that was never registered.
		mLocationBroadcastReceiver = new LocationBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("locationValriRoAction");
		this.registerReceiver(mLocationBroadcastReceiver, filter);
		// initView wires the list loader and sends the history and top-search requests; the
		// mode-specific popups are built next, according to the pop_type chosen above.
		initView();
		if (pop_type == 0) {
			initFetchGoodsView();
		} else {
			initFetchWtbView();
		}
	}

	private PopListAddressSelect popAddress;

	/**
	 * Server area code sent as areaID; "0" is the value that setAddressProperties shows as the
	 * nationwide choice, and it is also the reset value.
	 */
	private String areaID = "0";// 搜索地址

	/**
	 * Puts supply mode back to its defaults: area and sort return to "0", and new address and sort
	 * popups replace any earlier ones, so their old selections are lost. This also runs from
	 * resetIndustryID before every fresh keyword search.
	 */
	public void initFetchGoodsView() {
		areaID = "0";
		orderBy = "0";
		tv_filter_address.setText("仓库地址");
		tv_filter_sort.setText("排序方式");

		popAddress = new PopListAddressSelect(this, ll_buy_filter);
		popAddress
				.setOnPopSelectListener(new PopListAddressSelect.OnPopSelectListener() {

					@Override
					public void popSelect(int pos, String text) {
						// Maps the popup row to an area code: rows 0 and 3 use F.mCityID, row 1
						// uses "0", row 4 uses F.mCityParentID, and row 2 opens the city picker
						// without reloading. Any other row index is ignored.
						switch (pos) {
						case 0:
							areaID = F.mCityID;
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						case 1:
							areaID = "0";
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						case 2:
							Intent intent = new Intent(ActSearchMainPage.this,
									ActCitySelect.class);
							startActivityForResult(intent, Common.RESQUEST_CODE_CITY_SELECT);
							break;
						case 3:
							areaID = F.mCityID;
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						case 4:
							areaID = F.mCityParentID;
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						}
					}

					@Override
					public void popDismiss(String key) {
						tv_filter_address.setSelected(false);
						tv_filter_address.setText(F.getString(key, "仓库地址"));
						setPopAlphaBackground(false);
					}
				});
		popOrderSort = new PopListViewSelect(this, ll_buy_filter);
		List<String> sorts = new ArrayList<String>();
		sorts.add("综合排序");
		sorts.add("只看抛货");
		sorts.add("只看现货");
		sorts.add("价格从高到低");
		sorts.add("价格从低到高");
		popOrderSort.setCategoryValue(sorts);
		popOrderSort
				.setOnPopSelectListener(new PopListViewSelect.OnPopSelectListener() {

					@Override
					public void popSelect(int pos, String text) {
						// Row positions do not match the server codes in order. For example, row 1
						// (spot-lot only) sends orderBy "2" and row 2 sends "1". An unknown
						// position keeps the previous orderBy but still triggers the reload below.
						switch (pos) {
						case 0:
							orderBy = "0";
							break;
						case 1:
							orderBy = "2";
							break;
						case 2:
							orderBy = "1";
							break;
						case 3:
							orderBy = "3";
							break;
						case 4:
							orderBy = "4";
							break;
						}
						mlist.reload();
						tv_filter_sort.setText(text);
					}

					@Override
					public void popDismiss(String key) {
						tv_filter_sort.setSelected(false);
						tv_filter_sort.setText(F.getString(key, "排序方式"));
						setPopAlphaBackground(false);
					}
				});
	}
	
	/**
	 * Purchase-mode version of initFetchGoodsView. It also hides the attribute row and clears the
	 * category highlight, and its sort popup offers only two choices, with codes "0" and "1".
	 */
	public void initFetchWtbView() {
		areaID = "0";
		orderBy = "0";
		ll_buy_filter_child.setVisibility(View.GONE);
		tv_filter_category.setSelected(false);
		tv_filter_address.setText("到货地址");
		tv_filter_sort.setText("排序方式");

		popAddress = new PopListAddressSelect(this, ll_buy_filter);
		popAddress
				.setOnPopSelectListener(new PopListAddressSelect.OnPopSelectListener() {

					@Override
					public void popSelect(int pos, String text) {
						switch (pos) {
						case 0:
							areaID = F.mCityID;
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						case 1:
							areaID = "0";
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						case 2:
							Intent intent = new Intent(ActSearchMainPage.this,
									ActCitySelect.class);
							startActivityForResult(intent, Common.RESQUEST_CODE_CITY_SELECT);
							break;
						case 3:
							areaID = F.mCityID;
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						case 4:
							areaID = F.mCityParentID;
							mlist.reload();
							tv_filter_address.setText(text);
							break;
						}
					}

					@Override
					public void popDismiss(String key) {
						tv_filter_address.setSelected(false);
						tv_filter_address.setText(F.getString(key, "到货地址"));
						setPopAlphaBackground(false);
					}
				});
		popOrderSort = new PopListViewSelect(this, ll_buy_filter);
		List<String> sorts = new ArrayList<String>();
		sorts.add("综合排序");
		sorts.add("只看可报价");
		popOrderSort.setCategoryValue(sorts);
		popOrderSort
				.setOnPopSelectListener(new PopListViewSelect.OnPopSelectListener() {

					@Override
					public void popSelect(int pos, String text) {
						switch (pos) {
						case 0:
							orderBy = "0";
							break;
						case 1:
							orderBy = "1";
							break;
						}
						mlist.reload();
						tv_filter_sort.setText(text);
					}

					@Override
					public void popDismiss(String key) {
						tv_filter_sort.setSelected(false);
						tv_filter_sort.setText(F.getString(key, "排序方式"));
						setPopAlphaBackground(false);
					}
				});
	}

	/**
	 * A category tap opens the category picker, and its result arrives in onActivityResult.
	 * Address and sort taps open their popups only when initFetchGoodsView or initFetchWtbView has
	 * built them.
	 */
	@OnClick({ R.id.tv_filter_category, R.id.tv_filter_address,
			R.id.tv_filter_sort })
	public void mSelectFilter(View view) {
		switch (view.getId()) {
		case R.id.tv_filter_category:
			Intent intent = new Intent(this, ActPublishChoiceCategory.class);
			// These extras are read by ActPublishChoiceCategory; the selection comes back as a
			// serializable CategoreForSell under the "category" key.
			intent.putExtra("hasWhole", true);
			intent.putExtra("fetchResult", true);
			startActivityForResult(intent, Common.RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY);
			break;
		case R.id.tv_filter_address:
			if (popAddress != null) {
				tv_filter_address.setSelected(true);
				popAddress.show();
				// While a popup is open the label shows the mode placeholder, and the popup's
				// popDismiss restores the chosen text.
				if (pop_type == 0)
					tv_filter_address.setText("仓库地址");
				else
					tv_filter_address.setText("到货地址");
				setPopAlphaBackground(true);
			}
			break;
		case R.id.tv_filter_sort:
			if (popOrderSort != null) {
				tv_filter_sort.setSelected(true);
				popOrderSort.show();
				tv_filter_sort.setText("排序方式");
				setPopAlphaBackground(true);
			}
			break;
		}
	}

	/**
	 * Shows or hides the dark overlay behind the filter popups, with a slide animation each way.
	 * onCreate calls it with false so the overlay starts hidden.
	 */
	public void setPopAlphaBackground(boolean flag) {
		if (flag) {
			img_pop_alpha_black_bg.setVisibility(View.VISIBLE);
			img_pop_alpha_black_bg.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_in));
		} else {
			img_pop_alpha_black_bg.setVisibility(View.GONE);
			img_pop_alpha_black_bg.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_out));
		}
	}

	private PopListViewSelect popOrderSort;

	/**
	 * Page size the server is expected to use: a page with fewer rows, for example 7, calls
	 * endPage so no further page is requested.
	 */
	private final int mPageCount = 10;
	/**
	 * Set by the PageRun callback before each request; the response handlers compare it with 1 to
	 * run the first-page-only steps.
	 */
	private int mPage;

	/**
	 * An empty value means a plain keyword search; any other value switches the query to the
	 * category and attribute form.
	 */
	private String industryID = "";

	public void setSearchInfo() {

	}

	/**
	 * Builds the search query from the current filter fields, encrypts it with the access token,
	 * and sends it as the "data" parameter. It appends the parsed rows to mlist, and on page 1 it
	 * may also apply the category, attributes and address that the server returned.
	 */
	public void beginSearchFromNet(int page) throws Exception {
		final String method = "filterSearch.php";
		String content = et_search.getText().toString();
		// With empty input no request is sent. Otherwise the screen switches from keyword mode to
		// result mode before the request goes out.
		if (!F.isEmpty(content)) {
			et_search.clearFocus();
			et_search.setClearIconVisible(false);
			ll_search_mode_keywords.setVisibility(View.GONE);
			ll_search_mode_listview.setVisibility(View.VISIBLE);
		} else
			return;
		String queryData;
		// For example, page 1, content "cotton", supply mode and default filters give
		// "userID=<id>&page=1&content=cotton&type=0&areaID=0&orderBy=0". Once industryID is set,
		// the typed content is left out and industryID plus the five attribute values take its
		// place.
		if (pop_type == 0) {
			if (F.isEmpty(industryID)) {

				queryData = String
						.format("userID=%s&page=%s&content=%s&type=%s&areaID=%s&orderBy=%s",
								F.getUserID(this), page + "", content,
								pop_type, areaID, orderBy);
			} else {
				setSearchInfo();
				queryData = String
						.format("userID=%s&page=%s&type=%s&industryID=%s&areaID=%s&orderBy=%s&craft=%s&branch=%s&purpose=%s&gloss=%s&ratio=%s",
								F.getUserID(this), page + "", pop_type,
								industryID, areaID, orderBy,
								F.getString(craft), F.getString(branch),
								F.getString(purpose), F.getString(gloss),
								F.getString(ratio));
			}
		} else {
			if (F.isEmpty(industryID)) {
				queryData = String
						.format("userID=%s&page=%s&content=%s&type=%s&areaID=%s&orderBy=%s",
								F.getUserID(this), page + "", content,
								pop_type, areaID, orderBy);
			} else {
				setSearchInfo();
				queryData = String
						.format("userID=%s&page=%s&type=%s&industryID=%s&areaID=%s&orderBy=%s&craft=%s&branch=%s&purpose=%s&gloss=%s&ratio=%s",
								F.getUserID(this), page + "", pop_type,
								industryID, areaID, orderBy,
								F.getString(craft), F.getString(branch),
								F.getString(purpose), F.getString(gloss),
								F.getString(ratio));
			}
		}

		// The plain query is encrypted with DesUtil using the access token; userID and accessToken
		// are also sent in the clear beside it.
		String data = new DesUtil().encryptByAccessToken(queryData,
				F.getAccessToken(this));
		Uri.Builder ub = Uri.parse("https://www.yarnsearch.example/webservice/" + method)
				.buildUpon();
		ub.appendQueryParameter("userID", F.getUserID(this));
		ub.appendQueryParameter("accessToken", F.getAccessToken(this));
		ub.appendQueryParameter("data", data);
		// only the path is logged so the access token stays out of the log
		CustomLog.debug(method, ub.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, ub.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Progress and pull-to-refresh are ended before the code check, so a
						// non-200 reply only stops the spinners and adds nothing to the list.
						stopProgress();
						prv.refreshComplete();
						CustomLog.debug(method, response.toString());
						if (pop_type == 1) {
							JsonFetchWtbListForSearch repData = new JsonFetchWtbListForSearch(
									response);
							if (repData.meta.code == 200) {
								// An empty first page means no results at all, so the list shows
								// the empty-state adapter. An empty later page falls to the else
								// branch, adds no rows and ends paging.
								if (ActSearchMainPage.this.mPage == 1
										&& repData.datas.size() == 0)
									setListViewEmpty();
								else {
									// setCategoreForSell must run before initChildKey: when the
									// category changes, setFilterChild clears every attribute, and
									// initChildKey then refills them from the response. A parentID
									// of "1" is passed as an empty parent, so it is handled as a
									// top-level category.
									if (mPage == 1 && repData.hasProperties) {
										if (repData.parentID.equals("1")) {
											CategoreForSell mCategoreForSell = new CategoreForSell(
													"", "", repData.industryID,
													repData.industryname);
											setCategoreForSell(mCategoreForSell);
											initChildKey(repData);
										} else {
											CategoreForSell mCategoreForSell = new CategoreForSell(
													repData.parentID, "",
													repData.industryID,
													repData.industryname);
											setCategoreForSell(mCategoreForSell);
											initChildKey(repData);
										}
									}
									// Only the first page carries the address the server picked
									// for the search; later pages keep the address the user
									// already has.
									if (mPage == 1)
										setAddressProperties(repData.areaID,
												repData.warehouse);
									mlist.addData(new AdaPurchaseList(
											ActSearchMainPage.this, repData.datas));
									if (repData.datas.size() < mPageCount)
										mlist.endPage();
								}
							}
						} else {
							// Supply-mode branch; it follows the same page-1 steps as the purchase
							// branch but parses with JsonFetchGoodsListForSearch and displays rows
							// with AdaFetchGoodsList.
							JsonFetchGoodsListForSearch repData = new JsonFetchGoodsListForSearch(
									response);
							CustomLog.debug(method, response.toString());
							if (repData.meta.code == 200) {
								if (ActSearchMainPage.this.mPage == 1
										&& repData.datas.size() == 0)
									setListViewEmpty();
								else {
									if (mPage == 1 && repData.hasProperties) {
										if (repData.parentID.equals("1")) {
											CategoreForSell mCategoreForSell = new CategoreForSell(
													"", "", repData.industryID,
													repData.industryname);
											setCategoreForSell(mCategoreForSell);
											initChildKey(repData);
										} else {
											CategoreForSell mCategoreForSell = new CategoreForSell(
													repData.parentID, "",
													repData.industryID,
													repData.industryname);
											setCategoreForSell(mCategoreForSell);
											initChildKey(repData);
										}
									}
									if (mPage == 1)
										setAddressProperties(repData.areaID,
												repData.warehouse);
									mlist.addData(new AdaFetchGoodsList(
											ActSearchMainPage.this, repData.datas));
									if (repData.datas.size() < mPageCount)
										mlist.endPage();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request, paging ends so the footer stops loading, and the
						// Volley error message is shown as a toast.
						stopProgress();
						prv.refreshComplete();
						mlist.endPage();
						ToastUtil.showText(ActSearchMainPage.this,
								error.getMessage());
					}
				});
		// Each request gets a 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the
		// timeout stays the same on the retry.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	/**
	 * Copies each non-empty attribute from the response into its tab label, its selection state,
	 * the query field and, if the attribute popup exists, the popup's matching header. Empty
	 * attributes leave the current values unchanged.
	 */
	public void initChildKey(JsonFetchWtbListForSearch data) {
		if (!F.isEmpty(data.craft)) {
			tv_filter_child_one.setText(data.craft);
			tv_filter_child_one.setSelected(true);
			craft = data.craft;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_one_alpha
						.setText(data.craft);
		}
		if (!F.isEmpty(data.branch)) {
			tv_filter_child_two.setText(data.branch);
			tv_filter_child_two.setSelected(true);
			branch = data.branch;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_two_alpha
						.setText(data.branch);
		}
		if (!F.isEmpty(data.purpose)) {
			tv_filter_child_three.setText(data.purpose);
			tv_filter_child_three.setSelected(true);
			purpose = data.purpose;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_three_alpha
						.setText(data.purpose);
		}
		if (!F.isEmpty(data.gloss)) {
			tv_filter_child_four.setText(data.gloss);
			tv_filter_child_four.setSelected(true);
			gloss = data.gloss;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_four_alpha
						.setText(data.gloss);
		}
		// Gloss and ratio share the fourth tab; because ratio is applied second, a response
		// carrying both shows the ratio on the label, while both fields keep their values for the
		// next query.
		if (!F.isEmpty(data.ratio)) {
			tv_filter_child_four.setText(data.ratio);
			tv_filter_child_four.setSelected(true);
			ratio = data.ratio;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_four_alpha
						.setText(data.ratio);
		}
	}

	/**
	 * Supply-mode overload with the same steps as the purchase version, reading from
	 * JsonFetchGoodsListForSearch.
	 */
	public void initChildKey(JsonFetchGoodsListForSearch data) {
		if (!F.isEmpty(data.craft)) {
			tv_filter_child_one.setText(data.craft);
			tv_filter_child_one.setSelected(true);
			craft = data.craft;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_one_alpha
						.setText(data.craft);
		}
		if (!F.isEmpty(data.branch)) {
			tv_filter_child_two.setText(data.branch);
			tv_filter_child_two.setSelected(true);
			branch = data.branch;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_two_alpha
						.setText(data.branch);
		}
		if (!F.isEmpty(data.purpose)) {
			tv_filter_child_three.setText(data.purpose);
			tv_filter_child_three.setSelected(true);
			purpose = data.purpose;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_three_alpha
						.setText(data.purpose);
		}
		if (!F.isEmpty(data.gloss)) {
			tv_filter_child_four.setText(data.gloss);
			tv_filter_child_four.setSelected(true);
			gloss = data.gloss;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_four_alpha
						.setText(data.gloss);
		}
		if (!F.isEmpty(data.ratio)) {
			tv_filter_child_four.setText(data.ratio);
			tv_filter_child_four.setSelected(true);
			ratio = data.ratio;
			if (popAllCategory != null)
				popAllCategory.tv_pop_filter_child_four_alpha
						.setText(data.ratio);
		}
	}

	/**
	 * Cached option lists for the attribute popup, filled by dataLoadFromNetToFetchProperty. An
	 * empty string means nothing has been loaded yet, so the next tap or setFilterChild call
	 * fetches again.
	 */
	private String craft_all = "";
	private String branch_common_all = "";
	private String branch_fiber_all = "";
	private String purpose_all = "";
	private String gloss_all = "";
	private String ratio_all = "";

	/**
	 * Sends the fetch for a type name only when its cache is still empty, so repeated taps after a
	 * successful load cost no request. An unknown type name does nothing.
	 */
	public void fetchPropertyAll(String typeName, String industryID) {
		if (typeName.equals("craft")) {
			if (F.isEmpty(craft_all))
				dataLoadFromNetToFetchProperty("fetchCraft.php", industryID);
		} else if (typeName.equals("purpose")) {
			if (F.isEmpty(purpose_all))
				dataLoadFromNetToFetchProperty("fetchPurpose.php", industryID);
		} else if (typeName.equals("gloss")) {
			if (F.isEmpty(gloss_all))
				dataLoadFromNetToFetchProperty("fetchGloss.php", industryID);
		} else if (typeName.equals("commonBranch")) {
			if (F.isEmpty(branch_common_all))
				dataLoadFromNetToFetchProperty("fetchCommonBranch.php",
						industryID);
		} else if (typeName.equals("fiberBranch")) {
			if (F.isEmpty(branch_fiber_all))
				dataLoadFromNetToFetchProperty("fetchFiberBranch.php",
						industryID);
		} else if (typeName.equals("ratio")) {
			if (F.isEmpty(ratio_all))
				dataLoadFromNetToFetchProperty("fetchRatio.php", industryID);
		}
	}

	/**
	 * Loads one attribute option list without encryption or user parameters and stores a non-empty
	 * result in the matching cache. It does not open the popup, so the user has to tap the tab
	 * again once the list has arrived.
	 */
	public void dataLoadFromNetToFetchProperty(final String method,
			String industryID) {
		if (F.isEmpty(method))
			return;
		showProgress();
		Uri.Builder ub = Uri.parse("https://www.yarnsearch.example/webservice/" + method)
				.buildUpon();
		// Only the craft list is scoped to the category. The other endpoints receive no
		// industryID, which is why setFilterChild passes null for them.
		if (method.equalsIgnoreCase("fetchCraft.php"))
			ub.appendQueryParameter("industryID", industryID);
		CustomLog.debug(method, ub.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, ub.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CustomLog.debug(method, response.toString());
						stopProgress();
						if (method.equalsIgnoreCase("fetchCraft.php")) {
							JsonFetchCraft repData = new JsonFetchCraft(
									response);
							// A non-200 reply or an empty list leaves the cache empty, so the next
							// tap on that tab sends the request again.
							if (repData.meta.code == 200) {
								String craft = repData.craft;
								if (!F.isEmpty(craft))
									craft_all = craft;
							}
						} else if (method.equalsIgnoreCase("fetchPurpose.php")) {
							JsonFetchPurpose repData = new JsonFetchPurpose(
									response);
							if (repData.meta.code == 200) {
								String purpose = repData.purpose;
								if (!F.isEmpty(purpose))
									purpose_all = purpose;
							}
						} else if (method.equalsIgnoreCase("fetchGloss.php")) {
							JsonFetchGloss repData = new JsonFetchGloss(
									response);
							if (repData.meta.code == 200) {
								String gloss = repData.gloss;
								if (!F.isEmpty(gloss))
									gloss_all = gloss;
							}
						} else if (method
								.equalsIgnoreCase("fetchCommonBranch.php")) {
							JsonFetchBranch repData = new JsonFetchBranch(
									response);
							if (repData.meta.code == 200) {
								String branch = repData.branch;
								if (!F.isEmpty(branch))
									branch_common_all = branch;
							}
						} else if (method
								.equalsIgnoreCase("fetchFiberBranch.php")) {
							JsonFetchBranch repData = new JsonFetchBranch(
									response);
							if (repData.meta.code == 200) {
								String branch = repData.branch;
								if (!F.isEmpty(branch))
									branch_fiber_all = branch;
							}
						} else if (method.equalsIgnoreCase("fetchRatio.php")) {
							JsonFetchRatio repData = new JsonFetchRatio(
									response);
							if (repData.meta.code == 200) {
								String ratio = repData.ratio;
								if (!F.isEmpty(ratio))
									ratio_all = ratio;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActSearchMainPage.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	private LocationBroadcastReceiver mLocationBroadcastReceiver;

	/**
	 * Wires the search box, the mode popup, the pager and pull-to-refresh, and sends the
	 * hot-search and history requests that fill keyword mode.
	 */
	public void initView() {

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isSearch = false;
				// Only the keyboard search action is handled. It returns true only when a search
				// starts, so empty input falls back to the default editor action handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) et_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (F.isEmpty(et_search.getText().toString())) {
						isSearch = false;
					} else {
						// A new keyword search first drops any category, attribute, address or
						// sort filter, so its results are never narrowed by an earlier selection.
						resetIndustryID();
						mlist.reload();
						isSearch = true;
					}
				}
				return isSearch;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CustomLog.debug(
						"onTextChanged",
						String.format(
								"CharSequence %s, int start %s, int before %s, int count %s",
								s, start, before, count));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				CustomLog.debug(
						"beforeTextChanged",
						String.format(
								"CharSequence %s, int start %s, int count %s, int after %s",
								s, start, count, after));
			}

			public void afterTextChanged(Editable s) {
				CustomLog.debug("afterTextChanged", s.toString());
				// Clearing the box while results are shown goes back to keyword mode through
				// goBackPage, which also refreshes the history.
				if (s.toString().length() == 0
						&& ll_search_mode_listview.getVisibility() == View.VISIBLE) {
					CustomLog.debug("afterTextChanged_goBackPage",
							s.toString());
					goBackPage();
				}
			}

		});
		mPopSearchMainPage = new PopSearchMainPage(this, tv_search_type);
		mPopSearchMainPage
				.setmListener(new PopSearchMainPage.PopSelectListener() {

					@Override
					public void onPopSelect(int pos, String str) {
						// Popup row 1 chooses supply, row 2 chooses purchase, and any other row
						// falls back to supply. Each choice rebuilds the filter popups, and the
						// search reruns only if results are already on screen with text in the
						// box.
						if (pos == 1) {
							tv_search_type.setText("供货");
							et_search.setHint("请输入搜索的供货");
							pop_type = 0;
							initFetchGoodsView();
							if (ll_search_mode_listview.getVisibility() == View.VISIBLE
									&& !F.isEmpty(et_search.getText()
											.toString())) {
								resetIndustryID();
								mlist.reload();
							}
						} else if (pos == 2) {
							pop_type = 1;
							tv_search_type.setText("采购");
							et_search.setHint("请输入搜索的采购");
							initFetchWtbView();
							if (ll_search_mode_listview.getVisibility() == View.VISIBLE
									&& !F.isEmpty(et_search.getText()
											.toString())) {
								resetIndustryID();
								mlist.reload();
							}
						} else {
							pop_type = 0;
							tv_search_type.setText("供货");
							et_search.setHint("请输入搜索的供货");
							initFetchGoodsView();
							if (ll_search_mode_listview.getVisibility() == View.VISIBLE
									&& !F.isEmpty(et_search.getText()
											.toString())) {
								resetIndustryID();
								mlist.reload();
							}
						}

					}
				});
		// The two requests are independent; each has its own try block so an exception from the
		// first still lets the second be sent.
		try {
			getSearchBeanFromNet("getTopSearches.php");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getSearchBeanFromNet("getSearchHistory.php");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// PageListView calls this for each page it needs, starting at 1 on reload. The page number
		// is stored in mPage before the request so the response handler can tell whether it is the
		// first page.
		mlist.setLoadData(new PageListView.PageRun() {

			@Override
			public void run(int page) {
				mPage = page;
				try {
					beginSearchFromNet(mPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With nothing typed there is nothing to refresh, so the pull indicator is simply
				// closed.
				if (F.isEmpty(et_search.getText().toString()))
					prv.refreshComplete();
				else {
					mlist.reload();
				}
			}

		});
		mlist.setLoadView(new FootLoadingShow(this));
	}

	/**
	 * Back closes the screen, the type label opens the mode popup, the search button starts a
	 * fresh unfiltered search for non-empty text, and "clear all" asks for confirmation before
	 * clearing the history.
	 */
	@OnClick({ R.id.btn_custom_title_back, R.id.tv_search_type,
			R.id.btn_search, R.id.tv_search_clear_all })
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.tv_search_type:
			mPopSearchMainPage.show();
			break;
		case R.id.btn_search:
			String content = et_search.getText().toString();
			if (!F.isEmpty(content)) {
				resetIndustryID();
				mlist.reload();
			}
			break;
		case R.id.tv_search_clear_all:
			// The dialog is created once and shown again on later taps, so cleanSearchHistory runs
			// only after the user confirms.
			if (mDialog == null) {
				mDialog = DialogManager.getToastShowSureDialog(this,
						"您确定清空搜索记录？", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								try {
									cleanSearchHistory();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			DialogManager.showDialog(this, mDialog);

			break;
		}

	}

	/**
	 * Turns the comma-separated content string into hot-search chips or history rows, depending on
	 * which endpoint answered. Empty content resets the history list and leaves the chips
	 * unchanged.
	 */
	public void disposeMessage(String method, String content) {
		if (F.isEmpty(content)) {
			if (method.equalsIgnoreCase("getSearchHistory.php"))
				setEmptyListInfo();
		} else {
			// The split drops trailing empty strings, so "a,b" gives two entries, while "," gives
			// none and reaches the size checks below.
			String[] contentData = content.split(",");
			if (method.equalsIgnoreCase("getTopSearches.php")) {
				List<String> keys = new ArrayList<String>();
				for (String key : contentData) {
					keys.add(key);
				}
				if (keys.size() == 0)
					return;
				initKeyWordsShow(keys);
			} else if (method.equalsIgnoreCase("getSearchHistory.php")) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String key : contentData) {
					Map<String, String> keyValuePair = new HashMap<String, String>();
					keyValuePair.put("Name", key);
					list.add(keyValuePair);
				}

				if (list.size() == 0) {
					tv_search_clear_all.setVisibility(View.INVISIBLE);
					setEmptyListInfo();
					return;
				}
				tv_search_clear_all.setVisibility(View.VISIBLE);
				SimpleAdapter adapter = new SimpleAdapter(this, list,
						R.layout.item_search_tv_mainpage,
						new String[] { "Name" },
						new int[] { R.id.tv_search_mainpage });
				mListHistory.setDividerHeight(PxUtil.dip2px(this, 1));
				mListHistory.setBackgroundResource(R.color.white);
				mListHistory.setAdapter(adapter);
				mListHistory
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// SimpleAdapter returns the row's map, so the item's "Name" value
								// is written into the box and a fresh unfiltered search starts.
								@SuppressWarnings("unchecked")
								Map<String, String> data = (Map<String, String>) parent
										.getAdapter().getItem(position);
								String key = data.get("Name");
								et_search.setText(key);
								resetIndustryID();
								mlist.reload();
							}
						});
			}

		}
	}

	/**
	 * Sends an encrypted user id to one of the keyword-mode endpoints and hands the returned
	 * content to disposeMessage.
	 */
	public void getSearchBeanFromNet(final String method) throws Exception {
		String queryData = String.format("userID=%s", F.getUserID(this));
		String data = new DesUtil().encryptByAccessToken(queryData,
				F.getAccessToken(this));
		Uri.Builder ub = Uri.parse("https://www.yarnsearch.example/webservice/" + method)
				.buildUpon();
		ub.appendQueryParameter("userID", F.getUserID(this));
		ub.appendQueryParameter("accessToken", F.getAccessToken(this));
		ub.appendQueryParameter("data", data);
		// only the path is logged so the access token stays out of the log
		CustomLog.debug(method, ub.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, ub.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonSearchBean repData = new JsonSearchBean(response);
						CustomLog.debug(method, response.toString());
						if (repData.meta.code == 200)
							disposeMessage(method, repData.content);
						else {
							// A non-200 reply from either endpoint, including top searches, resets
							// the history list to its empty state.
							setEmptyListInfo();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActSearchMainPage.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);

	}

	/**
	 * Asks the server to clear this user's history and shows the server's description as a toast.
	 * Only a 200 reply empties the list on screen.
	 */
	public void cleanSearchHistory() throws Exception {
		final String method = "clearSearchHistory.php";
		showProgress();
		String queryData = String.format("userID=%s", F.getUserID(this));
		String data = new DesUtil().encryptByAccessToken(queryData,
				F.getAccessToken(this));
		Uri.Builder ub = Uri.parse("https://www.yarnsearch.example/webservice/" + method)
				.buildUpon();
		ub.appendQueryParameter("userID", F.getUserID(this));
		ub.appendQueryParameter("accessToken", F.getAccessToken(this));
		ub.appendQueryParameter("data", data);
		// only the path is logged so the access token stays out of the log
		CustomLog.debug(method, ub.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, ub.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonResult repData = new JsonResult(response);
						CustomLog.debug(method, response.toString());
						ToastUtil.showText(ActSearchMainPage.this,
								repData.meta.desc);
						if (repData.meta.code == 200)

							setEmptyListInfo();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActSearchMainPage.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the history with a single text row: a user id of "0" gets the sign-in prompt and
	 * any other id gets the no-history message. The clear button is hidden in both cases.
	 */
	public void setEmptyListInfo() {
		mListHistory.setAdapter(null);
		mListHistory.setDividerHeight(0);
		mListHistory.setBackgroundResource(R.color.valriro_gray_new_bg);
		tv_search_clear_all.setVisibility(View.INVISIBLE);
		if (F.getUserID(this).equals("0"))
			mListHistory.setAdapter(new AdaEmptyOnlyTextMessage(this,
					"查看历史搜索记录，需登录", 14));
		else
			mListHistory.setAdapter(new AdaEmptyOnlyTextMessage(this, "暂无搜索历史",
					14));
	}

	/**
	 * The back step from the result view: in keyword mode it closes the screen, otherwise it
	 * requests the history again and shows the keyword view in place of the results.
	 */
	public void goBackPage() {
		if (ll_search_mode_keywords.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			try {
				getSearchBeanFromNet("getSearchHistory.php");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ll_search_mode_keywords.setVisibility(View.VISIBLE);
			ll_search_mode_listview.setVisibility(View.GONE);
		}
	}

	/**
	 * Paging is ended before the empty adapter is installed, so the list makes no further page
	 * requests.
	 */
	public void setListViewEmpty() {
		mlist.endPage();
		if (pop_type == 1) {
			mlist.setAdapter(new AdaEmptyMessage(this, "抱歉，没有找到相符的纱线信息！"));
		} else {
			mlist.setAdapter(new AdaEmptyMessageForSearch(this));
		}
	}

	private int dip2px(int dp) {
		return PxUtil.dip2px(this, dp);
	}

	/**
	 * Appends one clickable chip per keyword to the flow layout without removing earlier chips. A
	 * tap fills the box and starts a fresh unfiltered search.
	 */
	public void initKeyWordsShow(List<String> keys) {
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by every chip, so changing a margin here changes it
		// for all of them.
		btpParams.leftMargin = dip2px(7);
		btpParams.rightMargin = dip2px(7);
		btpParams.topMargin = dip2px(10);
		ColorStateList csl = this.getBaseContext().getResources()
				.getColorStateList(R.color.selector_txt_orange_gray);
		flow_layout.setGravity(Gravity.LEFT);
		for (int i = 0; i < keys.size(); i++) {
			TextView textview = new TextView(this);
			textview.setText(keys.get(i));
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textview.setTextColor(csl);
			textview.setGravity(Gravity.LEFT);
			textview.setBackgroundResource(R.drawable.flowlayout_button_bg);
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CharSequence content = ((TextView) v).getText();
					et_search.setText(content.toString());
					resetIndustryID();
					mlist.reload();
				}
			});
			textview.setLayoutParams(btpParams);
			textview.setPadding(dip2px(12), dip2px(5), dip2px(12), dip2px(5));
			flow_layout.addView(textview);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mLocationBroadcastReceiver);
	}

	/**
	 * Listens for the "locationValriRoAction" broadcast. Only the "CityName" extra is passed on,
	 * to the address popup's local city; the "location" extra is only logged.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("locationValriRoAction")) {
				String locationInfo = intent.getStringExtra("location");
				CustomLog.debug("location", locationInfo);
				if (popAddress != null)
					popAddress
							.setLocalCity(intent.getStringExtra("CityName"));
			}
		}
	}

	/**
	 * Rebuilt by each setFilterChild call, and null until the first one; initChildKey checks it
	 * for null before updating the popup headers.
	 */
	private PopGridViewSelect popAllCategory;

	/**
	 * Rebuilds the attribute row for a layout type: 0 shows three tabs with common counts, 1 shows
	 * four tabs with specification and gloss, 2 shows four tabs with counts and ratio, and any
	 * other value hides the row. Every selection is cleared, and the option lists are prefetched.
	 */
	public void setFilterChild(final int type, final String industryID) {
		popAllCategory = new PopGridViewSelect(this, ll_buy_filter);
		popAllCategory.setPropertyType(type + "");
		tv_filter_child_one.setSelected(false);
		tv_filter_child_two.setSelected(false);
		tv_filter_child_three.setSelected(false);
		tv_filter_child_four.setSelected(false);
		craft = "";
		branch = "";
		purpose = "";
		gloss = "";
		ratio = "";
		// Only the craft cache is cleared, because it is the only list fetched per category; the
		// other lists were fetched without industryID and are reused.
		craft_all = "";
		if (type == 0) {
			ll_buy_filter_child.setVisibility(View.VISIBLE);
			tv_filter_category.setSelected(false);
			tv_filter_child_one.setText("工艺");
			tv_filter_child_two.setText("支数");
			tv_filter_child_three.setText("用途");
			tv_filter_child_four.setVisibility(View.GONE);
			tv_filter_child_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first argument of setAllListDatas is the tab index, from 1 to 4, that
					// the popup opens on. A tab whose list is not cached only sends the fetch on
					// this tap.
					if (F.isEmpty(craft_all)) {
						fetchPropertyAll("craft", industryID);
					} else {
						popAllCategory.setAllListDatas(1, craft_all,
								branch_common_all, purpose_all, null);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (F.isEmpty(branch_common_all)) {
						fetchPropertyAll("commonBranch", industryID);
					} else {
						popAllCategory.setAllListDatas(2, craft_all,
								branch_common_all, purpose_all, null);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_three
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (F.isEmpty(purpose_all)) {
								fetchPropertyAll("purpose", industryID);
							} else {
								popAllCategory.setAllListDatas(3, craft_all,
										branch_common_all, purpose_all, null);
								popAllCategory.show();
							}
						}
					});
			// These prefetches let the first tab tap usually open the popup at once; calls for
			// lists that are already cached send nothing.
			fetchPropertyAll("craft", industryID);
			fetchPropertyAll("commonBranch", null);
			fetchPropertyAll("purpose", null);
		} else if (type == 1) {
			ll_buy_filter_child.setVisibility(View.VISIBLE);
			tv_filter_category.setSelected(false);
			tv_filter_child_one.setText("工艺");
			tv_filter_child_two.setText("规格");
			tv_filter_child_three.setText("用途");
			tv_filter_child_four.setVisibility(View.VISIBLE);
			tv_filter_child_four.setText("色泽度");
			tv_filter_child_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(craft_all)) {
						fetchPropertyAll("craft", industryID);
					} else {
						popAllCategory.setAllListDatas(1, craft_all,
								branch_fiber_all, purpose_all, gloss_all);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(branch_fiber_all)) {
						fetchPropertyAll("fiberBranch", industryID);
					} else {
						popAllCategory.setAllListDatas(2, craft_all,
								branch_fiber_all, purpose_all, gloss_all);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_three
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (F.isEmpty(purpose_all)) {
								fetchPropertyAll("purpose", industryID);
							} else {
								popAllCategory.setAllListDatas(3, craft_all,
										branch_fiber_all, purpose_all,
										gloss_all);
								popAllCategory.show();
							}
						}
					});
			tv_filter_child_four.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(gloss_all)) {
						fetchPropertyAll("gloss", industryID);
					} else {
						popAllCategory.setAllListDatas(4, craft_all,
								branch_fiber_all, purpose_all, gloss_all);
						popAllCategory.show();
					}
				}
			});
			fetchPropertyAll("craft", industryID);
			// Layout type 1 uses the fiber branch list and gloss, while types 0 and 2 use the
			// common branch list.
			fetchPropertyAll("fiberBranch", null);
			fetchPropertyAll("purpose", null);
			fetchPropertyAll("gloss", null);

		} else if (type == 2) {
			ll_buy_filter_child.setVisibility(View.VISIBLE);
			tv_filter_category.setSelected(false);
			tv_filter_child_one.setText("工艺");
			tv_filter_child_two.setText("支数");
			tv_filter_child_three.setText("用途");
			tv_filter_child_four.setVisibility(View.VISIBLE);
			tv_filter_child_four.setText("配比");
			tv_filter_child_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(craft_all)) {
						fetchPropertyAll("craft", industryID);
					} else {
						popAllCategory.setAllListDatas(1, craft_all,
								branch_common_all, purpose_all, ratio_all);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (F.isEmpty(branch_common_all)) {
						fetchPropertyAll("commonBranch", industryID);
					} else {
						popAllCategory.setAllListDatas(2, craft_all,
								branch_common_all, purpose_all, ratio_all);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_three
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (F.isEmpty(purpose_all)) {
								fetchPropertyAll("purpose", industryID);
							} else {
								popAllCategory.setAllListDatas(3, craft_all,
										branch_common_all, purpose_all,
										ratio_all);
								popAllCategory.show();
							}
						}
					});
			tv_filter_child_four.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(ratio_all)) {
						fetchPropertyAll("ratio", industryID);
					} else {
						popAllCategory.setAllListDatas(4, craft_all,
								branch_common_all, purpose_all, ratio_all);
						popAllCategory.show();
					}
				}
			});
			fetchPropertyAll("craft", industryID);
			fetchPropertyAll("commonBranch", null);
			fetchPropertyAll("purpose", null);
			fetchPropertyAll("ratio", null);
		} else {
			ll_buy_filter_child.setVisibility(View.GONE);
			tv_filter_category.setSelected(false);
		}

	}

	/**
	 * Applies a pick from the attribute popup: type is the layout type as a string and tabIndex
	 * the tab from 1 to 4. An empty key restores that tab's placeholder, deselects it and clears
	 * its query field.
	 */
	public void setPopGridViewSelected(String type, int tabIndex, String key) {
		if (type.equals("0")) {
			if (tabIndex == 1) {
				if (F.isEmpty(key)) {
					tv_filter_child_one.setText("工艺");
					tv_filter_child_one.setSelected(false);
				} else {
					tv_filter_child_one.setText(key);
					tv_filter_child_one.setSelected(true);
				}
				// An empty key is stored as "" rather than null, so the query has a defined value
				// for this attribute.
				craft = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 2) {
				if (F.isEmpty(key)) {
					tv_filter_child_two.setText("支数");
					tv_filter_child_two.setSelected(false);
				} else {
					tv_filter_child_two.setText(key);
					tv_filter_child_two.setSelected(true);
				}
				branch = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 3) {
				tv_filter_child_three.setText(F.isEmpty(key) ? "用途" : key);
				tv_filter_child_three.setSelected(F.isEmpty(key) ? false : true);
				purpose = F.isEmpty(key) ? "" : key;
			}
		} else if (type.equals("1")) {
			if (tabIndex == 1) {
				tv_filter_child_one.setText(F.isEmpty(key) ? "工艺" : key);
				tv_filter_child_one.setSelected(F.isEmpty(key) ? false : true);
				craft = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 2) {
				tv_filter_child_two.setText(F.isEmpty(key) ? "规格" : key);
				tv_filter_child_two.setSelected(F.isEmpty(key) ? false : true);
				branch = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 3) {
				tv_filter_child_three.setText(F.isEmpty(key) ? "用途" : key);
				tv_filter_child_three.setSelected(F.isEmpty(key) ? false : true);
				purpose = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 4) {
				tv_filter_child_four.setText(F.isEmpty(key) ? "色泽度" : key);
				tv_filter_child_four.setSelected(F.isEmpty(key) ? false : true);
				gloss = F.isEmpty(key) ? "" : key;
			}
		} else if (type.equals("2")) {
			if (tabIndex == 1) {
				tv_filter_child_one.setText(F.isEmpty(key) ? "工艺" : key);
				tv_filter_child_one.setSelected(F.isEmpty(key) ? false : true);
				craft = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 2) {
				tv_filter_child_two.setText(F.isEmpty(key) ? "支数" : key);
				tv_filter_child_two.setSelected(F.isEmpty(key) ? false : true);
				branch = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 3) {
				tv_filter_child_three.setText(F.isEmpty(key) ? "用途" : key);
				tv_filter_child_three.setSelected(F.isEmpty(key) ? false : true);
				purpose = F.isEmpty(key) ? "" : key;
			} else if (tabIndex == 4) {
				tv_filter_child_four.setText(F.isEmpty(key) ? "配比" : key);
				tv_filter_child_four.setSelected(F.isEmpty(key) ? false : true);
				ratio = F.isEmpty(key) ? "" : key;
			}
		}
		// The reload runs for every call, even when type or tabIndex matches no branch.
		mlist.reload();
	}

	/**
	 * Applies a category returned by the server. It needs a non-empty id and name; the label is
	 * always updated, but an unchanged id returns before the attribute row is rebuilt.
	 */
	public void setCategoreForSell(CategoreForSell mCategoreForSell) {
		if (!F.isEmpty(mCategoreForSell.id) && !F.isEmpty(mCategoreForSell.name)) {
			tv_filter_category.setText(mCategoreForSell.name);
			if (industryID.equalsIgnoreCase(mCategoreForSell.id))
				return;
			industryID = mCategoreForSell.id;
			// Layout choice: an empty parent with id "1" gives type -1; an empty parent with
			// another id keys on that id; a set parent keys on the parent. For example, id "20"
			// under parent "12" gives type 1, and "15" gives type 2.
			if (F.isEmpty(mCategoreForSell.parentId)
					&& mCategoreForSell.id.equals("1")) {
				setFilterChild(-1, industryID);
			} else if (F.isEmpty(mCategoreForSell.parentId)
					&& !mCategoreForSell.id.equals("1")) {
				if (industryID.equals("12")) {
					setFilterChild(1, industryID);
				} else if (industryID.equals("15")) {
					setFilterChild(2, industryID);
				} else {
					setFilterChild(0, industryID);
				}
			} else if (!F.isEmpty(mCategoreForSell.parentId)
					&& !mCategoreForSell.id.equals("1")) {
				if (mCategoreForSell.parentId.equals("12")) {
					setFilterChild(1, industryID);
				} else if (mCategoreForSell.parentId.equals("15")) {
					setFilterChild(2, industryID);
				} else {
					setFilterChild(0, industryID);
				}
			}
		}
	}

	/**
	 * Clears the category and all attributes, then re-runs the mode's init method, which also
	 * resets the address and sort back to "0". Every fresh keyword search calls this before
	 * mlist.reload().
	 */
	public void resetIndustryID() {
		ll_buy_filter_child.setVisibility(View.GONE);
		tv_filter_category.setSelected(false);
		tv_filter_category.setText("全部分类");
		industryID = "";
		craft = "";
		branch = "";
		purpose = "";
		gloss = "";
		ratio = "";
		if (pop_type == 0)
			initFetchGoodsView();
		else
			initFetchWtbView();
	}

	/**
	 * Mirrors the address the server used on the first page. "0" selects popup row 1 with the
	 * nationwide label, and any other id is applied only together with a warehouse name, which
	 * selects row 2.
	 */
	public void setAddressProperties(String areaid, String warehouse) {
		if (!F.isEmpty(areaid)) {
			if (areaid.equals("0")) {
				areaID = areaid;
				tv_filter_address.setText("全国范围");
				popAddress.keyHasSelect = "全国范围";
				popAddress.setShowSelected(1);
			} else {
				if (!F.isEmpty(warehouse)) {
					areaID = areaid;
					tv_filter_address.setText(warehouse);
					popAddress.setSelectCity(warehouse);
					popAddress.setShowSelected(2);
				}
			}
		}
	}

	/**
	 * These attributes are null until setFilterChild or resetIndustryID first sets them to "".
	 * They are sent through F.getString only in the category form of the query.
	 */
	private String craft;
	private String branch;
	private String purpose;
	private String gloss;
	private String ratio;
	private String ingredient;
	/**
	 * Server sort code; the sort popups map their rows to it, and a new keyword search resets it
	 * to "0".
	 */
	private String orderBy = "0";

	/**
	 * Handles the results of the city picker and the category picker; for two other request codes
	 * it shows a confirmation dialog when the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Common.RESQUEST_CODE_CITY_SELECT:
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String cityID = bundle.getString("id");
					String cityName = bundle.getString("name");
					if (!F.isEmpty(cityID) && !F.isEmpty(cityName)) {
						// The city's id becomes the area filter, and the address popup is switched
						// to the chosen city on row 2 and hidden before the reload.
						areaID = cityID;
						tv_filter_address.setText(cityName);
						popAddress.setSelectCity(cityName);
						popAddress.setShowSelected(2);
						popAddress.hide();
						mlist.reload();
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY:
			if (resultCode == RESULT_OK && data != null) {
				Bundle mBundle = data.getExtras();
				if (mBundle != null) {
					Object obj = mBundle.getSerializable("category");
					if (obj instanceof CategoreForSell) {
						CategoreForSell mCategoreForSell = (CategoreForSell) obj;
						if (!F.isEmpty(mCategoreForSell.id)
								&& !F.isEmpty(mCategoreForSell.name)) {
							tv_filter_category.setText(mCategoreForSell.name);
							// Repeats the setCategoreForSell branching. Picking the category that
							// is already active returns from the whole method before the reload,
							// so the current results are kept.
							if (industryID.equalsIgnoreCase(mCategoreForSell.id))
								return;
							industryID = mCategoreForSell.id;
							if (F.isEmpty(mCategoreForSell.parentId)
									&& mCategoreForSell.id.equals("1")) {
								setFilterChild(-1, industryID);
							} else if (F.isEmpty(mCategoreForSell.parentId)
									&& !mCategoreForSell.id.equals("1")) {
								if (industryID.equals("12")) {
									setFilterChild(1, industryID);
								} else if (industryID.equals("15")) {
									setFilterChild(2, industryID);
								} else {
									setFilterChild(0, industryID);
								}
							} else if (!F.isEmpty(mCategoreForSell.parentId)
									&& !mCategoreForSell.id.equals("1")) {
								if (mCategoreForSell.parentId.equals("12")) {
									setFilterChild(1, industryID);
								} else if (mCategoreForSell.parentId
										.equals("15")) {
									setFilterChild(2, industryID);
								} else {
									setFilterChild(0, industryID);
								}
							}
							// Unlike setCategoreForSell, this path reloads the list, because the
							// category was changed by the user and not by a search response.
							mlist.reload();
						}
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_BUY_CONFIRM_PRICE:
			if (resultCode == RESULT_OK) {
				DialogManager.getToastShowDialog(this,
						F.getToastShowDialogMsg("报价成功"), null).show();
			}
			break;
		case Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS:
			if (resultCode == RESULT_OK) {
				DialogManager.getToastShowDialog(this,
						F.getToastShowDialogMsg("申请已提交"), null).show();
			}
			break;
		}
	}
}
