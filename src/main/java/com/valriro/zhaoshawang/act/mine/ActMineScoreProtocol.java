package com.valriro.zhaoshawang.act.mine;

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
 * 积分规则: shown from the assets, as the terms are
 */
public class ActMineScoreProtocol extends BaseActivity {
	@ViewInject(R.id.tv_custom_title_name)private TextView title;
	@ViewInject(R.id.wv_login_protocol)private WebView wv_score_protocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_login_protocol);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("积分规则");
		wv_score_protocol.loadUrl("file:///android_asset/score_protocol.html");
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "积分规则";
	}
	@OnClick({R.id.btn_custom_title_back})
	public void mOnClick(View view){
		finish();
	}
}
