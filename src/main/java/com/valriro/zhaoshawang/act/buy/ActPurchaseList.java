/*
 * Shows a paged, pull-to-refresh list of purchase requests filtered by industry, area and an order
 * flag. The three filter strings are shared state: popups, child activities and the location
 * broadcast change them, then call mlist.reload(), and dataLoadFromNet reads them whenever the
 * page list asks for a page. Each request sends an encrypted query through a shared Volley queue.
 * The response callbacks append one adapter per page, end paging on a short page, or swap in an
 * empty-message adapter when the first page has nothing.
 */
package com.valriro.zhaoshawang.act.buy;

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
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.act.sell.ActPublishChoiceCategory;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaPurchaseList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;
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
 * 采购商列表
 * 
 */
public class ActPurchaseList extends BaseActivity {

	{ TAG_REQUEST = "ActPurchaseList"; }

	/**
	 * Bound by ViewUtils.inject in onCreate, so these views are null until that call has run.
	 */
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;

	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.btn_custom_title_right)
	private Button titleRightBtn;
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@ViewInject(R.id.ll_buy_filter)
	private LinearLayout ll_buy_filter;

	@ViewInject(R.id.tv_filter_category)
	private TextView tv_filter_category;

	@ViewInject(R.id.tv_filter_address)
	private TextView tv_filter_address;

	@ViewInject(R.id.tv_filter_sort)
	private TextView tv_filter_sort;

	/**
	 * Dimming overlay shown behind an open filter popup and hidden again by each popup's dismiss
	 * callback.
	 */
	@ViewInject(R.id.img_pop_alpha_black_bg)
	private ImageView img_pop_alpha_black_bg;

	private LocationBroadcastReceiver mLocationBroadcastReceiver;

	/**
	 * 地区筛选
	 */
	private PopListAddressSelect popAddress;

	/**
	 * 排序方式
	 */
	private PopListViewSelect popOrderSort;
	

	/**
	 * Page size: a page with fewer rows ends paging, so 7 rows on any page calls endPage while
	 * exactly 10 lets the list ask for more.
	 */
	private final int mPageCount = 10;
	/**
	 * Last page index handed in by the list; the response callbacks read it to decide whether an
	 * empty or failed answer belongs to the first page.
	 */
	private int mPage;

	/**
	 * Filter defaults; they are sent as they stand until a picker changes them.
	 */
	private String industryID = "1";

	/**
	 * "0" is the value chosen for the nationwide option in the address popup.
	 */
	private String areaID = "0";

	/**
	 * "0" for the overall ordering, "1" for only quotable entries, matching the sort popup
	 * positions.
	 */
	private String orderBy = "0";

	/**
	 * 背景透明色
	 */
	public void setPopAlphaBackground(boolean show) {
		// Showing sets the overlay visible before sliding it in; hiding sets it GONE first, then
		// starts the slide-out animation.
		if (show) {
			img_pop_alpha_black_bg.setVisibility(View.VISIBLE);
			img_pop_alpha_black_bg.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_in));
		} else {
			img_pop_alpha_black_bg.setVisibility(View.GONE);
			img_pop_alpha_black_bg.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_out));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt
		// applies its layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_buy_purchase_listview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		// Injection must follow setContentView so the annotated ids resolve and the @OnClick
		// methods get wired.
		ViewUtils.inject(this);
		
		setPopAlphaBackground(false);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.title_search2x);
		title.setText("采购专区");
		uMengName = title.getText().toString();
		
		
		// The callback stores the page before loading so the Volley callbacks can tell a
		// first-page result; exceptions from building the request are printed and not rethrown.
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
		// A pull reloads the list; both response callbacks call refreshComplete to end the pull
		// state.
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mlist.reload();
			}
		});

		mlist.setLoadView(new FootLoadingShow(this));
		// Loads page 1 right away; stopProgress runs in either response callback.
		mlist.start(1);
		showProgress();

		popAddress = new PopListAddressSelect(this, ll_buy_filter);

		popAddress.setOnPopSelectListener(new PopListAddressSelect.OnPopSelectListener() {

			@Override
			public void popSelect(int pos, String str) {
				// Positions 0 and 3 both use F.mCityID and 4 uses F.mCityParentID; position 2 only
				// opens the city picker, and its choice is applied later in onActivityResult.
				switch (pos) {
				case 0:// 本市
					areaID = F.mCityID;
					mlist.reload();
					tv_filter_address.setText(str);
					break;
				case 1:// 全国
					areaID = "0";
					mlist.reload();
					tv_filter_address.setText(str);
					break;
				case 2:// 其它城市
					Intent intent = new Intent(ActPurchaseList.this,
							ActCitySelect.class);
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

				default:
					break;
				}
			}

			@Override
			public void popDismiss(String text) {
				// Dismissal clears the selected state and restores the label that was blanked to
				// the placeholder when the popup opened.
				tv_filter_address.setSelected(false);
				tv_filter_address.setText(F.getString(text, "到货地址"));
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
					public void popSelect(int pos, String str) {
						// An unknown position keeps the previous orderBy but still reloads and
						// relabels.
						switch (pos) {
						case 0:// 综合排序
							orderBy = "0";
							break;
						case 1:// 只看可报价
							orderBy = "1";
							break;
						default:
							break;
						}
						mlist.reload();
						tv_filter_sort.setText(str);
					}

					@Override
					public void popDismiss(String text) {
						tv_filter_sort.setSelected(false);
						tv_filter_sort.setText(F.getString(text, "排序方式"));
						setPopAlphaBackground(false);
					}
				});
		
		// Registered here and unregistered in onDestroy; popAddress is created above, before
		// registration, because onReceive uses it.
		mLocationBroadcastReceiver = new LocationBroadcastReceiver();
		final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("locationValriRoAction");
        registerReceiver(mLocationBroadcastReceiver, mIntentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLocationBroadcastReceiver);
	}
	 private class LocationBroadcastReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(final Context context, final Intent intent) {
	           if(intent.getAction().equals("locationValriRoAction")){
	        	   String mLocation = intent.getStringExtra("location");
	        	   CustomLog.debug("location", mLocation);
	        	   // Only the CityName extra reaches the address popup; the location extra is just
	        	   // logged.
	        	   popAddress.setLocalCity(intent.getStringExtra("CityName"));
	           }
	        }
	    }
	 @Override
	public String getUMengNameForAnalyzePage() {
		return "采购列表";
	}
	@OnClick({ R.id.btn_custom_title_back, R.id.btn_custom_title_right })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.btn_custom_title_right:// 点击搜索
			Intent intent = new Intent(this,ActSearchMainPage.class);
			// Opens search with isCaigou set, which the search screen reads.
			intent.putExtra("isCaigou", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@OnClick({ R.id.tv_filter_category, R.id.tv_filter_address,
			R.id.tv_filter_sort })
	public void mSelectFilter(View v) {
		switch (v.getId()) {
		// The category picker is opened with hasWhole and fetchResult; its choice comes back under
		// the same request code in onActivityResult.
		case R.id.tv_filter_category:

			Intent intent = new Intent(ActPurchaseList.this,
					ActPublishChoiceCategory.class);
			intent.putExtra("hasWhole", true);
			intent.putExtra("fetchResult", true);
			startActivityForResult(intent, Common.RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY);

			break;
		case R.id.tv_filter_address:
			if (popAddress != null) {
				tv_filter_address.setSelected(true);
				setPopAlphaBackground(true);
				// The label shows the placeholder while the popup is open; popDismiss puts the
				// chosen text back.
				tv_filter_address.setText("到货地址");
				popAddress.show();
			}
			break;
		case R.id.tv_filter_sort:
			if (popOrderSort != null) {
				tv_filter_sort.setSelected(true);
				setPopAlphaBackground(true);
				tv_filter_sort.setText("排序方式");
				popOrderSort.show();
			}
			break;
		default:
			break;
		}
	}

	public void dataLoadFromNet(int pageIndex) throws Exception {
		// Builds the plain query, e.g. page 2 with defaults gives
		// "userID=<id>&page=2&industryID=1&areaID=0&orderBy=0".
		String data = String
				.format("userID=%s&page=%s&industryID=%s&areaID=%s&orderBy=%s",
						F.getUserID(this), pageIndex + "",
						F.getString(industryID, "1"),
						F.getString(areaID, "0"),
						F.getString(orderBy, "0"));
		DesUtil desUtil = new DesUtil();
		// Only the data parameter is encrypted with the access token; userID and accessToken also
		// travel as plain query parameters.
		String cData = desUtil.encryptByAccessToken(data, F
				.getAccessToken(this));
		String req = "https://www.service-host.example/webservice/".concat("fetchWtb.php");
		Uri.Builder builder = Uri.parse(req).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", cData);
		CustomLog.debug("fetchWtb.php", builder.toString());
		// GET with no body; the listeners below run on the main thread.
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						prv.refreshComplete();
						JsonFetchWtbList repData = new JsonFetchWtbList(
								response);
						CustomLog.debug("fetchWtb.php", response.toString());
						// On code 200, an empty first page shows the empty message; otherwise each
						// page adds its own AdaPurchaseList to the list.
						if (repData.meta.code == 200) {
							if (mPage == 1 && repData.datas.size() == 0) {
								setEmptyMessage();
							} else {
								mlist.addData(new AdaPurchaseList(
										ActPurchaseList.this, repData.datas));
								if (repData.datas.size() < mPageCount) {
									mlist.endPage();
								}
							}
						} else {
							// A non-200 answer on a later page leaves the rows already shown and
							// does not end paging.
							if (mPage == 1) {
								setEmptyMessage();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						prv.refreshComplete();
						// Any network error ends paging, whatever the page, and shows the error
						// message as a toast.
						mlist.endPage();
						if (mPage == 1) {
							setEmptyMessage();
						}
						ToastUtil.showText(ActPurchaseList.this,
								error.getMessage());
					}
				});
		// 5000 ms timeout with one retry; with multiplier 1.0 the retry waits 5000 + 5000 × 1.0 =
		// 10000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				1, 1.0F));
		// Tagging with the activity's TAG_REQUEST lets all of this screen's requests be picked out
		// of the queue by tag.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	public void setEmptyMessage() {
		// Ends paging and replaces the adapter, so the empty notice is the only content shown.
		mlist.endPage();
		AdaEmptyMessage mAdaEmptyMessage = new AdaEmptyMessage(this,
				"抱歉，没有找到相符的纱线信息！");
		mlist.setAdapter(mAdaEmptyMessage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Common.RESQUEST_CODE_CITY_SELECT:// 地点筛选
			// A result without both id and name is ignored; otherwise the popup is marked on index
			// 2 (other city), hidden, and the list reloads.
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String id = bundle.getString("id");
					String name = bundle.getString("name");
					if (F.isEmpty(id) || F.isEmpty(name)) {
						return;
					}
					areaID = id;
					tv_filter_address.setText(name);
					popAddress.setSelectCity(name);
					popAddress.setShowSelected(2);
					popAddress.hide();
					mlist.reload();
				}
			}
			break;
		case Common.RESQUEST_CODE_BUY_CONFIRM_PRICE:// 报价成功
			// A confirmed quote only shows a notice; the list is not reloaded.
			if (resultCode == RESULT_OK) {
				DialogManager
						.getToastShowDialog(this,
								F.getToastShowDialogMsg("报价成功"), null)
						.show();
			}
			break;
		case Common.RESQUEST_CODE_SELL_PUBLISH_CHOICE_CATEGORY:// 分类筛选

			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Serializable s = bundle.getSerializable("category");
					// The instanceof check also rejects a missing category extra.
					if (!(s instanceof CategoreForSell)) {
						return;
					}
					CategoreForSell mCategoreForSell = (CategoreForSell) s;
					if (F.isEmpty(mCategoreForSell.id)
							|| F.isEmpty(mCategoreForSell.name)) {
						return;
					}
					tv_filter_category.setText(mCategoreForSell.name);
					// The label always updates, but the list reloads only when the id differs
					// ignoring case, so picking the same category again sends no request.
					if (!industryID.equalsIgnoreCase(mCategoreForSell.id)) {
						industryID = mCategoreForSell.id;
						mlist.reload();
					}
				}
			}

			break;

		default:
			break;
		}
	}
}
