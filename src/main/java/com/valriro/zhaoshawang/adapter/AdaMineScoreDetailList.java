/*
 * Supplies score-detail rows to a list. Each row is an ItemMineScoreDetail, created only when no
 * recycled view is offered. It is then filled with the Data at that position through setScoreData,
 * so a reused row always shows the item at its current position.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.http.json.JsonInitScoreData.Data;
import com.valriro.zhaoshawang.widget.ItemMineScoreDetail;

import java.util.List;

public class AdaMineScoreDetailList extends MAdapter<Data> {

	private Context mcontext;
	private List<Data> datas;

	public AdaMineScoreDetailList(Context context, List<Data> list) {
		super(context, list);
		this.mcontext = context;
		this.datas = list;
	}

	@Override
	public View getView(int index, View contentview, ViewGroup parent) {
		Data data = get(index);
		if (contentview == null) {
			contentview = new ItemMineScoreDetail(getContext());
		}
		((ItemMineScoreDetail) contentview).setScoreData(data);
		return contentview;
	}
}
