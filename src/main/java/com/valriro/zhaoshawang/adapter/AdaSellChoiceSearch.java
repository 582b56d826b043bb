/*
 * Filters a fixed list of CategoreForSell by a search key and shows the matches. The result list
 * starts empty. setKeyChange rebuilds it from every entry whose isContain accepts the key; if none
 * match, it adds one placeholder with a null id that carries the key as its name. getView shows
 * real matches as vertically centred text and the placeholder as a centred, coloured not-found
 * message that quotes the key.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.bean.CategoreForSell;

import java.util.ArrayList;
import java.util.List;

public class AdaSellChoiceSearch extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoreForSell> mCateKeys;
	private List<CategoreForSell> mCategoreForSell;
	private String key;

	public AdaSellChoiceSearch(Context context,
			List<CategoreForSell> mCategoreForSell) {
		this.inflater = LayoutInflater.from(context);
		this.mCategoreForSell = mCategoreForSell;
		mCateKeys = new ArrayList<CategoreForSell>();
	}

	@Override
	public int getCount() {
		return mCateKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCateKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mCateKeys.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoreForSell cate = mCateKeys.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.widget_textview_sell_choice_child, null);
		}
		// The row view is cast directly, so the layout's root must be the TextView itself.
		TextView tv = (TextView) convertView;
		// A null id marks the placeholder from setKeyChange. For example, the key "abc" with no
		// match shows the message with "abc" in the highlight colour.
		if (cate.id == null) {
			tv.setGravity(Gravity.CENTER);
			tv.setText(Html
					.fromHtml(String
							.format("<font color=\"#666666\">抱歉尚未找到与</font><font color=\"#ff9900\">\"%s\"</font><font color=\"#666666\">相符的品名</font>",
									cate.name)));
		} else {
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(cate.name);
		}
		return convertView;
	}

	public void setKeyChange(String skey) {
		// A null source list or an empty key returns early and keeps the previous results on
		// screen. Clearing the search box therefore does not empty the list.
		if (mCategoreForSell == null || F.isEmpty(skey)) {
			return;
		}
		this.key = skey;
		mCateKeys.clear();
		for (CategoreForSell cate : mCategoreForSell) {
			if (!F.isEmpty(key) && cate.isContain(key)) {
				mCateKeys.add(cate);
			}
		}

		// The placeholder keeps the list non-empty, so the not-found message appears as the only
		// row.
		if (mCateKeys.size() == 0) {
			mCateKeys.add(new CategoreForSell(null, null, null, skey));
		}

		notifyDataSetChanged();
	}

}
