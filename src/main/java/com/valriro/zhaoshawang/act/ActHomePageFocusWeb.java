/*
 * Web screen with the custom title bar. It shows the page from extra url under the title from
 * extra name, and back closes it. Its WebView comes from the login protocol layout, and a subclass
 * can set both extras before onCreate.
 */
package com.valriro.zhaoshawang.act;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.R;

/**
 * 首页广告: the web page of extra url, titled with extra name
 */
public class ActHomePageFocusWeb extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_protocol);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		((TextView) findViewById(R.id.tv_custom_title_name)).setText(getIntent().getStringExtra("name"));
		((WebView) findViewById(R.id.wv_login_protocol)).loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.btn_custom_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "首页广告";
	}
}
