/*
 * Works as a pass-through screen with no UI. It opens the category chooser only when the start
 * intent carries goActPublishChoiceCategory set to true, and it always finishes itself.
 */
package com.valriro.zhaoshawang.act.sell;

import android.content.Intent;
import android.os.Bundle;

import com.valriro.zhaoshawang.BaseActivity;

/**
 * 发布报价单: the entry to publishing goods, which starts with choosing the category
 */
public class ActPublishPriceSheet extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("goActPublishChoiceCategory", false)) {
			startActivity(new Intent(this, ActPublishChoiceCategory.class));
		}
		// Without the extra the activity closes at once. With it, the chooser stays above the
		// screen this was started from.
		finish();
	}
	@Override
	public String getUMengNameForAnalyzePage() {
		return "发布报价单";
	}
}
