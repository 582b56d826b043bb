/*
 * Reuses the web screen with a fixed title and a page from the app's assets.
 */
package com.valriro.zhaoshawang.act.mine;

import android.os.Bundle;

import com.valriro.zhaoshawang.act.ActHomePageFocusWeb;

/**
 * 积分规则: the rules page from the assets
 */
public class ActMineScoreProtocol extends ActHomePageFocusWeb {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be written before super.onCreate, which reads them.
		getIntent().putExtra("name", "积分规则").putExtra("url", "file:///android_asset/score_protocol.html");
		super.onCreate(savedInstanceState);
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "积分规则";
	}
}
