/*
 * Shows a change-password form, checks the three fields locally, and sends the old and new
 * password to the changePassword.php web service through the shared Volley queue. A click on the
 * confirm button runs the checks in mOnClick. When they pass, mOnClick calls postChangeFromNet.
 * Its response listener shows the server's message and, on code 200, saves the new password in
 * SettingManager and closes the screen. getChangeFromNet builds the same call as a GET, with the
 * fields DES-encrypted under the access token. Both requests carry the activity's TAG_REQUEST tag
 * and show a progress indicator that their listeners stop.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/****
 * 密码修改
 */
public class ActChangePassword extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	private String userID;
	private String accessToken;
	private String mobile;

	@ViewInject(R.id.et_login_reset_yuan)
	private EditText et_login_reset_yuan;

	@ViewInject(R.id.et_login_reset_one)
	private EditText et_login_reset_one;

	@ViewInject(R.id.et_login_reset_two)
	private EditText et_login_reset_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and the title layout
		// set after it, and injection must follow both so the title TextView exists when it is
		// filled.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_change_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);// 自定义Title
		ViewUtils.inject(this);// 注解

		title.setText("修改密码");
	}

	@Override
	public String getUMengNameForAnalyzePage() {
		return "修改密码";
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.btn_login_reset_true })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;

		case R.id.btn_login_reset_true:
			String oldPassword = et_login_reset_yuan.getText().toString();
			String newPassword = et_login_reset_one.getText().toString();
			String confirmPassword = et_login_reset_two.getText().toString();

			// Checks run in order and stop at the first failure, so a blank old password is
			// reported even if the new fields also disagree; a request is sent only when all three
			// checks pass.
			if (F.isEmpty(oldPassword)) {
				ToastUtil.showText(this, "旧密码不能为空");
			} else if (F.isEmpty(newPassword) || F.isEmpty(confirmPassword)) {
				ToastUtil.showText(this, "新密码不能为空");
			} else if (!newPassword.equals(confirmPassword)) {
				ToastUtil.showText(this, "确认密码不一致");
			} else {
				// postChangeFromNet declares Exception; any failure while building the request is
				// only printed, and the form stays open.
				try {
					postChangeFromNet(oldPassword, newPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/***
	 * 修改密码
	 * 
	 * @throws Exception
	 */
	public void postChangeFromNet(String oldPass, String newPass)
			throws Exception {
		showProgress();
		// Final copy so the anonymous response listener can capture the new password.
		final String newPass2 = newPass;
		String method = "changePassword.php";
		// userID and accessToken travel in the query string, while userID and both passwords go in
		// the params map handed to NormalPostRequest.
		Builder builder = Uri.parse("https://www.shop-service.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
	    builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		CustomLog.debug(method, builder.toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", F.getUserID(this));
		params.put("oldPass", oldPass);
		params.put("newPass", newPass);
		Request<JSONObject> jsonRequest = new NormalPostRequest(builder
				.toString(), new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				JsonResult repData = new JsonResult(response);
				CustomLog.debug("postMessageToService", response.toString());
				ToastUtil.showText(ActChangePassword.this, repData.meta.desc);
				// The server's desc is toasted whatever the code. Only code 200 stores the new
				// password locally and closes the screen; any other code leaves the form open for
				// another try.
				if (repData.meta.code == 200) {
					SettingManager sm = new SettingManager(ActChangePassword.this);
					sm.setPassword(newPass2);
					finish();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				ToastUtil.showText(ActChangePassword.this, error.getMessage());

			}
		}, params);
		// 5000 ms initial timeout, one retry, backoff multiplier 1.0: Volley grows the timeout by
		// itself times the multiplier, so the retry waits up to 10000 ms.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(method.concat("[post]"), "https://www.shop-service.example/webservice/".concat(method));
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);

	}

	public void getChangeFromNet(String oldPass, String newPass)
			throws Exception {
		showProgress();
		final String newPass2 = newPass;
		String method = "changePassword.php";
		// The three fields are joined into one query-style string, encrypted with the user's
		// access token as key, and sent as the data parameter instead of as separate plain
		// parameters.
		String undes = String.format("userID=%s&oldPass=%s&newPass=%s",
				F.getUserID(this), oldPass, newPass);
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(this));
		Builder builder = Uri.parse("https://www.shop-service.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Method.GET,
				builder.toString(),
				null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonResult json = new JsonResult(response);
						CustomLog.debug("changePassword.php",
								response.toString());
						ToastUtil.showText(ActChangePassword.this,
								json.meta.desc);
						// Same handling as the POST path: toast the server message, and on 200
						// store the new password and finish.
						if (json.meta.code == 200) {
							SettingManager sm = new SettingManager(
									ActChangePassword.this);
							sm.setPassword(newPass2);
							finish();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActChangePassword.this,
								error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

}
