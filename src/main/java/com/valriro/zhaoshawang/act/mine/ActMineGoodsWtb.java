/*
 * Lists the user's purchase requests as a paged list, filtered by a six-way status radio group.
 * The pager callback records the page and calls dataLoadFromNet, which encrypts the query with the
 * access token and sends a tagged GET. Its listeners append one adapter per page, end paging on a
 * short page, or show an empty message. Switching the filter cancels tagged requests, then
 * reloads. A screen started with RESQUEST_CODE_MINE_GOODS_UPDATE_WTB that returns RESULT_OK also
 * reloads the list.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Intent;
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
import com.valriro.zhaoshawang.adapter.AdaMineGoodsWtbList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonWtb;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import org.json.JSONObject;

//我的采购需求
public class ActMineGoodsWtb extends BaseActivity {

	{ TAG_REQUEST = "ActMineGoodsWtb"; }

	@ViewInject(R.id.page_list)
	private PageListView mlist;

	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	/**
	 * Server status code for the current filter, also handed to each page adapter. The radio
	 * mapping below skips code 1.
	 */
	private String status = "0";
	
	/**
	 * Page most recently requested. Listeners read it when a response arrives to decide whether
	 * emptiness means no records.
	 */
	private int mPage;
	/**
	 * A page shorter than this is treated as the last one: 4 rows ends paging, 10 rows allows
	 * another request.
	 */
	private final int mPageCount = 10;// 默认是每页十条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_wtb);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);

		ViewUtils.inject(this);
		
		title.setText("采购信息管理");
		
		// Exceptions thrown while building the request are printed and the load is not retried.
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
				mlist.reload();
			}
		});

		mlist.setLoadView(new FootLoadingShow(ActMineGoodsWtb.this));
		// Kicks off page 1. The progress shown next is cleared by either listener.
		mlist.start(1);
		showProgress();
	}
	
	@Override
	public String getUMengNameForAnalyzePage(){
		return "采购信息管理";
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the update request code is handled. Results for any other code are ignored.
		switch (requestCode) {
		case Common.RESQUEST_CODE_MINE_GOODS_UPDATE_WTB:
			// Cancelled or failed edits leave the list untouched.
			if (resultCode == RESULT_OK){
				mlist.reload();	//返回成功时刷新列表
			}
			break;
		default:
			break;
		}
	};
	
	@OnRadioGroupCheckedChange({R.id.rg_mine_status})
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Buttons map to codes 0, 2, 3, 4, 5, 6 in order, e.g. the second button sends "2" and the
		// last sends "6".
		switch (checkedId) {
		case R.id.rb_mine_0_status:
			status = "0";
			break;
		case R.id.rb_mine_1_status:
			status = "2";
			break;
		case R.id.rb_mine_2_status:
			status = "3";
			break;
		case R.id.rb_mine_3_status:
			status = "4";
			break;
		case R.id.rb_mine_4_status:
			status = "5";
			break;
		case R.id.rb_mine_5_status:
			status = "6";
			break;
		default:
			break;
		}
		// Dropping pending tagged requests stops pages of the old filter from being appended after
		// the reload.
		SingleRequestQueue.getRequestQueue(this).cancelAll(TAG_REQUEST); // 上一个状态的页不再显示
		showProgress();
		mlist.reload();
	}

	@SuppressWarnings("deprecation")
	public void dataLoadFromNet(int page) throws Exception {
		
		// One name serves both the log tag and the endpoint appended to the base URL.
		String method = "fetchMyWtb.php";
		
		// Plain query, e.g. "userID=…&page=3&status=4", encrypted below and sent as "data".
		String undes = String.format("userID=%s&page=%s&status=%s", 
				F.getUserID(this), String.valueOf(page), F.getString(status, "0"));
		
		DesUtil mDes = new DesUtil();	
		String indes = mDes.encryptByAccessToken(undes, F.getAccessToken(this));
		
		CustomLog.debug(method, undes);
		
		Uri.Builder builder = Uri.parse(
				"https://www.service.example/webservice/".concat(method)).buildUpon();
		
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);

		JsonObjectRequest jsonObjRequest  = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						stopProgress();
						prv.refreshComplete();

						JsonFetchCommonWtb repData = new JsonFetchCommonWtb(
								response);
						
						CustomLog.debug("dataLoadFromNet", response.toString());

						if (repData.meta.code == 200) {
							// An empty first page shows the placeholder. An empty later page adds
							// an empty adapter and ends paging, since 0 < 10.
							if (mPage == 1 && repData.datas.size() == 0) {
								setEmptyMessage();
							} else {
								// Adapters pile up one per page, each carrying the status that was
								// current when the response arrived.
								mlist.addData(new AdaMineGoodsWtbList(ActMineGoodsWtb.this, repData.datas, status));

								if (repData.datas.size() < mPageCount)
									mlist.endPage();
							}
						} else {
							// Non-200 codes blank the list only on page 1. Later pages keep the
							// rows already shown.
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
						// Paging is ended on any error so the pager stops asking for more pages.
						mlist.endPage();
						if (mPage == 1)
							setEmptyMessage();
						ToastUtil.showText(ActMineGoodsWtb.this,
								error.getMessage());
					}
				});
		
		// 5000 ms timeout, one retry, backoff multiplier 1.0.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1,
				1.0F));
		// 给当前请求加上标签
		jsonObjRequest.setTag(TAG_REQUEST);

		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	public void setEmptyMessage() {
		// Ending paging first keeps the pager from loading more behind the placeholder adapter.
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessage(ActMineGoodsWtb.this,
				R.drawable.empty_ada_image2x, "暂无相关信息！"));
	}
	
}
