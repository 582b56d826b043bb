/*
 * Lays out a list of tag strings as a wrapping flow of horizontal rows inside a vertical
 * container. It measures each tag's text width with the tag view's own text size and padding. A
 * tag goes into the current row while space remains, or else opens a new row with a top margin.
 * Background colours cycle through six by position.
 */
package com.valriro.zhaoshawang.widget;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valriro.zhaoshawang.R;

import java.util.List;

public class LinearLayoutEnterAble {
	/**
	 * Needs the container already measured: with a zero width, maxWidth goes negative and every
	 * tag opens its own row.
	 */
	public void onWindowFocusChanged(Activity act, LinearLayout container, 
			List<String> tags, int itemMargins, int lineMargins) {
		int maxWidth = container.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
		int rowMax = maxWidth;
		LayoutInflater inflater = act.getLayoutInflater();
		Paint paint = new Paint();
		// Inflated only to read the padding and text size that real tags will have.
		TextView tempTextView = (TextView) inflater.inflate(R.layout.widget_textview_goods_attribute, null);
		int padding = tempTextView.getCompoundPaddingLeft() + tempTextView.getCompoundPaddingRight();

		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParam.setMargins(0, 0, itemMargins, 0);
		paint.setTextSize(tempTextView.getTextSize()); // 获取字号

		LinearLayout row = new LinearLayout(act);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The first row has no top margin; only later rows use rowParam.
		container.addView(row);

		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParam.setMargins(0, lineMargins, 0, 0);

		for (int i = 0; i < tags.size(); ++i){
			String tag = tags.get(i);
			float tempValue = paint.measureText(tag) + padding;  // 获取要显示的文字的长度
			// Example with maxWidth 300, itemMargins 10 and widths 120, 120, 90. Rows run
			// 300→170→40; 90 no longer fits, so it opens a new row and leaves 200.
			if (rowMax - tempValue > 0){
				addItemView (inflater, row, itemParam, tag, i);
			} else {
				// Removes the trailing margin of the row being closed. If the first tag is wider
				// than the row, this row stays empty in the container.
				resetTextViewMarginsRight(row);
				row = new LinearLayout(act);
				row.setLayoutParams(rowParam);
				row.setOrientation(LinearLayout.HORIZONTAL);
				rowMax = maxWidth;
				addItemView (inflater, row, itemParam, tag, i);
				container.addView(row);

			}
			// Adding 0.5 before the int cast rounds the remaining width to the nearest pixel for
			// positive values.
			rowMax = (int) ((rowMax - tempValue) + 0.5f) - itemMargins;
		}
		resetTextViewMarginsRight(row);
	}
	private void resetTextViewMarginsRight(ViewGroup viewGroup){
		// getChildAt on an empty row returns null, hence the check.
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);  // 获取最后一个TextView
		if (tempTextView != null){
			tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
			ViewGroup.LayoutParams layoutParams, String text, int posi) {
		TextView tempTextView = (TextView) inflater.inflate(R.layout.widget_textview_goods_attribute, null);
		tempTextView.setText(text);
		
		// Position 7 maps to 1, the second colour; negative positions would hit default and keep
		// the layout's background.
		if(posi >= 6){
			posi=posi%6;
		}
		switch (posi) {
		case 0:
			tempTextView.setBackgroundResource(R.color.drawable_1_other_attr);
			break;
		case 1:
			tempTextView.setBackgroundResource(R.color.drawable_2_other_attr);
			break;
		case 2:
			tempTextView.setBackgroundResource(R.color.drawable_3_other_attr);
			break;
		case 3:
			tempTextView.setBackgroundResource(R.color.drawable_4_other_attr);
			break;
		case 4:
			tempTextView.setBackgroundResource(R.color.drawable_5_other_attr);
			break;
		case 5:
			tempTextView.setBackgroundResource(R.color.drawable_6_other_attr);
			break;

		default:
			break;
		}
		
		viewGroup.addView(tempTextView, layoutParams);
		
	}
}
