/*
 * Measures its children into rows, then lays them out again with the same fitting rule, so
 * onLayout reproduces the rows onMeasure counted. Margins come from the nested LayoutParams, which
 * the generate/check overrides give every child. GONE children take no space in either pass. Rows
 * stack top to bottom, and each child sits at the top of its row.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when one does not fit.
 * Each row is aligned by the gravity (Gravity.LEFT or Gravity.CENTER_HORIZONTAL).
 */
public class FlowLayout extends ViewGroup {

	private int mGravity = Gravity.LEFT;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGravity(int gravity) {
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child goes into one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// With zero width used, each child measures against the full width, so a single child
			// may be as wide as the layout.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// lineWidth > 0 means a child wider than maxWidth never leaves an empty row; it takes
			// a row of its own. Example: maxWidth 300 and widths 120, 120, 100 give rows of 240
			// and 100.
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		height += lineHeight;

		// EXACTLY takes the given size. Otherwise the width is the widest row plus padding, capped
		// at the offered size for AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		int top = getPaddingTop();
		int start = 0;
		while (start < count) {
			// collect one row: children [start, end)
			int lineWidth = 0, lineHeight = 0, end = start;
			for (; end < count; end++) {
				View child = getChildAt(end);
				if (child.getVisibility() == GONE) {
					continue;
				}
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				// Same test as in onMeasure. The child that breaks the loop starts the next row,
				// because start moves to end.
				if (lineWidth > 0 && lineWidth + cw > maxWidth) {
					break;
				}
				lineWidth += cw;
				lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			int left = getPaddingLeft();
			if ((mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
				// Example: maxWidth 300 and a row of 240 gives an offset of 30. A row wider than
				// maxWidth gets no negative offset.
				left += Math.max(0, (maxWidth - lineWidth) / 2);
			}
			for (int i = start; i < end; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int cl = left + lp.leftMargin;
				int ct = top + lp.topMargin;
				child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			top += lineHeight;
			// The first visible child is always accepted and GONE ones are passed over, so end
			// always moves past start and the loop ends.
			start = end;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Measure and layout cast to this LayoutParams. Rejecting other types makes the framework
		// convert them through generateLayoutParams.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height are taken from the source here.
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
