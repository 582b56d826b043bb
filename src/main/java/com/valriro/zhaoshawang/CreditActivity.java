/*
 * Screen built in code: a bar with back, page title and a hidden share button sits above a WebView
 * that loads extra url with script and DOM storage on. The page calls back through PageCalls,
 * whose methods move each call onto the UI thread and pass it to the static creditsListener. A
 * call made while no listener is set is dropped.
 */
package com.valriro.zhaoshawang;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 积分商城: the points-mall page (extra url) under a bar in the colours navColor and titleColor.
 * The page calls back through its script object duiba_app, which hands on to creditsListener.
 */
public class CreditActivity extends Activity {
	/**
	 * Static, so the caller sets it before starting this screen and every instance shares it; each
	 * use checks it for null.
	 */
	public static CreditsListener creditsListener;

	public interface CreditsListener {
		void onShareClick(Activity act, WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);
		void onLoginClick(WebView webView, String currentUrl);
		void onCopyCode(WebView webView, String code);
		void onLocalRefresh(WebView webView, String credits);
	}

	protected WebView mWebView;
	private TextView mTitle, mShare;
	private String[] shareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		// navColor and titleColor must be colour strings that Color.parseColor accepts, such as
		// "#ff9900", or onCreate throws.
		bar.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
		int titleColor = Color.parseColor(getIntent().getStringExtra("titleColor"));
		TextView back = barText("返回", titleColor);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle = barText("", titleColor);
		// Width 0 with weight 1 gives the title all the space between back and share.
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mShare = barText("分享", titleColor);
		// Stays hidden until the page sends shareInfo, so shareInfo is set whenever this button
		// can be clicked.
		mShare.setVisibility(View.GONE);
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (creditsListener != null) {
					creditsListener.onShareClick(CreditActivity.this, mWebView, shareInfo[0], shareInfo[1], shareInfo[2], shareInfo[3]);
				}
			}
		});
		bar.addView(back);
		bar.addView(mTitle);
		bar.addView(mShare);
		root.addView(bar);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.addJavascriptInterface(new PageCalls(), "duiba_app");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar takes the title of each page that finishes loading.
				mTitle.setText(view.getTitle());
			}
		});
		root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	private TextView barText(String text, int color) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setPadding(20, 20, 20, 20);
		return tv;
	}

	/** What the page may call; each call is run on the UI thread. */
	public class PageCalls {
		@JavascriptInterface
		public void shareInfo(final String info) {
			// Script-interface methods run off the UI thread, so view work and listener calls are
			// posted to it.
			runOnUiThread(new Runnable() {
				public void run() {
					// The appended separators guarantee at least four fields: "u|img|t" becomes u,
					// img, t and three empty strings, so a missing subtitle is empty text rather
					// than an index error.
					shareInfo = (info + "|||").split("\\|", -1);
					mShare.setVisibility(View.VISIBLE);
				}
			});
		}

		@JavascriptInterface
		public void login() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (creditsListener != null) {
						creditsListener.onLoginClick(mWebView, mWebView.getUrl());
					}
				}
			});
		}

		@JavascriptInterface
		public void copyCode(final String code) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (creditsListener != null) {
						creditsListener.onCopyCode(mWebView, code);
					}
				}
			});
		}

		@JavascriptInterface
		public void localRefresh(final String credits) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (creditsListener != null) {
						creditsListener.onLocalRefresh(mWebView, credits);
					}
				}
			});
		}
	}
}
