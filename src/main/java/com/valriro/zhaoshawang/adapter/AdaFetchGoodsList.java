/*
 * Binds fetched goods items to ItemSellFetchGoodsList rows, reusing a recycled row when one is
 * offered. Unlike the collection adapter, it passes only the item to setFetchGoodsData, with no
 * owning activity or checkbox flag.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;
import com.valriro.zhaoshawang.widget.ItemSellFetchGoodsList;

import java.util.List;

/**
 * 抓取商品信息适配器
 */
public class AdaFetchGoodsList extends MAdapter<JsonFetchGoodsList.Data> {

	private ImageLoader imageLoader;
	
	public AdaFetchGoodsList(Context pContext, List<JsonFetchGoodsList.Data> pList) {
		super(pContext, pList);
		init();
	}

	public AdaFetchGoodsList(Context pContext, List<JsonFetchGoodsList.Data> pList,
			ImageLoader imageLoader) {
		super(pContext, pList);
		this.imageLoader = imageLoader;
		init();
	}

	private void init() {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final JsonFetchGoodsList.Data data = get(position);
		if(convertView == null){
			// A new row is built only when no recycled view is given; reused rows are refilled
			// below.
			convertView = new ItemSellFetchGoodsList(getContext());
		}
		((ItemSellFetchGoodsList)convertView).setFetchGoodsData(data);
		return convertView;
	}
}
