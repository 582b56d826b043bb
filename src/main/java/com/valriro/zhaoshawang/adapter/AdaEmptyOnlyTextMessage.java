/*
 * Adapter with exactly one disabled row. Each getView call builds a grey, centred TextView from
 * the text and the sp size given at construction.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row holding only a centred line of text at the given size in sp.
 */
public class AdaEmptyOnlyTextMessage extends BaseAdapter {

	private Context context;
	private String text;
	private int textSize;

	public AdaEmptyOnlyTextMessage(Context context, String text, int textSize) {
		this.context = context;
		this.text = text;
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return text;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The placeholder row therefore can't be clicked or selected in the list, whatever the
	 * position.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);
		// 30dp of top and bottom padding in pixels; at density 2 this is 60px each.
		int padding = (int) (30 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, padding, 0, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#999999"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setText(text);
		return tv;
	}
}
