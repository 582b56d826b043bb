/*
 * Feeds purchase-request rows to a list. getView reuses the recycled view or builds a new
 * ItemPurchaseHomePage, then hands it the Data at that position through setFetchWtbData. Both
 * constructors pass the list to MAdapter, and the second also keeps the given ImageLoader.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList.Data;
import com.valriro.zhaoshawang.widget.ItemPurchaseHomePage;

import java.util.List;

public class AdaPurchaseList extends MAdapter<Data> {

	private ImageLoader imageLoader;

	public AdaPurchaseList(Context context, List<Data> list) {
		super(context, list);
		init();
	}

	public AdaPurchaseList(Context context, List<Data> datas,
			ImageLoader imageLoader) {
		super(context, datas);
		this.imageLoader = imageLoader;
		init();
	}

	private void init() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Data data = get(position);

		if (convertView == null) {
			convertView = new ItemPurchaseHomePage(getContext());
		}

		((ItemPurchaseHomePage) convertView).setFetchWtbData(data);
		return convertView;
	}

}
