/*
 * Shows a paged, filterable list of goods offered for supply, loaded from a web service one page
 * at a time into a PageListView with pull-to-refresh. Filter state sits in fields: industryID,
 * areaID, orderBy and the craft, branch, purpose, gloss and ratio selections. Popups, child
 * activities and grid-popup callbacks change those fields and then call mlist.reload(), which runs
 * dataLoadFromNet again from page 1. Choosing a category rebuilds a second filter row through
 * setFilterChild. That row's option lists are fetched once per property through fetchPropertyAll
 * and kept in the *_all fields for later popups.
 */
package com.valriro.zhaoshawang.act.sell;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessageForSearch;
import com.valriro.zhaoshawang.adapter.AdaFetchGoodsList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchBranch;
import com.valriro.zhaoshawang.http.json.JsonFetchCraft;
import com.valriro.zhaoshawang.http.json.JsonFetchGloss;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;
import com.valriro.zhaoshawang.http.json.JsonFetchPurpose;
import com.valriro.zhaoshawang.http.json.JsonFetchRatio;
import com.valriro.zhaoshawang.pop.PopGridViewSelect;
import com.valriro.zhaoshawang.pop.PopListAddressSelect;
import com.valriro.zhaoshawang.pop.PopListViewSelect;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity behind the supply-area list screen; the title, the analytics page name and the
 * empty-list adapter all belong to this one screen.
 */
public class ActFetchGoodsList extends BaseActivity {

	{ TAG_REQUEST = "ActFetchGoodsList"; }

	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;

	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.img_pop_alpha_black_bg)
	private ImageView img_pop_alpha_black_bg;

	@ViewInject(R.id.ll_buy_filter)
	private LinearLayout ll_buy_filter;

	@ViewInject(R.id.ll_buy_filter_child)
	private LinearLayout ll_buy_filter_child;

	@ViewInject(R.id.tv_filter_category)
	private TextView tv_filter_category;
	@ViewInject(R.id.tv_filter_address)
	private TextView tv_filter_address;
	@ViewInject(R.id.tv_filter_sort)
	private TextView tv_filter_sort;
	@ViewInject(R.id.tv_filter_child_one)
	private TextView tv_filter_child_one;
	@ViewInject(R.id.tv_filter_child_two)
	private TextView tv_filter_child_two;
	@ViewInject(R.id.tv_filter_child_three)
	private TextView tv_filter_child_three;
	@ViewInject(R.id.tv_filter_child_four)
	private TextView tv_filter_child_four;

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@ViewInject(R.id.btn_custom_title_right)
	private Button titleRightBtn;

	/**
	 * Page number of the request in flight, written by the PageRun callback and by
	 * dataLoadFromNet; the response handlers read it to tell a first page from a later one.
	 */
	private int mPage;
	/**
	 * Page size the server is expected to use; a response with fewer rows than this is taken as
	 * the last page.
	 */
	private final int mPageCount = 10;

	/**
	 * Current category sent as industryID, starting at "1"; onActivityResult compares a newly
	 * chosen category against it and skips the reload when they match.
	 */
	private String industryID = "1";
	/**
	 * Area filter sent as areaID; "0" is the value the address popup's option 1 also sets.
	 */
	private String areaID = "0";
	/**
	 * Child-row selections, null until first set; setFilterChild and the 未指定 choice set them to
	 * "", and each is sent through F.getString in the request string.
	 */
	private String craft = null;
	private String branch = null;
	private String purpose = null;
	private String gloss = null;
	private String ratio = null;
	/**
	 * Cached option lists returned by the fetch*.php services; an empty value means not fetched
	 * yet, so fetchPropertyAll requests it again and the child-tab click handlers fetch instead of
	 * opening the grid popup.
	 */
	private String craft_all = "";
	private String branch_common_all = "";
	private String branch_fiber_all = "";
	private String purpose_all = "";
	private String gloss_all = "";
	private String ratio_all = "";
	/**
	 * Sort code sent as orderBy; popOrderSort maps list positions 0 to 4 onto "0", "2", "1", "3",
	 * "4" in that order, so positions 1 and 2 do not send their own index.
	 */
	private String orderBy = "0";

	/**
	 * Grid popup for the child filter row, replaced with a new instance by each call to
	 * setFilterChild; it stays null until a category with a child row is chosen.
	 */
	private PopGridViewSelect popAllCategory;
	private PopListAddressSelect popAddress;
	private PopListViewSelect popOrderSort;

	@Override
	public String getUMengNameForAnalyzePage() {
		// Returns the same page name that onCreate puts in the custom title.
		return "供货专区";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_sell_fetchgoods_listview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		// Fills the @ViewInject fields and binds the @OnClick methods; every view access below
		// depends on this running first.
		ViewUtils.inject(this);
		// Starts with the dim overlay hidden; it is shown only while a popup is open.
		setPopAlphaBackground(false);

		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.title_search2x);
		title.setText("供货专区");

		// The child filter row stays hidden until a category is picked and setFilterChild shows
		// it.
		ll_buy_filter_child.setVisibility(View.GONE);

		// PageListView calls this with the page to load, 1 on start and on reload, then higher
		// numbers as the user scrolls; exceptions from building the request are printed and
		// dropped, so a failed page shows no error.
		mlist.setLoadData(new PageListView.PageRun() {
			@Override
			public void run(int page) {
				mPage = page;
				try {
					dataLoadFromNet(mPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Pull-to-refresh restarts paging from page 1; the response handlers call refreshComplete
		// to end the pull animation.
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mlist.reload();
			}
		});
		mlist.setLoadView(new FootLoadingShow(this));
		// Starts loading page 1 at once; the progress indicator shown next is stopped by either
		// response handler of dataLoadFromNet.
		mlist.start(1);
		showProgress();

		// The address popup is anchored to the filter bar. Positions 0 and 3 both filter by the
		// current city F.mCityID, 4 by F.mCityParentID, and 1 sets "0". Position 2 leaves areaID
		// unchanged and opens the city picker, whose result is handled in onActivityResult.
		popAddress = new PopListAddressSelect(this, ll_buy_filter);
		popAddress.setOnPopSelectListener(new PopListAddressSelect.OnPopSelectListener() {
			@Override
			public void popSelect(int pos, String str) {
				switch (pos) {
				case 0:
					areaID = F.mCityID;
					mlist.reload();
					tv_filter_address.setText(str);
					break;
				case 1:
					areaID = "0";
					mlist.reload();
					tv_filter_address.setText(str);
					break;
				case 2:
					Intent intent = new Intent(ActFetchGoodsList.this, ActCitySelect.class);
					startActivityForResult(intent, Common.RESQUEST_CODE_CITY_SELECT);
					break;
				case 3:
					areaID = F.mCityID;
					mlist.reload();
					tv_filter_address.setText(str);
					break;
				case 4:
					areaID = F.mCityParentID;
					mlist.reload();
					tv_filter_address.setText(str);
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

		// Sort popup over the filter bar; the order of these five labels defines the positions
		// mapped to orderBy codes in popSelect.
		popOrderSort = new PopListViewSelect(this, ll_buy_filter);
		List<String> sorts = new ArrayList<String>();
		sorts.add("综合排序");
		sorts.add("只看抛货");
		sorts.add("只看现货");
		sorts.add("价格从高到低");
		sorts.add("价格从低到高");
		popOrderSort.setCategoryValue(sorts);
		popOrderSort.setOnPopSelectListener(new PopListViewSelect.OnPopSelectListener() {
			@Override
			public void popSelect(int pos, String str) {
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
				tv_filter_sort.setText(str);
			}

			@Override
			public void popDismiss(String key) {
				tv_filter_sort.setSelected(false);
				tv_filter_sort.setText(F.getString(key, "排序方式"));
				setPopAlphaBackground(false);
			}
		});

		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks, or unregisterReceiver throws.
		mLocationBroadcastReceiver = new LocationBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("locationValriRoAction");
		registerReceiver(mLocationBroadcastReceiver, filter);
	}

	private LocationBroadcastReceiver mLocationBroadcastReceiver;

	/**
	 * Receives broadcasts carrying the located city and passes its CityName extra to the address
	 * popup; the location extra is only logged.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only registers this action, so this check just guards against other
			// intents reaching the receiver.
			if (intent.getAction().equals("locationValriRoAction")) {
				String location = intent.getStringExtra("location");
				CustomLog.debug("location", location);
				popAddress.setLocalCity(intent.getStringExtra("CityName"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLocationBroadcastReceiver);
	}

	/** 普通的Click事件监听 */
	@OnClick({ R.id.btn_custom_title_back, R.id.btn_custom_title_right })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.btn_custom_title_right:
			Intent intent = new Intent(this, ActSearchMainPage.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Category opens a separate picker activity for a result; address and sort open popups
	 * anchored to the filter bar.
	 */
	@OnClick({ R.id.tv_filter_category, R.id.tv_filter_address, R.id.tv_filter_sort })
	public void mSelectFilter(View v) {
		switch (v.getId()) {
		case R.id.tv_filter_category:
			Intent intent = new Intent(this, ActPublishChoiceCategory.class);
			// The picker's answer comes back to onActivityResult under
			// RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY as a Serializable "category" extra.
			intent.putExtra("hasWhole", true);
			intent.putExtra("fetchResult", true);
			startActivityForResult(intent, Common.RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY);
			break;
		case R.id.tv_filter_address:
			if (popAddress != null) {
				tv_filter_address.setSelected(true);
				popAddress.show();
				// The label shows its default text while the popup is open; popDismiss writes the
				// chosen text back through F.getString.
				tv_filter_address.setText("仓库地址");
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
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Common.RESQUEST_CODE_CITY_SELECT:
			// A city result is applied only when both id and name are non-empty; the popup is then
			// marked on option 2, the city picker entry, and closed before the list reloads.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String id = bundle.getString("id");
					String name = bundle.getString("name");
					if (!F.isEmpty(id) && !F.isEmpty(name)) {
						areaID = id;
						tv_filter_address.setText(name);
						popAddress.setSelectCity(name);
						popAddress.setShowSelected(2);
						popAddress.hide();
						mlist.reload();
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Serializable category = bundle.getSerializable("category");
					if (category instanceof CategoreForSell) {
						CategoreForSell mCategoreForSell = (CategoreForSell) category;
						if (!F.isEmpty(mCategoreForSell.id) && !F.isEmpty(mCategoreForSell.name)) {
							tv_filter_category.setText(mCategoreForSell.name);

							// Picking the category already in use changes only the label: no child
							// row rebuild and no reload.
							if (!industryID.equalsIgnoreCase(mCategoreForSell.id)) {
								industryID = mCategoreForSell.id;

								// Top-level category "1" hides the child row (type -1). Other
								// top-level ids "12" and "15" pick types 1 and 2, and any other id
								// type 0. A subcategory is typed by its parentId in the same way.
								// Example: id "7" with parentId "12" calls setFilterChild(1, "7").
								// A subcategory with id "1" matches no branch, keeps the old row
								// and still reloads.
								if (F.isEmpty(mCategoreForSell.parentId) && mCategoreForSell.id.equals("1")) {
									setFilterChild(-1, industryID);
								} else if (F.isEmpty(mCategoreForSell.parentId) && !mCategoreForSell.id.equals("1")) {
									if (industryID.equals("12")) {
										setFilterChild(1, industryID);
									} else if (industryID.equals("15")) {
										setFilterChild(2, industryID);
									} else {
										setFilterChild(0, industryID);
									}
								} else if (!F.isEmpty(mCategoreForSell.parentId) && !mCategoreForSell.id.equals("1")) {
									if (mCategoreForSell.parentId.equals("12")) {
										setFilterChild(1, industryID);
									} else if (mCategoreForSell.parentId.equals("15")) {
										setFilterChild(2, industryID);
									} else {
										setFilterChild(0, industryID);
									}
								}
								mlist.reload();
							}

						}
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_CRAFT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					if (!F.isEmpty(name)) {
						// The 未指定 choice clears the filter to "" and restores the tab's default
						// label; any other name becomes the filter value and the label.
						if (name.equals("未指定")) {
							craft = "";
							tv_filter_child_one.setText("工艺");
						} else {
							craft = name;
							tv_filter_child_one.setText(name);
						}
						mlist.reload();
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_COMMONBRANCH:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					if (!F.isEmpty(name)) {
						if (name.equals("未指定")) {
							branch = "";
							tv_filter_child_two.setText("支数");
						} else {
							branch = name;
							tv_filter_child_two.setText(name);
						}
						mlist.reload();
					}
				}
			}
			break;
		// Commonly and fiber branch results both write the same branch field and the same second
		// tab; only the default label differs.
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_FIBERBRANCH:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					if (!F.isEmpty(name)) {
						if (name.equals("未指定")) {
							branch = "";
							tv_filter_child_two.setText("规格");
						} else {
							branch = name;
							tv_filter_child_two.setText(name);
						}
						mlist.reload();
					}
				}
			}
			break;
		// Gloss and ratio share the fourth tab; which one is live depends on the child-row type
		// chosen in setFilterChild.
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_GLOSS:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					if (!F.isEmpty(name)) {
						if (name.equals("未指定")) {
							gloss = "";
							tv_filter_child_four.setText("色泽度");
						} else {
							gloss = name;
							tv_filter_child_four.setText(name);
						}
						mlist.reload();
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_PURPOSE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					if (!F.isEmpty(name)) {
						if (name.equals("未指定")) {
							purpose = "";
							tv_filter_child_three.setText("用途");
						} else {
							purpose = name;
							tv_filter_child_three.setText(name);
						}
						mlist.reload();
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_FETCH_RATIO:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					if (!F.isEmpty(name)) {
						if (name.equals("未指定")) {
							ratio = "";
							tv_filter_child_four.setText("配比");
						} else {
							ratio = name;
							tv_filter_child_four.setText(name);
						}
						mlist.reload();
					}
				}
			}
			break;
		case Common.RESQUEST_CODE_SELL_CONFIRM_FETCH_GOODS:
			// A successful confirm-fetch result only shows a message dialog; the list is not
			// reloaded.
			if (resultCode == Activity.RESULT_OK) {
				DialogManager.getToastShowDialog(this, F.getToastShowDialogMsg("申请已提交"), null).show();
			}
			break;
		}
	}

	/**
	 * Shows or hides the dim overlay behind a popup with slide animations; callers show it when a
	 * popup opens and every popDismiss hides it.
	 */
	public void setPopAlphaBackground(boolean show) {
		if (show) {
			img_pop_alpha_black_bg.setVisibility(View.VISIBLE);
			img_pop_alpha_black_bg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		} else {
			img_pop_alpha_black_bg.setVisibility(View.GONE);
			img_pop_alpha_black_bg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		}
	}

	/**
	 * Builds the query as a plain key=value string, encrypts it with DesUtil keyed by the access
	 * token, and sends it as the data parameter next to userID and accessToken in clear. Fallbacks
	 * "1", "0" and "0" are passed to F.getString for industryID, areaID and orderBy.
	 */
	public void dataLoadFromNet(int page) throws Exception {
		mPage = page;
		String undes = String.format(
				"userID=%s&page=%s&industryID=%s&areaID=%s&orderBy=%s&craft=%s&branch=%s&purpose=%s&gloss=%s&ratio=%s", F.getUserID(this), mPage + "",
				F.getString(industryID, "1"), F.getString(areaID, "0"), F.getString(orderBy, "0"), F.getString(craft), F.getString(branch),
				F.getString(purpose), F.getString(gloss), F.getString(ratio));
		CustomLog.debug("fetchGoods.php", undes);
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat("fetchGoods.php")).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		// Response handling: code 200 with no rows on page 1 swaps in the empty-message adapter;
		// otherwise the rows are appended and paging ends when fewer than mPageCount arrive, e.g.
		// 7 rows ends it, 10 rows lets page 2 load. A non-200 code shows the empty message only on
		// page 1 and leaves earlier pages as they are.
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				prv.refreshComplete();
				JsonFetchGoodsList repData = new JsonFetchGoodsList(response);
				CustomLog.debug("fetchGoods.php", response.toString());
				if (repData.meta.code == 200) {
					if (mPage == 1 && repData.datas.size() == 0) {
						setEmptyMessage();
					} else {
						mlist.addData(new AdaFetchGoodsList(ActFetchGoodsList.this, repData.datas));
						if (repData.datas.size() < mPageCount) {
							mlist.endPage();
						}
					}
				} else {
					if (mPage == 1) {
						setEmptyMessage();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// On a network error paging is ended, so scrolling will not request further pages
				// until a reload.
				stopProgress();
				prv.refreshComplete();
				mlist.endPage();
				ToastUtil.showText(ActFetchGoodsList.this, error.getMessage());
			}
		});

		// 5000 ms timeout, one retry and a backoff multiplier of 1.0, so a failing request can
		// take about two timeouts before onErrorResponse runs.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The shared TAG_REQUEST tag lets all of this screen's requests be found together on the
		// shared queue.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	/**
	 * Rebuilds the child filter row for a property type: 0 shows three tabs, 1 adds gloss and 2
	 * adds ratio as the fourth tab, and any other value hides the row. Every selection is cleared
	 * before the listeners are rebound. The industryID parameter shadows the field and is captured
	 * by the click listeners.
	 */
	public void setFilterChild(int type, final String industryID) {
		// A new grid popup is created on each call and given the type as a string;
		// setPopGridViewSelected compares against these same strings "0", "1" and "2".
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
		// Only the craft cache is cleared here; the other *_all lists, once filled, stay cached
		// when the category changes.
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
					// With the cache empty a tap only starts the fetch; the popup opens on a later
					// tap, after the response has filled the cache.
					if (F.isEmpty(craft_all)) {
						fetchPropertyAll("craft", industryID);
					} else {
						// The first argument selects which tab the popup opens on, 1 to 4 matching
						// the tab order; the last argument is null because type 0 has no fourth
						// tab.
						popAllCategory.setAllListDatas(1, craft_all, branch_common_all, purpose_all, null);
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
						popAllCategory.setAllListDatas(2, craft_all, branch_common_all, purpose_all, null);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(purpose_all)) {
						fetchPropertyAll("purpose", industryID);
					} else {
						popAllCategory.setAllListDatas(3, craft_all, branch_common_all, purpose_all, null);
						popAllCategory.show();
					}
				}
			});

			// Prefetches every option list this row uses; only fetchCraft.php sends industryID, so
			// passing null for the rest changes nothing in their requests.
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
						// Type 1 passes the fiber branch list and the gloss list, where types 0
						// and 2 pass the common branch list.
						popAllCategory.setAllListDatas(1, craft_all, branch_fiber_all, purpose_all, gloss_all);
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
						popAllCategory.setAllListDatas(2, craft_all, branch_fiber_all, purpose_all, gloss_all);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(purpose_all)) {
						fetchPropertyAll("purpose", industryID);
					} else {
						popAllCategory.setAllListDatas(3, craft_all, branch_fiber_all, purpose_all, gloss_all);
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
						popAllCategory.setAllListDatas(4, craft_all, branch_fiber_all, purpose_all, gloss_all);
						popAllCategory.show();
					}
				}
			});

			fetchPropertyAll("craft", industryID);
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
						popAllCategory.setAllListDatas(1, craft_all, branch_common_all, purpose_all, ratio_all);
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
						popAllCategory.setAllListDatas(2, craft_all, branch_common_all, purpose_all, ratio_all);
						popAllCategory.show();
					}
				}
			});
			tv_filter_child_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (F.isEmpty(purpose_all)) {
						fetchPropertyAll("purpose", industryID);
					} else {
						popAllCategory.setAllListDatas(3, craft_all, branch_common_all, purpose_all, ratio_all);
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
						popAllCategory.setAllListDatas(4, craft_all, branch_common_all, purpose_all, ratio_all);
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
	 * Applies a pick from the grid popup: type is the string given to setPropertyType and tabIndex
	 * the tab 1 to 4. An empty key restores the tab's default label, deselects it and clears the
	 * filter to "". Any other key becomes both label and filter. The list always reloads, even for
	 * a type or tab that matched no branch.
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
				// The stored filter is "" rather than null when cleared, which matches what the
				// 未指定 path in onActivityResult stores.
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
		mlist.reload();
	}

	/** 加载商品筛选条件 */
	public void fetchPropertyAll(String typeName, String industryID) {
		// Starts a fetch only when the matching cache is empty, so repeated taps or prefetches do
		// not repeat a finished request. A typeName outside these six does nothing.
		if (typeName.equals("craft")) {
			if (F.isEmpty(craft_all)) {
				dataLoadFromNetToFetchProperty("fetchCraft.php", industryID);
			}
		} else if (typeName.equals("purpose")) {
			if (F.isEmpty(purpose_all)) {
				dataLoadFromNetToFetchProperty("fetchPurpose.php", industryID);
			}
		} else if (typeName.equals("gloss")) {
			if (F.isEmpty(gloss_all)) {
				dataLoadFromNetToFetchProperty("fetchGloss.php", industryID);
			}
		} else if (typeName.equals("commonBranch")) {
			if (F.isEmpty(branch_common_all)) {
				dataLoadFromNetToFetchProperty("fetchCommonBranch.php", industryID);
			}
		} else if (typeName.equals("fiberBranch")) {
			if (F.isEmpty(branch_fiber_all)) {
				dataLoadFromNetToFetchProperty("fetchFiberBranch.php", industryID);
			}
		} else if (typeName.equals("ratio")) {
			if (F.isEmpty(ratio_all)) {
				dataLoadFromNetToFetchProperty("fetchRatio.php", industryID);
			}
		}
	}

	/**
	 * Requests one property list and stores it in the cache field named by the method. The method
	 * string is checked again in the response to pick the parser and target field. Only a 200 code
	 * with a non-empty value fills the cache, so an empty answer leaves it empty and the next tap
	 * asks again.
	 */
	public void dataLoadFromNetToFetchProperty(final String method, String industryID) {
		if (F.isEmpty(method)) {
			return;
		}
		// Each call shows the progress indicator and its handlers stop it, so several prefetches
		// started together each start and stop it once.
		showProgress();
		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat(method)).buildUpon();
		// Only the craft service is sent the industryID query parameter; the other services get
		// the bare method URL.
		if (method.equalsIgnoreCase("fetchCraft.php")) {
			builder.appendQueryParameter("industryID", industryID);
		}
		CustomLog.debug(method, builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CustomLog.debug(method, response.toString());
				stopProgress();
				if (method.equalsIgnoreCase("fetchCraft.php")) {
					JsonFetchCraft repData = new JsonFetchCraft(response);
					if (repData.meta.code == 200) {
						// The local craft shadows the craft filter field; only craft_all is
						// assigned here.
						String craft = repData.craft;
						if (!F.isEmpty(craft)) {
							craft_all = craft;
						}
					}
				} else if (method.equalsIgnoreCase("fetchPurpose.php")) {
					JsonFetchPurpose repData = new JsonFetchPurpose(response);
					if (repData.meta.code == 200) {
						String purpose = repData.purpose;
						if (!F.isEmpty(purpose)) {
							purpose_all = purpose;
						}
					}
				} else if (method.equalsIgnoreCase("fetchGloss.php")) {
					JsonFetchGloss repData = new JsonFetchGloss(response);
					if (repData.meta.code == 200) {
						String gloss = repData.gloss;
						if (!F.isEmpty(gloss)) {
							gloss_all = gloss;
						}
					}
				} else if (method.equalsIgnoreCase("fetchCommonBranch.php")) {
					JsonFetchBranch repData = new JsonFetchBranch(response);
					if (repData.meta.code == 200) {
						String commonBranch = repData.branch;
						if (!F.isEmpty(commonBranch)) {
							branch_common_all = commonBranch;
						}
					}
				} else if (method.equalsIgnoreCase("fetchFiberBranch.php")) {
					JsonFetchBranch repData = new JsonFetchBranch(response);
					if (repData.meta.code == 200) {
						String fiberBranch = repData.branch;
						if (!F.isEmpty(fiberBranch)) {
							branch_fiber_all = fiberBranch;
						}
					}
				} else if (method.equalsIgnoreCase("fetchRatio.php")) {
					JsonFetchRatio repData = new JsonFetchRatio(response);
					if (repData.meta.code == 200) {
						String ratio = repData.ratio;
						if (!F.isEmpty(ratio)) {
							ratio_all = ratio;
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed property fetch shows the error text and leaves the cache empty, so the
				// next tap on that tab retries.
				stopProgress();
				ToastUtil.showText(ActFetchGoodsList.this, error.getMessage());
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	/* 没有货源的时候显示 */
	public void setEmptyMessage() {
		// Ends paging before swapping in the empty-message adapter, so the list does not request a
		// page 2 under that message.
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessageForSearch(this));
	}

}
