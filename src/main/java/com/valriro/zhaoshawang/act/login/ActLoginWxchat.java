/*
 * Lets a user whose WeChat account is not linked either bind an existing account
 * (ActLoginWxchatBind) or register a new one (ActVerifyPhone with typeID -1). The public static
 * token fields are filled by ActLogin's auth listener before this screen opens, and the screens it
 * starts can read them. onDestroy resets them all to empty strings.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;

/**
 * 微信绑定
 */
public class ActLoginWxchat extends BaseActivity {
	{ TAG_REQUEST = "ActLoginWxchat"; }
	/**
	 * Static, so ActLogin and the later screens share the values without Intent extras; they
	 * outlive this instance until onDestroy resets them.
	 */
	public static String unionid;
	public static String scope;
	public static String expires_in;
	public static String access_token;
	public static String openid;
	public static String refresh_token;
	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.act_login_wx_chat);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.title_custom_valriro);
		ViewUtils.inject(this); 
		title.setText("联合登录");
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "联合登录";
	}
	@OnClick({R.id.btn_custom_title_back,R.id.btn_login_bind,R.id.btn_login_register})
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		case R.id.btn_login_bind:
			Intent intent = new Intent(this,ActLoginWxchatBind.class);
			startActivity(intent);
			break;
		case R.id.btn_login_register:
			intent = new Intent(this,ActVerifyPhone.class);
			// On this registration path ActVerifyPhone receives typeID -1, while ActLogin's
			// forgot-password path sends forgetPassword instead.
			intent.putExtra("typeID", -1);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset when this screen is destroyed; until ActLogin's listener runs again, readers see
		// empty strings rather than the previous tokens.
		unionid = "";
		scope = "";
		expires_in = "";
		access_token = "";
		openid = "";
		refresh_token = "";
	}
}
