/*
 * Keeps the clear icon in step with focus and text. onTextChanged and onFocusChanged both
 * recompute visibility, and setClearIconVisible swaps the right compound drawable while keeping
 * the other three. On release, a tap test decides whether the icon was hit.
 */
package com.valriro.zhaoshawang.widget.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right, shown while it has focus and text; a tap on the icon
 * empties the text. The icon is the layout's drawableRight, or a framework one if none is set.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 is the right-hand drawable; a drawable from the layout keeps its existing
		// bounds.
		Drawable d = getCompoundDrawables()[2];
		if (d == null) {
			d = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = getLineHeight();
			// setCompoundDrawables draws with the drawable's own bounds, so the fallback needs a
			// size. It gets a square as tall as one line of text.
			d.setBounds(0, 0, size, size);
		}
		mClearDrawable = d;
		setClearIconVisible(false);
	}

	public void setClearIconVisible(boolean visible) {
		// also called by TextView's constructor (through onTextChanged) before init()
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearIconVisible(hasFocus() && text.length() > 0);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right drawable is non-null only while the icon shows, so taps do nothing while it is
		// hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area is a strip as wide as the icon, ending at the right padding. The
			// vertical position isn't checked.
			if (event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= right) {
				// setText("") passes through onTextChanged, which hides the icon again. The event
				// still reaches super afterwards.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
