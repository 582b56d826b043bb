/*
 * Shows the screen for uploading trade proof. It displays the points-per-turnover rule using the
 * "score" extra that ActMineScoreEarn sends, and otherwise only sets its title and handles back.
 */
package com.valriro.zhaoshawang.act.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;

public class ActMineScoreUpdateDeal extends BaseActivity {

	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@ViewInject(R.id.tv_rule)
	private TextView tv_rule;
	
	
	@ViewInject(R.id.btn_mine_score_1)
	private Button btn_mine_score_1;
	
	{ TAG_REQUEST = "ActMineScoreUpdateDeal"; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_score_update_deal);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		title.setText("上传交易凭证");
		
		// Comes from ActMineScoreEarn, which sends the task-5 value or its default "1".
		String score = getIntent().getStringExtra("score");
		
		// "1" is passed to F.getString as the second argument. A score of "5" reads "200元流水=5积分".
		tv_rule.setText(String.format("200元流水=%s积分",F.getString(score,"1")));
	}
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "上传交易凭证";
	}
	
	@OnClick(R.id.btn_custom_title_back)
	public void mTitleClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		}
	}

}
