/*
 * A span that keeps the link colour but drops the underline. setViewForText lays it over a
 * TextView's whole text only when that text is Spannable, and otherwise does nothing.
 */
package com.valriro.zhaoshawang.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class NoUnderlineSpan extends UnderlineSpan {

	public static void setViewForText(TextView textview) {
		NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
		if (textview.getText() instanceof Spannable) {
			Spannable s = (Spannable) textview.getText();
			// This covers the text as it is now; text set later is not covered.
			s.setSpan(mNoUnderlineSpan, 0, s.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}

}
