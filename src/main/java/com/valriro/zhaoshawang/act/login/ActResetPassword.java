/*
 * Sets a new password for the account named by the userID, accessToken and mobile extras of the
 * launching Intent. The click handler checks that both entries are present and match, then checks
 * the token and userID before calling beginResetFromNet. That method encrypts the userID and
 * password with DesUtil, keyed by the access token, and sends the result in a GET to
 * findPassword.php. On code 200 it forwards the mobile and new password to ActLoginWxchatBind or
 * ActLogin, chosen by the launch flag, and closes. postFindPasswordFromNet sends the same fields
 * unencrypted as a POST.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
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
import com.valriro.zhaoshawang.http.json.JsonLogin;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActResetPassword extends BaseActivity {
	
	@ViewInject(R.id.et_login_reset_one)
	private EditText et_login_reset_one;
	@ViewInject(R.id.et_login_reset_two)
	private EditText et_login_reset_two;
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	/**
	 * Filled once in onCreate from the launching Intent; an absent extra leaves null, which the
	 * click checks catch before any request.
	 */
	private String userID,accessToken,mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_reset_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("重置密码");
		accessToken = getIntent().getStringExtra("accessToken");
		userID = getIntent().getStringExtra("userID");
		mobile = getIntent().getStringExtra("mobile");
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "重置密码";
	}
	
	@OnClick({ R.id.btn_login_reset_true, R.id.btn_custom_title_back })
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.btn_login_reset_true:
			// The two entries are compared as typed; beginResetFromNet trims the password only
			// when building the encrypted payload.
			String onep = et_login_reset_one.getText().toString();
			String twop = et_login_reset_two.getText().toString();
			// Checks run in order (both filled, equal, token, userID), and each failure shows one
			// toast and stops.
			if(!F.isEmpty(onep) && !F.isEmpty(twop)){
				if(onep.equals(twop)){
					if(F.isEmpty(accessToken)){
						ToastUtil.showText(this, "Token不能为空");
						return;
					}
					if(F.isEmpty(userID)){
						ToastUtil.showText(this, "userID不能为空");
						return;
					}
					// A checked exception from encryption is only printed, so no request is queued
					// and no message is shown.
					try {
						beginResetFromNet();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.showText(this, "确认密码不一致");
				}
			}else{
				ToastUtil.showText(this, "密码不能为空");
			}
			break;
		case R.id.btn_custom_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	
	/**
	 * 加密提交
	 * */
	public void beginResetFromNet() throws Exception {
		showProgress();
		String method = "findPassword.php";
		
		// For userID 42 and password abc this yields "userID=42&password=abc"; the values are not
		// URL-encoded inside this string.
		String undes = String.format("userID=%s&password=%s", userID,et_login_reset_one.getText().toString().trim());
		// The encrypted text becomes the data parameter, and the same token is also sent in the
		// clear as its own query parameter.
		String indes = new DesUtil().encryptByAccessToken(undes, accessToken);
		
		Uri uri = Uri.parse("https://api.yarnmarket.example/webservice/".concat(method));
		Uri.Builder builder = uri.buildUpon();
		// appendQueryParameter encodes each value, so the ciphertext travels as one encoded data
		// value.
		builder.appendQueryParameter("userID", userID);
		builder.appendQueryParameter("accessToken", accessToken);
		builder.appendQueryParameter("data", indes);
		CustomLog.debug(method, "https://api.yarnmarket.example/webservice/".concat(method));
		
		// A GET with a null body, so everything the server receives is in the query string built
		// above.
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>(){
			@Override
            public void onResponse(JSONObject response) {
				stopProgress();
				JsonLogin lj = new JsonLogin(response);
				CustomLog.debug("findPassword.php",response.toString());
				ToastUtil.showText(ActResetPassword.this, lj.meta.desc);
				if(lj.meta.code == 200){
					// The flag is read from this activity's launching Intent when the response
					// arrives.
					if(getIntent().getBooleanExtra("fromActLoginWxchatBind", false)){
						Intent intent = new Intent(ActResetPassword.this, ActLoginWxchatBind.class);//重置密码
						// ActLoginWxchatBind.onNewIntent reads isResetPassword, mobile and
						// password to refill its fields and post the bind again.
						intent.putExtra("isResetPassword", true);
						intent.putExtra("mobile", mobile);
						intent.putExtra("password", et_login_reset_one.getText().toString());
						startActivity(intent);
					}else{
						Intent intent = new Intent(ActResetPassword.this, ActLogin.class);//重置密码
						intent.putExtra("isResetPassword", true);
						intent.putExtra("mobile", mobile);
						intent.putExtra("password", et_login_reset_one.getText().toString());
						startActivity(intent);
					}
					// Runs after either branch, so on success this screen always leaves the back
					// stack.
					finish();
				}
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	stopProgress();
            	ToastUtil.showText(ActResetPassword.this, error.getMessage());
            }
        });
		// Volley starts at 5000 ms with one retry; multiplier 1.0 raises the retry timeout to
		// 10000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	
	/**
	 * 明文提交
	 * */
	public void postFindPasswordFromNet() throws Exception {
		// userID and accessToken go in both the query string and the form body, and the password
		// is sent untrimmed and unencrypted.
		showProgress();
		String method = "findPassword.php";
		Uri uri = Uri.parse("https://api.yarnmarket.example/webservice/".concat(method));
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("userID", userID);
		builder.appendQueryParameter("accessToken", accessToken);
		CustomLog.debug(method, "https://api.yarnmarket.example/webservice/".concat(method));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userID);
		params.put("accessToken", accessToken);
		params.put("password", et_login_reset_one.getText().toString());
		
		Request<JSONObject> jsonRequest = new NormalPostRequest(builder.toString(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				// This response is parsed as JsonResult rather than JsonLogin, and success always
				// goes to ActLogin whatever the launch flag says.
				JsonResult repData = new JsonResult(response);
				CustomLog.debug("postMessageToService",response.toString());
				ToastUtil.showText(ActResetPassword.this, repData.meta.desc);
				if(repData.meta.code==200){
					Intent intent = new Intent(ActResetPassword.this, ActLogin.class);//重置密码
					intent.putExtra("isResetPassword", true);
					intent.putExtra("mobile", mobile);
					intent.putExtra("password", et_login_reset_one.getText().toString());
					startActivity(intent);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				ToastUtil.showText(ActResetPassword.this, error.getMessage());
			}
		}, params);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(method+"[post]","https://api.yarnmarket.example/webservice/"+method);
		CustomLog.debug(method,params.keySet().toString());
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
	}
}
