/*
 * Clips the ImageView's normal drawing to the largest circle centred in the view. The path is
 * rebuilt on every draw, so it follows size changes.
 */
package com.valriro.zhaoshawang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle (round avatar).
 */
public class CircleImageView extends ImageView {

	private final Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		mPath.reset();
		// The radius is half the shorter side, so a 100×60 view shows a circle of radius 30
		// centred at (50, 30).
		mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save/restore confines the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
