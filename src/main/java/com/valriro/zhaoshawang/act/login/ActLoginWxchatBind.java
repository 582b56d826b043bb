/*
 * Links an account from a third-party sign-in to an existing mobile-and-password account. The
 * sign-in tokens are read from static fields of ActLoginWxchat, so those fields must be filled
 * before this screen posts. A click checks both fields and posts to login.php. A 200 code opens a
 * success dialog that hands the entered mobile and password to ActLogin. The forgot-password path
 * goes to ActVerifyPhone with flags, and a completed reset comes back through onNewIntent, which
 * fills the fields and posts again without a click.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonLogin;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActLoginWxchatBind extends BaseActivity{
	
	{ TAG_REQUEST = "ActLoginWxchatBind"; }
	@ViewInject(R.id.et_login_verify_mobile)
	private EditText et_login_verify_mobile;
	@ViewInject(R.id.et_login_verify_pass)
	private EditText et_login_verify_pass;
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView and its layout set
		// after it; Android rejects feature requests once content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_wx_chat_bind);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		// Injection looks views up in the content layout, so it has to follow setContentView or
		// the annotated fields and title stay null.
		ViewUtils.inject(this);
		title.setText("登录绑定");
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "登录绑定";
	}
	
	@OnClick({ R.id.btn_login_verify_complete, R.id.btn_login_wx_forget, R.id.btn_custom_title_back })
	public void mOnClick(View view){
		switch (view.getId()) {
		//登录绑定
		case R.id.btn_login_verify_complete:
			if(F.isEmpty(et_login_verify_mobile.getText().toString())){//手机号为空
				ToastUtil.showText(this, "手机号不能为空");
				return;
			}
			if(F.isEmpty(et_login_verify_pass.getText().toString())){//密码为空
				ToastUtil.showText(this, "密码不能为空");
				return;
			}
			beginPostLoginFromNet();
			break;

		case R.id.btn_login_wx_forget:
			Intent intent = new Intent(this, ActVerifyPhone.class);
			// ActResetPassword checks fromActLoginWxchatBind to decide whether a successful reset
			// returns here instead of to ActLogin.
			intent.putExtra("forgetPassword", true);
			intent.putExtra("fromActLoginWxchatBind", true);
			startActivity(intent);
			break;
		case R.id.btn_custom_title_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	/**
	 * 重置密码后回到此页时，填入手机号和密码并自动登录
	 * */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a reset result carrying both a mobile and a password triggers the automatic login;
		// otherwise the fields are left as they were.
		if(intent.getExtras().getBoolean("isResetPassword")){
			String mobile = intent.getStringExtra("mobile");
			String password = intent.getStringExtra("password");
			if(!F.isEmpty(mobile) && !F.isEmpty(password)){
				et_login_verify_mobile.setText(mobile);
				et_login_verify_pass.setText(password);
				beginPostLoginFromNet();
			}
		}
	}
	
	public void beginPostLoginFromNet() {
		showProgress();
		String method = "login.php";
		Map<String, String> params = new HashMap<String, String>();
		// Values are trimmed before posting, so " 13800 " is sent as "13800", while the emptiness
		// checks above saw the untrimmed text.
		String mobile = et_login_verify_mobile.getText().toString().trim();
		String pass = et_login_verify_pass.getText().toString().trim();
		String platform = "1";
		String isWeixinBind = "1";
		
		params.put("mobile", mobile);
		params.put("password", pass);
		params.put("platform", platform);
		params.put("isWeixinBind", isWeixinBind);
		// The static token fields are read at send time; any that were never set go into the map
		// as null.
		params.put("unionid", ActLoginWxchat.unionid);
		params.put("scope", ActLoginWxchat.scope);
		params.put("expires_in", ActLoginWxchat.expires_in);
		params.put("access_token", ActLoginWxchat.access_token);
		params.put("openid", ActLoginWxchat.openid);
		params.put("refresh_token", ActLoginWxchat.refresh_token);
		
		Request<JSONObject> jsonRequest = new NormalPostRequest("https://api.yarnmarket.example/webservice/".concat(method), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The spinner is stopped before parsing so it closes whatever code comes back, and
				// the server's desc text is shown for failures as well as success.
				stopProgress();
				JsonLogin lj = new JsonLogin(response);
				CustomLog.debug("login.php",response.toString());
				ToastUtil.showText(ActLoginWxchatBind.this, lj.meta.desc);
				if(lj.meta.code == 200){
					bindSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showText(ActLoginWxchatBind.this, error.getMessage());
				stopProgress();
			}
		}, params);
		// Volley starts at a 5000 ms timeout with one retry; with multiplier 1.0 the retry's
		// timeout grows by 5000 × 1.0 to 10000 ms.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(method+"[post]","https://api.yarnmarket.example/webservice/"+method);
		// Only the parameter names are logged, not their values.
		CustomLog.debug(method,params.keySet().toString());
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
	}

	public void bindSuccess() {
		// The button re-reads both fields, opens ActLogin with isRegister set, and finishes this
		// screen so back does not return to it.
		DialogManager.getToastShowDialog(this, "绑定成功", "\"微信\"或\"找纱网账号+密码\"\n都可以登录啦！", "我知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActLoginWxchatBind.this, ActLogin.class);
				intent.putExtra("isRegister", true);
				intent.putExtra("mobile", et_login_verify_mobile.getText().toString().trim());
				intent.putExtra("password", et_login_verify_pass.getText().toString().trim());
				startActivity(intent);
				finish();
			}
		}).show();
	}
}
