/*
 * Binds each GoodsAttribute's key and name into the two TextViews of a grid cell, reusing recycled
 * cells through a holder kept in the view tag.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.bean.GoodsAttribute;

import java.util.List;

public class AdaGridViewGoodsAttribute extends MAdapter<GoodsAttribute> {

	public AdaGridViewGoodsAttribute(Context context, List<GoodsAttribute> data) {
		super(context, data);
	}

	/**
	 * Filled once by ViewUtils.inject when a cell is inflated; getView then only rewrites the two
	 * texts.
	 */
	private static class ViewHolder {
		@ViewInject(R.id.item_key)
		TextView key;
		@ViewInject(R.id.item_name)
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsAttribute mData = get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_ada_gridview_goods_attrs, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.key.setText(mData.key);
		viewHolder.name.setText(mData.name);
		return convertView;
	}

	/**
	 * Same mapping as in AdaGridViewGoodsAttr: positions 0 to 4 each set one of five background
	 * colors, and later positions are left untouched.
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
