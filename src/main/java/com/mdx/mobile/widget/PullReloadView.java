/*
 * Pull-to-refresh touch handling: onInterceptTouchEvent takes over a downward drag once it passes
 * the touch slop and no child can scroll up. onTouchEvent then moves every child except the header
 * by half the finger's travel. mPulling marks a drag in progress, and mRefreshing blocks new pulls
 * until refreshComplete. setPull is the one place that moves the children and shows or hides the
 * header.
 */
package com.mdx.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container. Pulling the content down while it is scrolled to its top moves it
 * down over a hint line; letting go past the hint's height calls onRefresh, and the content stays
 * down until refreshComplete.
 */
public class PullReloadView extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView mHeader;
	private boolean mScrollAble = true;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private float mPullY;
	private int mTouchSlop;
	private int mHeaderHeight;

	public PullReloadView(Context context) {
		this(context, null);
	}

	public PullReloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50dp in pixels, e.g. 150 px at density 3; it is also the pull distance needed to
		// refresh.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.GRAY);
		mHeader.setVisibility(View.INVISIBLE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setScrollAble(boolean scrollAble) {
		mScrollAble = scrollAble;
	}

	public void refreshComplete() {
		mRefreshing = false;
		setPull(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mDownY is moved to where the pull begins, so the slop distance is not counted in the
			// pull.
			if (canPull() && ev.getY() - mDownY > mTouchSlop && !canScrollUp(this)) {
				mPulling = true;
				mDownY = ev.getY();
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the children, and its moves then go to
		// onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// ACTION_DOWN is claimed only when a pull is possible; otherwise this view gets no
			// further events of the gesture.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && canPull() && ev.getY() - mDownY > mTouchSlop) {
				mPulling = true;
				mDownY = ev.getY();
			}
			if (mPulling) {
				// Half the drag, never below zero: a 300 px drag moves the content 150 px, which
				// at density 3 just reaches the threshold.
				setPull(Math.max(0, (ev.getY() - mDownY) / 2));
				mHeader.setText(mPullY >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Past the threshold the content settles at exactly the header height and stays
				// there; canPull required a listener when the pull began.
				if (mPullY >= mHeaderHeight) {
					mRefreshing = true;
					setPull(mHeaderHeight);
					mHeader.setText("正在刷新…");
					mOnRefreshListener.onRefresh();
				} else {
					setPull(0);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private boolean canPull() {
		return mScrollAble && !mRefreshing && mOnRefreshListener != null;
	}

	/** Whether some view inside can still scroll towards its top. */
	private boolean canScrollUp(View view) {
		// The container itself is not tested, only its visible descendants, depth first; a list
		// scrolled down anywhere inside stops the pull.
		if (view != this && view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE && canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void setPull(float y) {
		mPullY = y;
		mHeader.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mHeader) {
				// Translation moves the content without a new layout and leaves the header at the
				// top, showing in the gap above.
				getChildAt(i).setTranslationY(y);
			}
		}
	}
}
