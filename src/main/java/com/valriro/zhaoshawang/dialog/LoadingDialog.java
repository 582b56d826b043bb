/*
 * Builds its whole layout in code, styled by R.style.dialog_orderDetail. A vertical, centred
 * LinearLayout with a translucent black background and 20dp padding holds a ProgressBar and a
 * white TextView.
 */
package com.valriro.zhaoshawang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valriro.zhaoshawang.R;

/**
 * Progress dialog: a spinner over a line of text, "加载中..." unless setText changes it.
 */
public class LoadingDialog extends Dialog {

	private TextView tv_loading;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_orderDetail);
		// Must come before setContentView, since a window feature can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);
		layout.addView(new ProgressBar(context));
		tv_loading = new TextView(context);
		tv_loading.setTextColor(Color.WHITE);
		// Half the padding, 10dp, separates the text from the spinner above it.
		tv_loading.setPadding(0, padding / 2, 0, 0);
		tv_loading.setText("加载中...");
		layout.addView(tv_loading);
		setContentView(layout);
	}

	public void setText(String text) {
		tv_loading.setText(text);
	}
}
