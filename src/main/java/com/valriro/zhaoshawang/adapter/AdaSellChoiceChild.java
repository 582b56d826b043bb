/*
 * Lists the child categories (Parent entries) of one industry category, each shown as an
 * ItemSellChoiceChild. On every bind the row receives its entry and the shared
 * OnChildClickListener. This adapter only passes the listener through; the row view decides when
 * to call onChild with a CategoreForSell.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valriro.zhaoshawang.http.bean.CategoreForSell;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Parent;
import com.valriro.zhaoshawang.widget.ItemSellChoiceChild;

import java.util.ArrayList;

public class AdaSellChoiceChild extends BaseAdapter {

	private Context mcontext;
	private ArrayList<Parent> mparents;
	private OnChildClickListener onChildClickListener;

	public AdaSellChoiceChild(Context context, ArrayList<Parent> parents,
			OnChildClickListener onChildClickListener) {
		mcontext = context;
		mparents = parents;
		this.onChildClickListener = onChildClickListener;
	}

	/**
	 * Each row receives the listener in setData, so a new listener reaches visible rows only after
	 * they are bound again, for example through notifyDataSetChanged.
	 */
	public void setOnChildClickListener(
			OnChildClickListener onChildClickListener) {
		this.onChildClickListener = onChildClickListener;
	}

	@Override
	public int getCount() {
		return mparents.size();
	}

	@Override
	public Object getItem(int position) {
		return mparents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each entry's hashCode, so entries that are equal by equals give equal ids.
		return mparents.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Parent data = mparents.get(position);
		if (convertView == null) {
			convertView = new ItemSellChoiceChild(mcontext);
		}
		((ItemSellChoiceChild) convertView).setData(data,
				onChildClickListener);
		return convertView;
	}

	public interface OnChildClickListener {
		public void onChild(CategoreForSell parent);
	}

}
