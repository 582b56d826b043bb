/*
 * LinearLayout that forwards changes of its own scroll position to one listener.
 */
package com.valriro.zhaoshawang.widget.pagelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the home page's scroll content; reports its own vertical scroll offset.
 */
public class PullDownView extends LinearLayout {

	public interface PullDownScollListener {
		void onScoll(int scrollY);
	}

	private PullDownScollListener mPullDownScollListener;

	public PullDownView(Context context) {
		super(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPullDownScollListener(PullDownScollListener listener) {
		this.mPullDownScollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mPullDownScollListener != null) {
			// Only the new vertical offset t is passed; the horizontal and old offsets are
			// dropped. The offset changes only when code calls scrollTo or scrollBy on this view.
			mPullDownScollListener.onScoll(t);
		}
	}
}
