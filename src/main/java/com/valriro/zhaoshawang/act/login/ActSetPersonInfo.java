/*
 * Collects the password, nickname, company, role and city for a phone number that an earlier
 * screen already checked, then posts them to register.php. On a reply with code 200 it opens
 * ActLogin with the mobile and password. onCreate starts LocationSvc and registers a one-shot
 * receiver whose broadcast replaces the default city and coordinates; the user can also pick a
 * city through ActCitySelect. Whether a typeID extra arrived decides between plain registration
 * and the bind path, which also sends token fields read from ActLoginWxchat. isInfoErr must pass
 * before beginPostRegisterFromNet, because isInfoErr is what fills nickname, companyName and
 * password.
 */
package com.valriro.zhaoshawang.act.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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
import com.valriro.zhaoshawang.http.json.JsonRegister;
import com.valriro.zhaoshawang.service.LocationSvc;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置个人信息
 */
public class ActSetPersonInfo extends BaseActivity {

	@ViewInject(R.id.tv_custom_title_name) private TextView title;
	@ViewInject(R.id.btn_login_submit) private Button btn_login_submit;
	@ViewInject(R.id.tv_login_address) private TextView tv_login_address;
	@ViewInject(R.id.tv_login_role) private TextView tv_login_role;
	@ViewInject(R.id.et_login_pass_one) private EditText et_login_pass_one;
	@ViewInject(R.id.et_login_pass_two) private EditText et_login_pass_two;
	@ViewInject(R.id.et_login_nickname) private EditText et_login_nickname;
	@ViewInject(R.id.et_login_companyname) private EditText et_login_companyname;

	@ViewInject(R.id.tv_wx_info) private TextView tv_wx_info;
	@ViewInject(R.id.ll_login_wx_role) private LinearLayout ll_login_wx_role;
	@ViewInject(R.id.ll_login_wx_role_line) private View ll_login_wx_role_line;

	/**
	 * String form of the role; "-1" means no role yet, and the role dialog replaces it with "1",
	 * "2" or "3".
	 */
	public String typeID;
	public String mobile;
	/**
	 * Defaults sent when no location broadcast arrives and no city is picked; the receiver and
	 * onActivityResult overwrite them.
	 */
	public String cityID = "114";
	public String cityParentID = "10";
	public String latitude = "31.722715";
	public String longitude = "119.967986";
	/**
	 * Sent unchanged as the platform parameter of every register request.
	 */
	public String platform = "1";
	/**
	 * Set by isInfoErr once both passwords are non-empty and equal, then read by
	 * beginPostRegisterFromNet and processResult.
	 */
	public String nickname, companyName,password;

	{ TAG_REQUEST = "ActSetPersonInfo"; }

	/**
	 * Decided once in onCreate; it changes the title, the submit text, the extra request
	 * parameters and the success handling.
	 */
	private boolean isWeixinRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_setting_person_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);

		title.setText("设置个人信息");
		// getIntExtra falls back to -1 and is then concatenated, so a missing extra gives "-1" and
		// never null; an extra of 2 gives "2".
		typeID = getIntent().getIntExtra("typeID", -1) + "";
		mobile = getIntent().getStringExtra("mobile");

		// Shows the stored city, or the placeholder text until the location broadcast replaces it.
		tv_login_address.setText(F.getString(F.mCity, "定位中"));

		//已带角色为普通注册, 否则为微信登陆的注册绑定
		if(!F.isEmpty(typeID)&&!typeID.equals("-1")){
			isWeixinRegister = false;
			tv_wx_info.setVisibility(View.GONE);
			ll_login_wx_role.setVisibility(View.GONE);
			ll_login_wx_role_line.setVisibility(View.GONE);
		}else{
			// The role views stay visible on this path, so the user must choose a role before
			// isInfoErr lets the request through.
			title.setText("注册绑定");
			btn_login_submit.setText("完成");
			isWeixinRegister = true;
		}
		
		//强制获取定位
		beginLocation();
	}

	public String getUMengNameForAnalyzePage() {
		return "设置个人信息";//分析一级页面统计名
	};
	
	/*********************************************** 定位 *******************************************************************/
	private LocationBroadcastReceiver mLocationBroadcastReceiver;
	/**
	 * Handles one location result: it copies the coordinates and city IDs into the fields the
	 * register request reads, then shows the city name.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("locationValriRoAction")){
				String location = intent.getStringExtra("location");
				CustomLog.debug("location", location);
				// Whichever comes last, this broadcast or a city picked in ActCitySelect, decides
				// the cityID that is sent.
				latitude = intent.getStringExtra("Latitude");
				longitude = intent.getStringExtra("Longitude");
				cityID = intent.getStringExtra("CityID");
				cityParentID = intent.getStringExtra("CityParentID");
				tv_login_address.setText(intent.getStringExtra("CityName"));
				// Unregistering here makes the receiver one-shot, and clearing the field stops
				// onDestroy from unregistering it a second time, which Android rejects with
				// IllegalArgumentException.
				unregisterReceiver(this);
				mLocationBroadcastReceiver = null;
			}
		}
	}
	
	/**
	 * The receiver is registered before LocationSvc starts, so a broadcast sent right away is not
	 * missed.
	 */
	public void beginLocation(){
		mLocationBroadcastReceiver = new LocationBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
    	filter.addAction("locationValriRoAction");
		registerReceiver(mLocationBroadcastReceiver,filter);
		
		Intent intentLocation = new Intent();
		intentLocation.setClass(ActSetPersonInfo.this, LocationSvc.class);
		startService(intentLocation);
	}	
	/***********************************************监听*******************************************************************/

	@OnClick({ R.id.tv_login_role, R.id.tv_login_address,
		R.id.tv_login_server_protocol,
		R.id.btn_login_submit,R.id.btn_custom_title_back })
	@SuppressLint("NewApi")
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.tv_login_role:
			// Dialog index maps to typeID: 0 gives "1", 1 gives "2", 2 gives "3", and the chosen
			// label is shown in tv_login_role.
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("注册身份");
			final String[] roles = {"我是供货商", "我是采购商","我是中间贸易商"};
			builder.setItems(roles,new DialogInterface.OnClickListener() {
				// 添加按钮及点击事件
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						//供货商
						typeID = "1";
						break;
					case 1:
						//采购商
						typeID = "2";
						break;
					case 2:
						//中间贸易商
						typeID = "3";
						break;
					}
					tv_login_role.setText(roles[which]);
				}
			});
			builder.show();
			break;
		case R.id.tv_login_address:
			// The picked city comes back in onActivityResult under
			// Common.RESQUEST_CODE_CITY_SELECT.
			Intent intent1 = new Intent(ActSetPersonInfo.this,ActCitySelect.class);
			startActivityForResult(intent1, Common.RESQUEST_CODE_CITY_SELECT);//选城市
			break;
		case R.id.tv_login_server_protocol:
			startActivity(new Intent(this, ActLoginProtocol.class));
			break;
		// Validation also fills nickname, companyName and password, so it has to run before the
		// post.
		case R.id.btn_login_submit:
			//完成注册
			if(!isInfoErr()){
	      		//提交注册
	      		beginPostRegisterFromNet();
	      	}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		case Common.RESQUEST_CODE_CITY_SELECT:// 获取城市选择
			// A cancel, null data, or an empty id or name leaves everything unchanged; a valid
			// pick updates only cityID and the label, not the coordinates.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					String id = bundle.getString("id");
					String name = bundle.getString("name");
					if (!F.isEmpty(id) && !F.isEmpty(name)) {
						cityID = id;
						tv_login_address.setText(name);
					}
				}
			}
			break;
		}
	}

	/*********************************************** 注册 *******************************************************************/
	/**
	 * 检查填写的信息, 有错误时提示并返回true
	 */
	@ViewInject(R.id.ckb_login_protocol) private CheckBox ckb;
	/**
	 * Returns at the first failure, after showing a toast, in this order: protocol checkbox, both
	 * passwords present, passwords equal, role, mobile, password, nickname, company name.
	 */
	public boolean isInfoErr(){
		if(!ckb.isChecked()){
			ToastUtil.showText(this, "您不同意《找纱网服务条款》？");
			return true;
		}

		String pass_one = et_login_pass_one.getText().toString();
		String pass_two = et_login_pass_two.getText().toString();
		if(F.isEmpty(pass_one)||F.isEmpty(pass_two)){
			ToastUtil.showText(this, "密码不能为空");
			return true;
		}
		if(!pass_one.equals(pass_two)){
			ToastUtil.showText(this, "确认密码不一致");
			return true;
		}
		// Assigned before the remaining checks, so these fields hold the input even when a later
		// check fails.
		nickname = et_login_nickname.getText().toString();
		companyName = et_login_companyname.getText().toString();
		password = pass_one;

		if(F.isEmpty(typeID)||typeID.equals("-1")){
			ToastUtil.showText(this, "角色不能为空");
			return true;
		}else if(F.isEmpty(mobile)){
			ToastUtil.showText(this, "手机号不能为空");
			return true;
		}else if(F.isEmpty(password)){
			ToastUtil.showText(this, "密码不能为空");
			return true;
		}else if(F.isEmpty(nickname)){
			ToastUtil.showText(this, "用户名不能为空");
			return true;
		}else if(F.isEmpty(companyName)){
			ToastUtil.showText(this, "公司名称不能为空");
			return true;
		}

		return false;
	}


	/**
	 * meta.desc is shown as a toast for every reply, but only code 200 goes on. Both paths open
	 * ActLogin with isRegister, mobile and password and then finish; the bind path first waits for
	 * the dialog button.
	 */
	private void processResult(String tag,JSONObject response){
		JsonRegister  jsonRegister = new JsonRegister(response);
		CustomLog.debug(tag, response.toString());
		ToastUtil.showText(this, jsonRegister.meta.desc);
		if(jsonRegister.meta.code==200){
			if(isWeixinRegister){
				DialogManager.getToastShowDialog(this,"绑定成功","\"微信\"或\"找纱网账号+密码\"\n都可以登录啦！","我知道了",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(ActSetPersonInfo.this,ActLogin.class);
							intent.putExtra("isRegister", true);
							intent.putExtra("mobile", mobile);
							intent.putExtra("password", password);
							startActivity(intent);
							finish();
						}
					}).show();
			}else{
				//是注冊的話, 直接登陆
				Intent intent = new Intent(this,ActLogin.class);
				intent.putExtra("isRegister", true);
				intent.putExtra("mobile", mobile);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * Shows progress here; both the success listener and the error listener stop it.
	 */
	public void beginPostRegisterFromNet(){
		showProgress();

		Map<String, String> params = new HashMap<String,String>();
		params.put("typeID", typeID);
		params.put("cityID", cityID);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("platform", platform);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("companyName", companyName);
		
		//如果是微信绑定的话
		if(isWeixinRegister){
			params.put("isWeixinBind", "1");
			params.put("unionid", ActLoginWxchat.unionid);
			params.put("scope", ActLoginWxchat.scope);
			params.put("expires_in", ActLoginWxchat.expires_in);
			params.put("access_token", ActLoginWxchat.access_token);
			params.put("openid", ActLoginWxchat.openid);
			params.put("refresh_token", ActLoginWxchat.refresh_token);
		}

		NormalPostRequest jsonRequest = new NormalPostRequest("https://www.yarn-market.example/webservice/".concat("register.php"),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						processResult("register.php", response);
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only shows a toast; any retry comes from the retry policy, not from this
						// listener.
						ToastUtil.showText(ActSetPersonInfo.this, error.getMessage());
						stopProgress();
					}
				}, params);

		// 5000 ms first timeout, with Volley's default retry count and backoff multiplier.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Tags the request with this screen's TAG_REQUEST in the shared queue.
		jsonRequest.setTag(TAG_REQUEST);

		CustomLog.debug("register.php".concat("[post]"), "https://www.yarn-market.example/webservice/".concat("register.php"));
		//日志中不输出密码和令牌
		Map<String, String> logParams = new HashMap<String,String>(params);
		logParams.remove("password");
		logParams.remove("access_token");
		logParams.remove("refresh_token");
		CustomLog.debug("register.php", logParams.toString());
		SingleRequestQueue.getRequestQueue(this).add(jsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is non-null only while the receiver is still registered.
		if(mLocationBroadcastReceiver!=null)
			unregisterReceiver(mLocationBroadcastReceiver);
	}
	
}
