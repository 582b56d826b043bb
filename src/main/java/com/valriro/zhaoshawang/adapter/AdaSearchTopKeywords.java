/*
 * Shows a grid of search keywords and reports taps to an optional SelectCheckBoxListener. getView
 * inflates item_search_gridview_top once per new cell and keeps its TextView in the cell's tag.
 * Each bind sets the word and a click handler that captures that cell's index and keyword, so a
 * recycled cell reports the item it currently shows.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;

import java.util.ArrayList;
import java.util.List;

public class AdaSearchTopKeywords extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater inflater;
	private List<String> keyWords;

	private SelectCheckBoxListener selectCheckBoxListener;

	public AdaSearchTopKeywords(Context context, List<String> keyWords) {
		this.mcontext = context;
		this.inflater = LayoutInflater.from(mcontext);
		this.keyWords = keyWords;
	}

	public void setSelectCheckBoxListener(
			SelectCheckBoxListener selectCheckBoxListener) {
		this.selectCheckBoxListener = selectCheckBoxListener;
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one, so the grid shows nothing. The list view asks
		// getCount before it asks for any position.
		if (keyWords == null) {
			keyWords = new ArrayList<String>();
		}
		return keyWords.size();
	}

	@Override
	public Object getItem(int position) {
		return keyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final String keyWord = keyWords.get(index);
		TextView textView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_gridview_top,
					null);
			textView = (TextView) convertView
					.findViewById(R.id.item_tv_search_gridview);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		if (!F.isEmpty(keyWord)) {
			textView.setText(keyWord);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so a listener set after binding still
					// receives taps.
					if (selectCheckBoxListener != null) {
						selectCheckBoxListener.onSelectItem(index, keyWord);
					}
				}
			});
		} else {
			// An empty keyword blanks the cell and removes its click handler, so a recycled cell
			// cannot fire with the word of an earlier row.
			textView.setText("");
			textView.setOnClickListener(null);
		}

		return convertView;
	}

	public interface SelectCheckBoxListener {
		void onSelectItem(int position, String keyWord);
	}

}
