/*
 * Shows a role choice in which each role button opens ActVerifyPhone with a typeID extra of 1, 2
 * or 3, and the back button closes the screen.
 */
package com.valriro.zhaoshawang.act.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;

public class ActRoleSelect extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_role_select);
		ViewUtils.inject(this);
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "角色选择";
	}

	@OnClick({ R.id.act_login_back, R.id.act_login_supply, R.id.act_login_buy, R.id.act_login_midtrade})
	public void mOnClick(View view){
		switch (view.getId()) {
		case R.id.act_login_back:
			finish();
			break;
		case R.id.act_login_supply://供应商
			// This screen does not finish when it opens the next one, so backing out of phone
			// verification returns here to pick another role.
			Intent mIntent = new Intent(ActRoleSelect.this, ActVerifyPhone.class);
			mIntent.putExtra("typeID", 1);
			startActivity(mIntent);
			break;
		case R.id.act_login_buy://采购商
			Intent bIntent = new Intent(ActRoleSelect.this, ActVerifyPhone.class);
			bIntent.putExtra("typeID", 2);
			startActivity(bIntent);
			break;
		case R.id.act_login_midtrade://中介
			Intent tIntent = new Intent(ActRoleSelect.this, ActVerifyPhone.class);
			tIntent.putExtra("typeID", 3);
			startActivity(tIntent);
			break;

		default:
			break;
		}
	}
}
