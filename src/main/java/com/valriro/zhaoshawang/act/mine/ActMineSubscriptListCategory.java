/*
 * Shows a paged list of purchase requests for one subscribed category, whose id arrives in the
 * intent extra "categoryID". The list view calls back with a page number, which is stored in mPage
 * before dataLoadFromNet sends a Volley GET carrying the user, page and category encrypted with
 * the access token. The response handlers read mPage to decide between appending a page of
 * AdaPurchaseList rows, ending paging, or swapping in the empty-message adapter. Pull-to-refresh
 * reloads the list, and both response handlers end the pull gesture.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaPurchaseList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import org.json.JSONObject;

/**
 * 订阅品类下的采购列表
 * 
 * @Description: 采购数据列表
 * 
 */
public class ActMineSubscriptListCategory extends BaseActivity {

	{ TAG_REQUEST = "ActMineSubscriptListCategory"; }

	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;

	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	/**
	 * The last page asked for; the response handlers read this field when they run rather than
	 * keeping the page their own request was built for.
	 */
	private int mPage;
	/**
	 * Page size: a response with fewer rows than this, e.g. 7, is taken as the last page.
	 */
	private final int mPageCount = 10;

	private String categoryID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_subscript_list_category);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.title_custom_valriro);
		// The annotated views stay null until injection, so this must precede title.setText and
		// the listener setup.
		ViewUtils.inject(this);
		title.setText("采购列表");
		// getStringExtra yields null when the extra is absent, so categoryID may be null here.
		categoryID = getIntent().getStringExtra("categoryID");
		mlist.setLoadData(new PageListView.PageRun() {

			@Override
			public void run(int page) {
				mPage = page;
				// Failures while building the request are only printed, so they do not escape the
				// paging callback.
				try {
					dataLoadFromNet(mPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mlist.reload();
			}
		});
		mlist.setLoadView(new FootLoadingShow(this));
		// Pages are numbered from 1, which is why the handlers test mPage == 1 for the first page.
		mlist.start(1);
		showProgress();
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "采购列表";
	}

	/**
	 * Only the back button has a case; clicks on the other listed ids reach the default branch and
	 * do nothing.
	 */
	@OnClick({ R.id.btn_custom_title_back, R.id.nocase_2131493144, R.id.nocase_2131493141 })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void dataLoadFromNet(int page) throws Exception {

		// For user 42, page 1 and category 7 this gives "userID=42&page=1&categoryID=7", which is
		// then encrypted and sent as the data parameter.
		String undes = String.format("userID=%s&page=%s&categoryID=%s",
				F.getUserID(this), page + "", F.getString(categoryID, ""));
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(this));
		Uri.Builder builder = Uri.parse(
				"https://www.shop.example/webservice/".concat("fetchSubscripeListByCategoryID.php"))
				.buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		// the access token is kept out of the logged address
		String logUrl = builder.toString();
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug("fetchSubscripeListByCategoryID.php", logUrl);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						prv.refreshComplete();
						JsonFetchWtbList repData = new JsonFetchWtbList(response);
						CustomLog.debug("fetchSubscripeListByCategoryID.php",
								response.toString());
						// On code 200, an empty first page shows the empty message; any other page
						// is appended, and paging ends when fewer than mPageCount rows come back.
						if (repData.meta.code == 200) {
							if (mPage == 1 && repData.datas.size() == 0) {
								setEmptyMessage();
							} else {
								mlist.addData(new AdaPurchaseList(
										ActMineSubscriptListCategory.this,
										repData.datas));
								if (repData.datas.size() < mPageCount) {
									mlist.endPage();
								}
							}
						} else if (mPage == 1) {
							// A non-200 code on a later page changes nothing, so rows already
							// loaded stay visible.
							setEmptyMessage();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						prv.refreshComplete();
						// On a network error paging is ended for every page, and only the first
						// page is replaced by the empty message.
						mlist.endPage();
						if (mPage == 1) {
							setEmptyMessage();
						}
						ToastUtil.showText(ActMineSubscriptListCategory.this,
								error.getMessage());
					}
				});

		// 5-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 5 seconds.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The tag groups this screen's requests in the shared queue so they can be cancelled
		// together by tag.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(ActMineSubscriptListCategory.this)
				.add(jsonObjRequest);
	}

	public void setEmptyMessage() {
		// Paging is ended, then the purchase adapter is replaced by one holding only the
		// empty-state image and text.
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessage(this, R.drawable.empty_ada_image2x,
				"还没有匹配到最新的实单求购信息\n" + "过会儿再来看看吧！"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
