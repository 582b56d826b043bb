/*
 * Binds collected purchase-request items for ActMineCollection to list rows. Each row is an
 * ItemPurchaseHomePage, created only when no recycled view is offered. getView hands the activity,
 * the item and the static isShowCheckbox flag to setCollectFetchWtbData to fill it.
 */
package com.valriro.zhaoshawang.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.act.mine.ActMineCollection;
import com.valriro.zhaoshawang.http.json.JsonFetchWtbList;
import com.valriro.zhaoshawang.widget.ItemPurchaseHomePage;

import java.util.List;

/**
 * 收藏求购信息适配器
 */
public class AdaCollectFetchWtb extends MAdapter<JsonFetchWtbList.Data> {

	private ActMineCollection context;
	private ImageLoader imageLoader;
	/**
	 * Static and shared across instances; rows show a new value only once they are rebound, such
	 * as after notifyDataSetChanged.
	 */
	public static boolean isShowCheckbox = false;
	
	public AdaCollectFetchWtb(ActMineCollection pContext,List<JsonFetchWtbList.Data> pList) {
		super(pContext,pList);
		this.context = pContext;
		init();
	}
	
	public AdaCollectFetchWtb(ActMineCollection pContext, List<JsonFetchWtbList.Data> pList,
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
		
		JsonFetchWtbList.Data data = get(position);
		if(convertView == null){
			convertView = new ItemPurchaseHomePage(getContext());
		}
		((ItemPurchaseHomePage)convertView).setCollectFetchWtbData(context,data,isShowCheckbox);
		return convertView;
	}
}
