package com.valriro.zhaoshawang.act;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;

/**
 * 首页广告: the page an ad links to, titled with its name
 */
public class ActHomePageFocusWeb extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	@ViewInject(R.id.wv_login_protocol)private WebView wv_focus_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_protocol);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText(getIntent().getStringExtra("name"));
		wv_focus_web.loadUrl(getIntent().getStringExtra("url"));
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "首页广告";
	}
	@OnClick({R.id.btn_custom_title_back})
	public void mOnClick(View view){
		finish();
	}
}
