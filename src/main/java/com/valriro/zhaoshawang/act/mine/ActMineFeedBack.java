/*
 * Shows the signed-in user's past feedback as a paged list and lets them send new feedback.
 * onCreate hands the PageListView a callback that stores the requested page in mPage and calls
 * dataLoadFromNet. That method sends a GET whose user ID and page are encrypted with the access
 * token, and its reply handler reads mPage back to decide when paging ends. The send button posts
 * the typed text with the app version; a 200 reply clears the box and reloads the list. Both
 * requests carry TAG_REQUEST and the same retry policy on the shared queue.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.valriro.zhaoshawang.adapter.AdaMineFeedback;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFetchFeedbackList;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心-意见反馈
 * 
 */
public class ActMineFeedBack extends BaseActivity {
	/**
	 * Tag attached to both the list and the post requests, grouping them in the shared request
	 * queue.
	 */
	public String	TAG_REQUEST		= "ActMineFeedBack";
	/* 控件定义 */
	@ViewInject(R.id.tv_custom_title_name)
	private TextView		title;
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView	prv;
	@ViewInject(R.id.page_list)
	private PageListView	mlist;
	@ViewInject(R.id.et_mine_feedback_context)
	private EditText   		et_mine_feedback_context;
	/* 变量定义 */
	/** 每页数据条目数量_10个 */
	private final int		mPageCount	= 10;
	/** 翻页参数 */
	private int				mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_feedback);
		// Has to follow setContentView so the custom title layout is applied to the window that
		// now exists.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		// The annotated view fields stay null until this runs, so nothing above may touch them.
		ViewUtils.inject(this);
		// 设置数据
		title.setText("意见反馈");
		mlist.setLoadData(new PageListView.PageRun() {
			@Override
			public void run(int page) {
				mPage = page;
				// A failure while building the request, for example in encryption, is only printed
				// and no request goes out for that page.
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
				// Pull-to-refresh restarts the list; the refresh spinner is stopped by whichever
				// listener answers the load.
				mlist.reload();
			}
		});
		// Starts the first load at page 1; the progress shown next is stopped by either listener.
		mlist.start(1);
		showProgress();
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "意见反馈";
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.btn_mine_feedback_send })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:// 返回
			finish();
			break;
		case R.id.btn_mine_feedback_send:// 提交
			postFeedbackFromNet();
			break;
		default:
			break;
		}
	}
	/**获取软件的版本号***/
	protected int getAppVersion() {
	// Returned unchanged when the package lookup fails.
	int localVersion =1;
	try{
	PackageInfo packageInfo = this.getPackageManager()
	.getPackageInfo("com.valriro.zhaoshawang", 0);
	localVersion = packageInfo.versionCode;
	}catch (PackageManager.NameNotFoundException e) {
	e.printStackTrace();
	}
	CustomLog.debug("getAppVersion", String.valueOf(localVersion));
	return localVersion;
	}
	/**提交反馈**/
	public void postFeedbackFromNet() {
		// Empty text only shows a toast; no request is sent.
		if(F.isEmpty(et_mine_feedback_context.getText().toString())){
			ToastUtil.showText(this, "意见反馈不能为空");
		}else{
		showProgress();
		String method = "sendFeedback.php";
		Uri.Builder builder = Uri.parse(
				"https://www.yarnshop.example/webservice/".concat(method)).buildUpon();
		// The user ID and token go in the query string; the user ID is sent again in the POST
		// body.
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken",F.getAccessToken(this));
		CustomLog.debug(method, "https://www.yarnshop.example/webservice/".concat(method));
		
		// 构造Post参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(this));
		params.put("platform", "1");
		// The installed version code, or 1 if the lookup failed.
		params.put("targetVersion",String.valueOf(getAppVersion()));
		params.put("content", et_mine_feedback_context.getText().toString());
		
	
		Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonResult repData = new JsonResult(response);
						CustomLog.debug(method, response.toString());
						// The server's description is shown whatever the result code.
						ToastUtil.showText(ActMineFeedBack.this, repData.meta.desc);
						
						// Only on success is the box cleared and the list reloaded from page 1, so
						// the new entry appears.
						if (repData.meta.code == 200) {
							et_mine_feedback_context.setText("");
							mlist.reload();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineFeedBack.this, error.getMessage());
					}
				}, params);
		/** DefaultRetryPolicy网络请求接口为：设置等待时间，重复次数，倍数 */
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(method.concat("[post]"), "https://www.yarnshop.example/webservice/".concat(method));
		CustomLog.debug(method, params.toString());
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
		}
	}
	
	/**获取意见反馈列表**/
	public void dataLoadFromNet(int page) throws Exception {
			// userID,page get请求的参数
			String method = "fetchFeedback.php";
			// For user 42 on page 2 this gives "userID=42&page=2", which is encrypted and sent as
			// the data parameter.
			String undes = String.format("userID=%s&page=%s",
					F.getUserID(this), page + "");
			String indes = new DesUtil().encryptByAccessToken(undes,
					F.getAccessToken(this));
			Uri.Builder builder = Uri.parse(
					"https://www.yarnshop.example/webservice/".concat(method)).buildUpon();
			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			builder.appendQueryParameter("data", indes);
			CustomLog.debug(method, "https://www.yarnshop.example/webservice/".concat(method));
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							prv.refreshComplete();
							JsonFetchFeedbackList repData = new JsonFetchFeedbackList(
									response);
							CustomLog.debug(method, response.toString());
							if (repData.meta.code == 200) {
								// An empty first page ends paging without adding any adapter.
								if (mPage == 1 && repData.datas.size() == 0) {
									mlist.endPage();// 最后一页
								} else {
									mlist.addData(new AdaMineFeedback(
											ActMineFeedBack.this, repData.datas));
									// For example, 7 items end paging here; exactly 10 lets
									// another page load, and if that page is empty it adds an
									// empty adapter and then ends, since 0 is below 10.
									if (repData.datas.size() < mPageCount) {
										mlist.endPage();// 最后一页
									}
								}
							} else {
								// A non-200 reply stops paging only on page 1; on later pages the
								// list is left as it is.
								if (mPage == 1) {
									mlist.endPage();// 最后一页
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							prv.refreshComplete();
							// Any network error ends paging, whatever page was being loaded.
							mlist.endPage();// 最后一页
							ToastUtil.showText(ActMineFeedBack.this, error.getMessage());
						}
					});
			/** DefaultRetryPolicy接口为：设置等待时间，重复次数，倍数 */
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 1, 1.0f));
			jsonObjRequest.setTag(TAG_REQUEST);
			SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
}
