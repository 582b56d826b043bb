/*
 * Draws dots from the attached ViewPager's adapter count and tracks the current page. setViewPager
 * makes this view the pager's page-change listener, which replaces any listener set on the pager.
 * Other code listens through this class's setOnPageChangeListener, which receives every event
 * forwarded. A page selection updates mCurrentPage and redraws.
 */
package com.valriro.zhaoshawang.widget.viewflowpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the ViewPager, the current page's dot filled white. It listens to the
 * pager's page changes and passes them on to its own listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 3dp in pixels; at density 2 it is 6px.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setColor(0x88ffffff);
		mPaintFill.setColor(0xffffffff);
	}

	private int getCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** width of all dots: diameter 2r, 2r apart */
	private float dotsWidth(int count) {
		// count dots of width 2r plus count-1 gaps of 2r. For example, 3 dots at r = 6px take (12
		// - 2) × 6 = 60px.
		return count == 0 ? 0 : (count * 4 - 2) * mRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centre of the first dot: the padding plus half the free space plus one radius. Each
		// later dot is 4r further, centre to centre.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth(count)) / 2 + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * mRadius, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The +1 covers the fraction lost when the float size is truncated, so the edge dots
		// aren't clipped.
		int w = (int) (getPaddingLeft() + getPaddingRight() + dotsWidth(getCount()) + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		// Starting from the pager's own current page keeps the filled dot right before any page
		// change arrives.
		mCurrentPage = mViewPager.getCurrentItem();
		// Re-measures for the new dot count and redraws; until a pager is set, getCount is 0 and
		// nothing is drawn.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Storing the position and redrawing here is what moves the filled dot; onPageScrolled
		// only forwards.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
