/*
 * Drives paging with a self-reposting Runnable on a main-looper Handler. startAutoScroll schedules
 * it, each run advances one page and reposts, and stopAutoScroll removes it. dispatchTouchEvent
 * sees every touch before the pager does, pausing on down and resuming on up or cancel.
 */
package com.valriro.zhaoshawang.widget.viewflowpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval and wraps from the last page to the
 * first. A touch pauses it until release; the touch listener is told false on touch and true
 * on release.
 */
public class AutoScrollViewPager extends ViewPager {

	public interface OnScrollViewTouch {
		void onAutoScrollState(boolean isStart);
	}

	/**
	 * Delay between page moves, in milliseconds. A change takes effect from the next post.
	 */
	private long interval = 1500;
	/** 0 = no special handling at the first/last page (the only mode used) */
	private int slideBorderMode = 0;
	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch stopped a running scroll, so a release restarts only what the touch
	 * paused.
	 */
	private boolean isStopByTouch = false;
	private OnScrollViewTouch mOnScrollViewTouch;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first stops repeated starts from running two chains that would scroll twice per
		// interval.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setOnScrollViewTouch(OnScrollViewTouch onScrollViewTouch) {
		this.mOnScrollViewTouch = onScrollViewTouch;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		// Example: with 4 pages and current page 3, this smooth-scrolls to page 0. Fewer than 2
		// pages does nothing.
		setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_MASK strips the pointer index that multi-touch events carry.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			}
			if (mOnScrollViewTouch != null) {
				// The listener is told on every touch, whether or not auto scroll was running.
				mOnScrollViewTouch.onAutoScrollState(false);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
			if (mOnScrollViewTouch != null) {
				mOnScrollViewTouch.onAutoScrollState(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
