/*
 * Shows a paged list of entries parsed by JsonFetchCommonDelegate, filtered by a status string
 * picked from radio tabs. Checking a tab sets status, cancels any pending loads by TAG_REQUEST and
 * reloads the list. The list callback stores the page in mPage and calls dataLoadFromNet, which
 * encrypts the user ID, page and status with the access token. An empty or failed first page
 * replaces the list with an AdaEmptyMessage placeholder through setEmptyMessage.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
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
import com.valriro.zhaoshawang.adapter.AdaMineGoodsAccepteList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchCommonDelegate;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import org.json.JSONObject;

/**
 * 个人中心-收到的求购
 * 
 */
public class ActMineGoodsAccepted extends BaseActivity {
	/**
	 * Used by cancelAll on a tab change, so replies for the previous status are dropped before
	 * they reach the list.
	 */
	public String				TAG_REQUEST	= "ActMineGoodsAccepted";
	/* 控件定义 */
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView		prv;
	@ViewInject(R.id.page_list)
	private PageListView		mlist;
	@ViewInject(R.id.tv_custom_title_name)
	private TextView			title;
	@ViewInject(R.id.rb_mine_0_status)
	private RadioButton			rb_mine_0_status;
	@ViewInject(R.id.rb_mine_1_status)
	private RadioButton			rb_mine_1_status;
	/* 变量定义 */
	/** 每页数据条目数量_10个 */
	private final int			mPageCount	= 10;
	/** 翻页参数 */
	private int					mPage;
	/**
	 * Sent encrypted with every load and passed to each page's adapter; the tab checked in
	 * onCreate replaces this default.
	 */
	private String       status="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_goods_accepted);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		ActMineDashboard.isPurchase=false;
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
		// Sets the footer view the list shows while loading.
		mlist.setLoadView(new FootLoadingShow(this));
		// 设置数据
		title.setText("收到的求购");
		// Checking tab 1 fires the group listener, which sets status to "1" and reloads the list.
		// That is how the first page gets requested, since onCreate never starts the list itself.
		rb_mine_0_status.setVisibility(View.GONE);
		rb_mine_1_status.setChecked(true);
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "收到的求购";
	}

	@OnClick({ R.id.btn_custom_title_back})
	public void mTitleClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:// 处理标题栏事件
			finish();
			break;
		default:
			break;
		}
	}
	@OnRadioGroupCheckedChange(R.id.rg_mine_tab)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_mine_0_status:
			status="0";
			break;
		case R.id.rb_mine_1_status:
			status="1";
			break;
		case R.id.rb_mine_2_status:
			status="2";
			break;
		case R.id.rb_mine_3_status:
			status="3";
			break;
		case R.id.rb_mine_4_status:
			status="4";
			break;
		default:
			break;
		}
		// Without this, a slow reply for the old status could still add rows to the newly reloaded
		// list.
		SingleRequestQueue.getRequestQueue(this).cancelAll(TAG_REQUEST); // 上一个状态的页不再显示
		showProgress();
	    mlist.reload();
	    
	}
	/**获取收到的求购列表**/
	public void dataLoadFromNet(int page) throws Exception {
		String method = "myAcceptedDelegate.php";
		// For status "2" on page 1 the plain text is "userID=<id>&page=1&status=2" before
		// encryption.
		String undes = String.format("userID=%s&page=%s&status=%s",
				F.getUserID(this), page + "",F.getString(status, "0"));
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(this));
		CustomLog.debug(method, undes);
		Uri.Builder builder = Uri.parse(
				"https://www.yarnshop.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, "https://www.yarnshop.example/webservice/".concat(method));
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						prv.refreshComplete();
						JsonFetchCommonDelegate repData = new JsonFetchCommonDelegate(
								response);
						CustomLog.debug("dataLoadFromNet", response.toString());
						if (repData.meta.code == 200) {
							// An empty first page shows the placeholder instead of an empty list.
							if (mPage == 1 && repData.datas.size() == 0) {
								setEmptyMessage();
							} else {
								mlist.addData(new AdaMineGoodsAccepteList(ActMineGoodsAccepted.this,
										repData.datas,status));
								if (repData.datas.size() < mPageCount) {
									mlist.endPage();// 最后一页
								}
							}
						} else {
							// A non-200 reply shows the placeholder only on page 1; rows already
							// loaded on later pages stay.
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
						// Any error ends paging, and on the first page also shows the placeholder.
						mlist.endPage();// 最后一页
						if (mPage == 1) {
							setEmptyMessage();
						}
						ToastUtil.showText(ActMineGoodsAccepted.this, error.getMessage());
					}
				});
		/** DefaultRetryPolicy网络请求接口为：设置等待时间，重复次数，倍数 */
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	/**数据为空时显示数据**/
	public void setEmptyMessage(){
		// Ends paging first, so the placeholder adapter isn't followed by another page load.
		mlist.endPage();// 最后一页
		mlist.setAdapter(new AdaEmptyMessage(this, R.drawable.empty_ada_image2x,"暂无相关信息！"));
	}
}
