/*
 * Lets a logged-in user write a purchase description and send it to the web service. Before any
 * layout is shown, onCreate turns away users whose company-info status is "2" or "4" and users who
 * are not logged in. It then fills the editor from the caller's "content" extra. Submitting goes
 * through postMessageToService, which creates a new entry, or updates an existing one when the
 * caller passed a "wtbID". A reply with meta code 200 opens a dialog, and tapping it returns
 * RESULT_OK and closes the page. sendMessageToService is a second route that sends the data
 * DES-encrypted in a GET query.
 */
package com.valriro.zhaoshawang.act.buy;

import android.app.Dialog;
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
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 采购需求-提交
 */
public class ActBuyProduct extends BaseActivity {

	/**
	 * These are bound by ViewUtils.inject in onCreate and stay null until that call runs.
	 */
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	@ViewInject(R.id.et_buy_content)
	private EditText et_buy_content;

	/**
	 * Both are filled from intent extras; a non-empty wtbID switches submission from create to
	 * update.
	 */
	private String content,wtbID;
	/**
	 * Created once on the first successful submit, then reused; onDestroy dismisses it.
	 */
	private Dialog mdialog;
	{ TAG_REQUEST = "ActBuyProduct"; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This check runs before setContentView, so a blocked user gets only the toast, and return
		// skips the rest of setup.
		if(F.status_company_info.equals("2") || F.status_company_info.equals("4")){
			ToastUtil.showText(this, "公司信息审核通过后，才可以操作～");
			this.finish();
			return;
		}

		// Android requires requestWindowFeature before setContentView, and setFeatureInt after it,
		// to install the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_buy_product);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.title_custom_valriro);
		// 未登录则
		if (F.toLoginMust(this, F.getUserID(this))) {
			finish();
		} else {
			// Injection happens only after the login check passes, so title and et_buy_content are
			// bound only on this branch.
			ViewUtils.inject(this);

			// 未登录则
			if (F.toLoginMust(this, F.getUserID(this))) {
				finish();
			} else {
				// A non-empty content prefills the editor; wtbID is kept for postMessageToService
				// to choose the update action.
				content=getIntent().getStringExtra("content");/*上一页传来的信息*/
				wtbID=getIntent().getStringExtra("wtbID");/*上一页传来的需求ID*/
				if (!F.isEmpty(content)) {
					et_buy_content.setText(content);
				}
				title.setText("采购描述");
				uMengName = title.getText().toString();
			}
		}
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "采购描述";
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.btn_buy_submit })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			this.finish();
			break;
		case R.id.btn_buy_submit:
			// Only zero length is rejected, so text made only of spaces is still submitted.
			if (et_buy_content.getText().toString().length() == 0) {
				ToastUtil.showText(this, "采购描述不能为空");
			} else {
				// Any exception thrown while building or queueing the request is printed and
				// swallowed, so a failed submit does not crash the activity.
				try {
					postMessageToService(et_buy_content.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	public void postMessageToService(String content) throws Exception {
		showProgress();
		String postRequest = "addWtb.php";
		// For example, no wtbID extra gives addWtb.php, while wtbID "17" gives updateWtb.php and
		// adds wtbID to the form body.
		if(!F.isEmpty(wtbID)){/*wtbid不为空，则更新*/
			postRequest="updateWtb.php";
		}
		final String action = postRequest;
		String url = "https://www.yarntrade.example/webservice/".concat(action);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// userID and accessToken travel in the query string; the form body below carries userID,
		// content and, for updates, wtbID.
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		CustomLog.debug(action, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(this));
		if(action.equals("updateWtb.php")){
			params.put("wtbID", wtbID);
		}
		params.put("content", content);

		// The anonymous listeners run when the shared queue delivers the reply, and both of them
		// call stopProgress to close the progress shown at the start.
		Request<JSONObject> request =new NormalPostRequest(builder.toString(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				JsonResult repData = new JsonResult(response);
				CustomLog.debug("postMessageToService", response.toString());
				// meta.desc is toasted for every reply, but only code 200 leads to the success
				// dialog.
				ToastUtil.showText(ActBuyProduct.this, repData.meta.desc);
				if (repData.meta.code == 200) {
					showMsgDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				ToastUtil.showText(ActBuyProduct.this, error.getMessage());
			}
		}, params);
		// Each attempt times out after 5000 ms, using Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagging with TAG_REQUEST lets every request from this activity be cancelled together
		// from the shared queue.
		request.setTag(TAG_REQUEST);
		CustomLog.debug(action+"[post]",url);
		CustomLog.debug(action, params.toString());
		SingleRequestQueue.getRequestQueue(this).add(request);
	}


	public void sendMessageToService(String content) throws Exception {
		showProgress();
		// URL
		final String action = "addWtb.php";
		String url = "https://www.yarntrade.example/webservice/".concat(action);
		// data加密 http://xxx/action.php?userID=xxx&data=xxx
		String undes = String.format("userID=%s&content=%s",
				F.getUserID(this), content);
		DesUtil des = new DesUtil();
		String indes = des.encryptByAccessToken(undes,
				F.getAccessToken(this));
		// URL最后一个参数是data，需经过DES加密
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(action, url);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonResult repData = new JsonResult(response);
						CustomLog.debug(action, response.toString());
						// Unlike the POST route, no desc is toasted here; a non-200 reply only
						// closes the progress.
						if (repData.meta.code == 200) {
							showMsgDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActBuyProduct.this,
								error.getMessage());
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(request);
	}

	/**
	 * 提交成功后弹出提示，点击后返回结果并关闭页面
	 * */
	public void showMsgDialog() {

		// Built lazily so repeated successes reuse one dialog instead of stacking new ones.
		if (mdialog == null) {
			mdialog = DialogManager.getToastShowDialog(ActBuyProduct.this,
					null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogManager.dismissDialog(ActBuyProduct.this,
									mdialog);
							// Setting RESULT_OK before finish lets the calling activity see the
							// submission succeeded.
							setResult(RESULT_OK);
							finish();
						}
				});
		}
		DialogManager.showDialog(ActBuyProduct.this, mdialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from staying attached to the destroyed activity's
		// window.
		DialogManager.dismissDialog(this, mdialog);
	}
}
