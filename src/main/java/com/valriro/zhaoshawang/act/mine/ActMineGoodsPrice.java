/*
 * Shows the signed-in user's price quotes as a paged list, filtered by a three-way status radio
 * group. PageListView asks for a page number, and dataLoadFromNet builds the query, encrypts it
 * with the access token and adds a tagged GET to the shared request queue. Its listeners then
 * append one adapter per page or show an empty message. The mPage and status fields are shared by
 * the pager callback, the radio handler and both listeners, and a response reads mPage when it
 * arrives. Changing the filter cancels requests tagged TAG_REQUEST before reloading.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.mdx.mobile.widget.PageListView;
import com.mdx.mobile.widget.PullReloadView;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaMineGoodsPriceList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchMyPriceList;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import org.json.JSONObject;

//我的报价
public class ActMineGoodsPrice extends BaseActivity {

	{ TAG_REQUEST = "ActMineGoodsPrice"; }

	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	/**
	 * Filter code sent to the server and handed to each page adapter; it stays "0" until a radio
	 * button changes it.
	 */
	private String status = "0";
	
	/**
	 * Last page number requested by the pager. Listeners use it to tell an empty list (page 1)
	 * from a plain end of data.
	 */
	private int mPage;
	/**
	 * A page with fewer rows than this ends paging: a page of 7 items calls endPage, a page of 10
	 * lets the pager ask for the next one.
	 */
	private final int mPageCount = 10;// 默认是每页十条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_price);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);

		// Injection runs after both layouts are in place, so the title TextView from the custom
		// title layout can be found.
		ViewUtils.inject(this);
		
		title.setText("我的报价");
		
		// The pager passes 1 for the first load and higher numbers as the user scrolls. Exceptions
		// from building the request are only printed.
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

		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reload restarts paging. The spinner is cleared by refreshComplete in whichever
				// listener runs.
				mlist.reload();
			}
		});

		mlist.setLoadView(new FootLoadingShow(ActMineGoodsPrice.this));
		// Starting at page 1 triggers the first fetch. The progress shown next is dismissed by
		// either listener.
		mlist.start(1);
		showProgress();
	}
	
	@Override
	public String getUMengNameForAnalyzePage(){
		return "我的报价";
	}

	@OnClick({R.id.btn_custom_title_back})
	public void mTitleClick(View v){
		switch (v.getId()) {
		case R.id.btn_custom_title_back:	//返回键
			finish();
			break;
		default:
			break;
		}
	}
	
	@OnRadioGroupCheckedChange({R.id.rg_mine_status})
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_mine_0_status:
			status = "0";
			break;
		case R.id.rb_mine_1_status:
			status = "1";
			break;
		case R.id.rb_mine_2_status:
			status = "2";
			break;
		default:
			break;
		}
		// Cancelling by tag keeps a late response for the old filter from being appended under the
		// new one.
		SingleRequestQueue.getRequestQueue(this).cancelAll(TAG_REQUEST); // 上一个状态的页不再显示
		showProgress();
		mlist.reload();
	}

	@SuppressWarnings("deprecation")
	public void dataLoadFromNet(int page) throws Exception {
		
		// Plain query, e.g. "userID=…&page=2&status=1". Status goes through F.getString with "0"
		// as the fallback argument.
		String undes = String.format("userID=%s&page=%s&status=%s", 
				F.getUserID(this), String.valueOf(page), F.getString(status, "0"));
		
		DesUtil mDes = new DesUtil();	
		// The encrypted query travels as "data", while userID and accessToken are also sent as
		// separate parameters.
		String indes = mDes.encryptByAccessToken(undes, F.getAccessToken(this));
		
		CustomLog.debug("fetchMyPrice.php", undes);
		
		Uri.Builder builder = Uri.parse(
				"https://www.service.example/webservice/".concat("fetchMyPrice.php")).buildUpon();
		
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);

		JsonObjectRequest jsonObjRequest  = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						stopProgress();
						prv.refreshComplete();

						JsonFetchMyPriceList repData = new JsonFetchMyPriceList(
								response);
						
						CustomLog.debug("fetchMyPrice.php", response.toString());

						if (repData.meta.code == 200) {
							// An empty first page means no records at all. An empty later page
							// falls to the else branch, and since 0 < 10 it ends paging.
							if (mPage == 1 && repData.datas.size() == 0) {
								setEmptyMessage();
							} else {
								// Each page gets its own adapter carrying the current status.
								mlist.addData(new AdaMineGoodsPriceList(ActMineGoodsPrice.this, repData.datas, status));

								if (repData.datas.size() < mPageCount)
									mlist.endPage();
							}
						} else {
							// A non-200 code blanks the list only on page 1. Rows already shown
							// from earlier pages are kept.
							if (mPage == 1){
								setEmptyMessage();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						prv.refreshComplete();
						// Ending paging on error stops the pager from requesting again after a
						// failure.
						mlist.endPage();
						if (mPage == 1)
							setEmptyMessage();
						ToastUtil.showText(ActMineGoodsPrice.this,
								error.getMessage());
					}
				});
		
		// Volley policy: 5000 ms timeout, one retry, backoff multiplier 1.0, so the retry also
		// waits 5 s.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1,
				1.0F));
		// 给当前请求加上标签
		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	public void setEmptyMessage() {
		// Paging is ended first so the placeholder adapter is not followed by more load attempts.
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessage(ActMineGoodsPrice.this,
				R.drawable.empty_ada_image2x, "暂无相关信息！"));
	}
}
