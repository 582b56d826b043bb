/*
 * Static about-us page with the shared custom title bar; its only action is the title back button,
 * which closes it.
 */
package com.valriro.zhaoshawang.act.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;

/***
 * 关于我们
 */
public class ActMineAboutUs extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_about_us);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);// 自定义Title

		ViewUtils.inject(this);// 注解

		title.setText("关于我们");
	}
	
	public String getUMengNameForAnalyzePage() {
		return "关于我们";
	}

	@OnClick({ R.id.btn_custom_title_back, R.id.btn_copyright,
			R.id.btn_service_announcement })
	public void mOnClick(View v) {
		// Only the back id has a case; the other registered buttons reach default and nothing
		// happens.
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
