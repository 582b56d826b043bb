/*
 * Binds collected goods items for ActMineCollection to list rows. Each row is an
 * ItemSellFetchGoodsList that is reused when a recycled view is offered. getView passes the owning
 * activity, the item and the static isShowCheckbox flag to setCollectFetchGoodsData, which fills
 * the row.
 */
package com.valriro.zhaoshawang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.act.mine.ActMineCollection;
import com.valriro.zhaoshawang.http.json.JsonFetchGoodsList;
import com.valriro.zhaoshawang.widget.ItemSellFetchGoodsList;

import java.util.List;

/**
 * 收藏抓取商品信息适配器
 */
public class AdaCollectFetchGoods extends MAdapter<JsonFetchGoodsList.Data> {

	private LayoutInflater mInflater;
	private ActMineCollection context;
	private ImageLoader imageLoader;
	/**
	 * Static, so it is shared by every instance; rows pick up a change only when they are bound
	 * again, for example after a data-set refresh.
	 */
	public static boolean isShowCheckbox = false;
	
	public AdaCollectFetchGoods(ActMineCollection pContext, List<JsonFetchGoodsList.Data> pList) {
		super(pContext, pList);
		this.context = pContext;
		init();
	}

	public AdaCollectFetchGoods(ActMineCollection pContext, List<JsonFetchGoodsList.Data> pList,
			ImageLoader imageLoader) {
		super(pContext, pList);
		this.context = pContext;
		this.imageLoader = imageLoader;
		init();
	}

	private void init() {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final JsonFetchGoodsList.Data data = get(position);
		if(convertView == null){
			// Only creates a row when none is recycled; a reused row is filled again with this
			// position's data below.
			convertView = new ItemSellFetchGoodsList(getContext());
		}
		((ItemSellFetchGoodsList)convertView).setCollectFetchGoodsData(context,data,isShowCheckbox);
		
		return convertView;
	}

}
