/*
 * Checks a phone number by SMS code in two steps, against one of two endpoints chosen by the
 * forgetPassword extra: type 0 asks for a code and type 1 checks it. The send button starts a
 * 60-second TimeCount that keeps the button disabled with a countdown; failures cancel it. Once a
 * code is accepted, the register path opens ActSetPersonInfo with typeID and mobile. The forget
 * path opens ActResetPassword with the token and user ID kept from earlier replies.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonFindPasswordSms;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.MCountDownTimer;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 注册或找回密码前先通过验证码验证手机号
 *
 */
public class ActVerifyPhone extends BaseActivity{
	@ViewInject(R.id.tv_custom_title_name) private TextView title;
	@ViewInject(R.id.et_login_verify_mobile) private EditText et_login_verify_mobile;
	@ViewInject(R.id.et_login_verify_code)  private EditText et_login_verify_code;
	@ViewInject(R.id.btn_login_verify)  private Button btn_login_verify;
	/**
	 * Created in onCreate with 60 000 ms in total and a tick every 1000 ms.
	 */
	private TimeCount time;

	{ TAG_REQUEST = "ActVerifyPhone"; }
	/**
	 * Passed on unchanged as an int extra to ActSetPersonInfo, which treats a missing role and -1
	 * the same way.
	 */
	private int typeID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_verify_phone);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		ViewUtils.inject(this);

		title.setText("验证手机号");
		time = new TimeCount(1000*60, 1000);
		typeID = getIntent().getIntExtra("typeID", -1);
	}

	public String getUMengNameForAnalyzePage() {
		return "验证手机号";//分析一级页面统计名
	};
	
	@OnClick({R.id.btn_login_verify,
		R.id.btn_login_verify_next,R.id.btn_custom_title_back })
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.btn_login_verify:
			//获取验证时候
			if(F.isEmpty(et_login_verify_mobile.getText().toString())){
				ToastUtil.showText(ActVerifyPhone.this, "手机号不能为空");
			}else{
				//进行验证码时候
				if(time!=null){
					// The timer starts before the request, so the button locks while the code is
					// being requested; the failure handlers cancel it.
					time.start();
					// The same extra picks the endpoint for both buttons, so both steps of one
					// screen always go to the same service.
					if(getIntent().getBooleanExtra("forgetPassword", false)){
						//忘记密码
						beginVerifyForgetFromNet(0);
					}else{
						beginVerifyRegisterFromNet(0);
					}
				}
			}
			break;
		case R.id.btn_login_verify_next:
			// Only checks that both fields are non-empty; whether the code is correct is decided
			// by the server.
			if(F.isEmpty(et_login_verify_mobile.getText().toString())){
				ToastUtil.showText(ActVerifyPhone.this, "手机号不能为空");
			}else if(F.isEmpty(et_login_verify_code.getText().toString())){
				ToastUtil.showText(ActVerifyPhone.this, "验证码不能为空");
			}else{
				if(getIntent().getBooleanExtra("forgetPassword", false)){
					//忘记密码
					beginVerifyForgetFromNet(1);
				}else{
					beginVerifyRegisterFromNet(1);
				}
			}
			break;
		}
	}

	//倒计时发送验证码
	class TimeCount extends MCountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if(btn_login_verify!=null){
				btn_login_verify.setText("发送验证码");
				btn_login_verify.setBackgroundResource(R.drawable.orange_shape_button_bg);
				btn_login_verify.setClickable(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(btn_login_verify!=null){
				btn_login_verify.setClickable(false);
				btn_login_verify.setBackgroundResource(R.drawable.gray_shape_button_bg);
				btn_login_verify.setText(millisUntilFinished / 1000 + "秒后重发");
			}
		}

	}

	/*********************************************** 短信验证 *******************************************************************/
	public void beginVerifyRegisterFromNet(final int type){
		showProgress();

		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat("sms.php")).buildUpon();
		builder.appendQueryParameter("type", type+"");
		builder.appendQueryParameter("mobile", et_login_verify_mobile.getText().toString());
		if(type==1){
			//验证
			builder.appendQueryParameter("valideCode", et_login_verify_code.getText().toString());
		}
		
		CustomLog.debug("sms.php", builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				JsonResult  jsonResult = new JsonResult(response);
				CustomLog.debug("sms.php", response.toString());
				ToastUtil.showText(ActVerifyPhone.this, jsonResult.meta.desc);
				// On code 200 with type 0, the toast is the only result and the countdown keeps
				// running.
				if(jsonResult.meta.code==200){

					if(type==1){//验证成功
						Intent i = new Intent(ActVerifyPhone.this ,ActSetPersonInfo.class);
						i.putExtra("typeID", typeID);
						i.putExtra("mobile", et_login_verify_mobile.getText().toString());
						startActivity(i);
					}

				}else{
					//失败
					if(type==0){
						if(time!=null){
							time.cancelAllTime();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				// The toast sits inside this check, but time is always set after onCreate.
				if(time!=null){
					time.cancelAllTime();
					ToastUtil.showText(ActVerifyPhone.this, error.getMessage());
				}
			}
		});

		// Volley adds timeout times multiplier to the timeout after a failure, so the single retry
		// waits 10 000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1, 1.0f));//第二个参数是最大的重发次数

		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(ActVerifyPhone.this).add(jsonObjRequest);
	}

	/********************************************* 忘记密码 ********************************************************************/

	private String accessToken,userid;
	/**
	 * Same two-step flow as beginVerifyRegisterFromNet, but it calls findPasswordSms.php and
	 * collects the token and user ID.
	 */
	public void beginVerifyForgetFromNet(final int type){
		showProgress();

		Uri.Builder builder = Uri.parse("https://www.yarn-market.example/webservice/".concat("findPasswordSms.php")).buildUpon();
		builder.appendQueryParameter("type", type+"");
		builder.appendQueryParameter("mobile", et_login_verify_mobile.getText().toString());
		if(type==1){
			//验证
			builder.appendQueryParameter("valideCode", et_login_verify_code.getText().toString());
		}
		
		CustomLog.debug("findPasswordSms.php", builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				JsonFindPasswordSms  jsonFindPassword = new JsonFindPasswordSms(response);

				//取出属性
				if(!F.isEmpty(jsonFindPassword.accessToken)){
					accessToken = jsonFindPassword.accessToken;
				}
				if(!F.isEmpty(jsonFindPassword.userID)){
					userid = jsonFindPassword.userID;
				}

				CustomLog.debug("findPasswordSms.php", response.toString());
				ToastUtil.showText(ActVerifyPhone.this, jsonFindPassword.meta.desc);
				if(jsonFindPassword.meta.code==200){

					if(type==1){//验证成功
						Intent i = new Intent(ActVerifyPhone.this ,ActResetPassword.class);
						// Passes on the bind flag this screen received, defaulting to false.
						i.putExtra("fromActLoginWxchatBind", getIntent().getBooleanExtra("fromActLoginWxchatBind", false));
						i.putExtra("accessToken", accessToken);
						i.putExtra("userID", userid);
						i.putExtra("mobile", et_login_verify_mobile.getText().toString());
						startActivity(i);
					}

				}else{
					//失败
					if(type==0){
						if(time!=null){
							time.cancelAllTime();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				if(time!=null){
					time.cancelAllTime();
					ToastUtil.showText(ActVerifyPhone.this, error.getMessage());
				}
			}
		});

		// Same policy as the register check: 5000 ms, then one retry at 10 000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1, 1.0f));//第二个参数是最大的重发次数

		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(ActVerifyPhone.this).add(jsonObjRequest);
	}
}
