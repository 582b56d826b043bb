/*
 * Shows each GoodsAttribute as a single TextView in a grid. With isOther set, key and name are
 * joined with no separator, and the first five positions get their own background from
 * setOtherAttr. Otherwise the pair is rendered as HTML, with a grey key and a dark name separated
 * by ten non-breaking spaces.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.bean.GoodsAttribute;

import java.util.List;

public class AdaGridViewGoodsAttr extends MAdapter<GoodsAttribute> {

	private boolean isOther = false;
	
	public AdaGridViewGoodsAttr(Context context, List<GoodsAttribute> data, boolean isOther) {
		super(context, data);
		this.isOther = isOther;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsAttribute mData = get(position);

		TextView viewHolder;
		
		// The inflated root is itself the TextView, so a recycled view is cast back directly and
		// no holder or tag is needed.
		if (convertView == null) {
			viewHolder = (TextView) getLayoutInflater().inflate(R.layout.widget_textview_goods_attribute, null);
			convertView = viewHolder;
		} else {
			viewHolder = (TextView) convertView;
		}
		
		
		if (isOther) {
			this.setOtherAttr(position, viewHolder);
			viewHolder.setText(String.format("%s%s", mData.key, mData.name));
		} else {
			// &nbsp; is used because HTML rendering collapses a run of ordinary spaces into one.
			String info = "<font color=\"#888888\">%s</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#333333\">%s</font>";
			info = String.format(info, mData.key, mData.name);
			viewHolder.setText(Html.fromHtml(info));
		}
		return convertView;
	}

	/**
	 * Positions 0 to 4 map to five colors; any later position gets no call, so its background is
	 * left as it is.
	 */
	public void setOtherAttr(int pos, TextView tv) {
		switch (pos) {
		case 0:
			tv.setBackgroundResource(R.color.drawable_1_other_attr);
			break;
		case 1:
			tv.setBackgroundResource(R.color.drawable_2_other_attr);
			break;
		case 2:
			tv.setBackgroundResource(R.color.drawable_3_other_attr);
			break;
		case 3:
			tv.setBackgroundResource(R.color.drawable_4_other_attr);
			break;
		case 4:
			tv.setBackgroundResource(R.color.drawable_5_other_attr);
			break;

		default:
			break;
		}
	}
}
