/*
 * Settings screen: shows the stored user name and opens the password, feedback and about screens.
 * Logout asks for confirmation through one dialog created on first use and reused afterwards. On
 * confirm, the dialog removes the push alias for the user ID, signs off the analytics profile and
 * calls F.toLoginOut. onDestroy dismisses the dialog so it does not outlive the screen.
 */
package com.valriro.zhaoshawang.act.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.SettingManager;

import org.json.JSONException;

public class ActMineSetting extends BaseActivity{

	@ViewInject(R.id.tv_bind_phone)
	private TextView tv_bind_phone;
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	/**
	 * Null until the first logout click; afterwards the same instance is shown again on each
	 * click.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("设置");
		
		
		// Reads the user name saved in SettingManager, not a value fetched from the server.
		tv_bind_phone.setText(new SettingManager(this).getUserName());
		
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "设置";
	}
	
	@OnClick({R.id.btn_custom_title_back,R.id.tv_change_password,
		R.id.tv_mine_suggestion,R.id.tv_mine_about_us,R.id.btn_login_out})
	public void mOnClick(View v){
		switch (v.getId()) {
		case R.id.tv_change_password:
			startActivity(new Intent(this,ActChangePassword.class));
			break;
		case R.id.tv_mine_suggestion:
			startActivity(new Intent(this,ActMineFeedBack.class));
			break;
		case R.id.tv_mine_about_us:
			startActivity(new Intent(this,ActMineAboutUs.class));
			break;
		case R.id.btn_login_out:
			// Created lazily, so repeated logout clicks do not build new dialogs or listeners.
			if(mDialog == null){
				mDialog = DialogManager.getToastShowSureDialog(this,"您确定离开织云坊？",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closed first, so the dialog is no longer showing when
								// F.toLoginOut runs.
								DialogManager.dismissDialog(ActMineSetting.this,mDialog);
								//移除别名
								try {
									PushAgent instance = PushAgent.getInstance(ActMineSetting.this);
									instance.deleteAlias(F.getUserID(ActMineSetting.this),"userID");
								} catch (k.e e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Analytics sign-off and F.toLoginOut run whether or not the alias
								// was removed.
								MobclickAgent.onProfileSignOff();
								F.toLoginOut(ActMineSetting.this);
							}
						});
			}
			DialogManager.showDialog(this,mDialog);
			break;
		case R.id.btn_custom_title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, so a dialog still open does not stay attached to a
		// finishing window; mDialog may be null here if logout was never clicked.
		DialogManager.dismissDialog(this,mDialog);
		super.onDestroy();
	}
}
