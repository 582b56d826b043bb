/*
 * Signs the user in with phone and password or through WeChat authorization, then persists the
 * identity the server returns. The login button checks the fields with beforeLoginErr and posts to
 * login.php through beginPostLoginFromNet. The WeChat button starts the UMShareAPI OAuth flow: its
 * result comes back through onActivityResult to umAuthListener, which copies the tokens into
 * ActLoginWxchat's static fields and posts the unionid through beginPostWeixinLoginFromNet. Both
 * responses go to loginResult, which on code 200 saves the session, sends "loginActionBroadcast"
 * and finishes; a 601 on the WeChat path opens ActLoginWxchat for binding.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonLogin;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActLogin extends BaseActivity {
	{ TAG_REQUEST = "ActLogin"; }
	/**
	 * Assigned in onCreate; the WeChat button and onActivityResult depend on it being set there.
	 */
	private UMShareAPI mShareAPI = null;   
	@ViewInject(R.id.et_login_phone)private EditText et_login_phone;//手机
	@ViewInject(R.id.et_login_password)private EditText et_login_password;//密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_login);
		ViewUtils.inject(this);
		mShareAPI = UMShareAPI.get(this);
		// The fields are prefilled from the values the last successful login saved, so a returning
		// user can log in with one tap.
		et_login_phone.setText(new SettingManager(this).getUserName());
		et_login_password.setText(new SettingManager(this).getPassword());
				
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "登录";
	}
	@OnClick({R.id.act_login_back,R.id.btn_login_in,R.id.act_login_forget_pass,
		R.id.act_login_regist,R.id.act_login_wxchat})
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.act_login_back:
			finish();
			break;
		case R.id.btn_login_in://登录
			// beforeLoginErr returns true when a field is empty, so a request is sent only when
			// both fields hold text.
			if(!beforeLoginErr()){
				beginPostLoginFromNet();
			}
			break;
		case R.id.act_login_forget_pass:
			//找回密码
			Intent intent = new Intent(this,ActVerifyPhone.class);
			intent.putExtra("forgetPassword", true);
			startActivity(intent);
			break;
		case R.id.act_login_regist:
			//注册
			startActivity(new Intent(this,ActRoleSelect.class));
			break;
		case R.id.act_login_wxchat://微信快捷登录
			// The authorization result arrives later: onActivityResult forwards it to mShareAPI,
			// which calls umAuthListener.
			mShareAPI.doOauthVerify(ActLogin.this, SHARE_MEDIA.WEIXIN, umAuthListener);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when an existing instance receives a new Intent. A flag from either registration
		// or password reset triggers an automatic login with the credentials passed back.
		if(intent.getBooleanExtra("isRegister", false)||intent.getBooleanExtra("isResetPassword", false)){
			String mobile = intent.getStringExtra("mobile");
			String password = intent.getStringExtra("password");
			// Both values must pass F.isEmpty as non-empty; otherwise the fields keep their old
			// text and no login starts.
			if(!F.isEmpty(mobile)&&!F.isEmpty(password)){
				et_login_phone.setText(mobile);
				et_login_password.setText(password);
				if(!beforeLoginErr()){
					beginPostLoginFromNet();
				}
			}
		}
	}
	/**
	 * 登录前预处理
	 */
	public boolean beforeLoginErr(){
		// Only the first empty field is reported, because the password is checked only when the
		// phone has text.
		boolean isErr = false;
		if(et_login_phone.getText().toString().length()==0){
			isErr = true;
			ToastUtil.showText(this, "手机号不能为空");
		}else if(et_login_password.getText().toString().length()==0){
			isErr = true;
			ToastUtil.showText(this, "密码不能为空");
		}
		return isErr;
	}
	/**
	 *  @param isWeixin:true-微信登录
	 * @param jsonObject
	 * 登录后数据处理
	 */
	public void loginResult(JSONObject jsonObject,boolean isWeixin){
		// isWeixin affects only the 601 branch. The server's desc is shown as a toast whatever the
		// code.
		JsonLogin lj = new JsonLogin(jsonObject);
		CustomLog.debug("login.php", jsonObject.toString());
		ToastUtil.showText(this, lj.meta.desc);
		if(lj.meta.code==200){
			final SettingManager sm = new SettingManager(this);
			// The saved credentials come from the input fields, not from the response, so after a
			// WeChat login they are whatever the fields hold.
			sm.setUserName(et_login_phone.getText().toString());
			sm.setPassword(et_login_password.getText().toString());
			if(!F.isEmpty(lj.userID)){
				sm.setUserID(lj.userID);
				// The user id is kept both in SettingManager and in F's static field, and it is
				// reported to the analytics profile.
				F.mUserID = lj.userID;
				//友盟统计登录
				MobclickAgent.onProfileSignIn(lj.userID);
			}
			if(!F.isEmpty(lj.accessToken)){
				F.mAccessToken = lj.accessToken;
				sm.setAccessToken(lj.accessToken);
			}
			// The home page starts first only when the launching Intent asked for it; in every
			// case this screen then finishes.
			if(getIntent().getBooleanExtra("intent_go_to_main_page", false)){
				F.startActivity(this, new Intent(this,ActHomePage.class));
			}
			//设置推送别名
			F.AddAliasTask(this);
			// The broadcast goes out before finish so that other registered receivers learn of the
			// login.
			Intent intent = new Intent();
			intent.setAction("loginActionBroadcast");
			sendBroadcast(intent);
			finish();
		}else if(lj.meta.code == 601&&isWeixin){
			//微信登录未绑定
			startActivity(new Intent(this,ActLoginWxchat.class));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.debug("auth", "on activity re 2");
		// Without this forwarding, the WeChat authorization result never reaches umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		CustomLog.debug("auth", "on activity re 3");
	}

	/**
	 * 网络请求-登录
	 */
	public void beginPostLoginFromNet(){
		showProgress();
		String url = "login.php";
		// The fields' text is sent as the NormalPostRequest parameters.
		Map<String, String> paramsPost = new HashMap<String, String>();
		paramsPost.put("mobile", et_login_phone.getText().toString());
		paramsPost.put("password", et_login_password.getText().toString());
		Request<JSONObject> jsonRequest = new NormalPostRequest("https://www.service.example/webservice/".concat(url) , new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Progress stops before handling, because loginResult may finish the activity.
					stopProgress();
					loginResult(response,false);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.showText(ActLogin.this, error.getMessage());
					stopProgress();
				}
			}, paramsPost);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(url.concat("[post]"), "https://www.service.example/webservice/".concat(url));
		// Only the mobile is logged; the password stays out of the log.
		CustomLog.debug(url, "mobile=" + paramsPost.get("mobile"));
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
	}
	/**
	 * 微信登录
	 */
	public void beginPostWeixinLoginFromNet(){
		showProgress();
		String url = "weixinlogin.php";
		Map<String, String> paramsPost = new HashMap<String, String>();
		// unionid is set by umAuthListener.onComplete just before this method runs.
		paramsPost.put("unionid", unionid);
		paramsPost.put("platform", "1");
		Request<JSONObject> jsonRequest = new NormalPostRequest("https://www.service.example/webservice/".concat(url) , new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				loginResult(response,true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showText(ActLogin.this, error.getMessage());
				stopProgress();
			}
		}, paramsPost);
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonRequest.setTag(TAG_REQUEST);
		CustomLog.debug(url.concat("[post]"), "https://www.service.example/webservice/".concat(url));
		CustomLog.debug(url, paramsPost.toString());
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
	}
	
	/**
	 * A GET variant that sends the credentials in the query and handles the reply inline. It saves
	 * the user name, password and userID but not the access token, does not set F's fields and
	 * sends no broadcast.
	 */
	public void beginLoginFromNet() {
		showProgress();
		String url = "login.php";
		Uri uri = Uri.parse("https://www.service.example/webservice/".concat(url));
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("mobile", et_login_phone.getText().toString());
		builder.appendQueryParameter("password", et_login_password.getText().toString());
		CustomLog.debug(url, uri.toString());
		JsonObjectRequest jsonObjRequest = new  JsonObjectRequest
				(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {					
							JsonLogin lj = new JsonLogin(response);
							CustomLog.debug("login.php", response.toString());
							ToastUtil.showText(ActLogin.this, lj.meta.desc);
							if(lj.meta.code==200){
								SettingManager sm = new SettingManager(ActLogin.this);
								sm.setUserName(et_login_phone.getText().toString());
								sm.setPassword(et_login_password.getText().toString());
								if(!F.isEmpty(lj.userID)){
									sm.setUserID(lj.userID);
								}
								
								
								if(getIntent().getBooleanExtra("intent_go_to_main_page", false)){
									F.startActivity(ActLogin.this, new Intent(ActLogin.this,ActHomePage.class));
								}
								finish();
							}
							// Runs after the handling here, even when finish was already called.
							stopProgress();
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActLogin.this, error.getMessage());
						}
					});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
 // 当前登陆微信的 unionid
    private String unionid;
    
    
    /**
     * Called by UMShareAPI after onActivityResult forwards the WeChat result.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String,String> data) {
            Toast.makeText(getApplicationContext(), "微信授权成功", Toast.LENGTH_SHORT).show();
            unionid = data.get("unionid");
            // The tokens are copied into ActLoginWxchat's statics so the binding screens can read
            // them; its onDestroy resets them.
            ActLoginWxchat.unionid = data.get("unionid");
            ActLoginWxchat.scope = data.get("scope");
            ActLoginWxchat.expires_in = data.get("expires_in");
            ActLoginWxchat.access_token = data.get("access_token");
            ActLoginWxchat.openid = data.get("openid");
            ActLoginWxchat.refresh_token = data.get("refresh_token");
            beginPostWeixinLoginFromNet();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // An error or a cancel only shows a toast, and no login request is sent.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
}
