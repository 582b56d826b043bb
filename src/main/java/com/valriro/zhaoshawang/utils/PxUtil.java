/*
 * Static helpers that scale by DisplayMetrics.density.
 */
package com.valriro.zhaoshawang.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp and pixels with the screen's density.
 */
public class PxUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 5px, where dip2pxType truncates 4.5 to 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2pxType(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static int px2dip(Context context, float px) {
		// Rounds the same way: 5px at density 1.5 gives 3dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
