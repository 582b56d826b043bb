/*
 * Builds a horizontal, centred row in code: a small framework spinner followed by grey "正在加载..."
 * text, with 10dp padding all round.
 */
package com.valriro.zhaoshawang.widget.pagelistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading more" footer given to PageListView.setLoadView: a small spinner and a text.
 */
public class FootLoadingShow extends LinearLayout {

	public FootLoadingShow(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 10dp rounded to pixels; the same value later separates the text from the spinner.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
		setPadding(pad, pad, pad, pad);

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress);

		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setTextColor(0xff999999);
		text.setPadding(pad, 0, 0, 0);
		addView(text);
	}
}
