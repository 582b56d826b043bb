/*
 * Lists top-level industry categories and tracks one selected category by id and name. The
 * constructor preselects the first entry. Each bind compares the row's id with checked_id,
 * ignoring case, to set the selected state and show or hide the marker image. A tap stores the
 * row's id and name, redraws the list through notifyDataSetChanged so the old selection is
 * unmarked, and hands the row's position and its child list to OnSelectCheckedItemListener.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Data;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Parent;

import java.util.ArrayList;
import java.util.List;

public class AdaSellChoiceParent extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater inflater;
	private List<Data> mDatas;

	private OnSelectCheckedItemListener onSelectCheckedItemListener;

	// 选中项的ID
	public String checked_id = "";
	/**
	 * These fields are public and are overwritten by row taps. The getters return an empty string
	 * whenever F.isEmpty holds for them.
	 */
	public String checked_name = "";

	public AdaSellChoiceParent(Context context, List<Data> datass) {
		this.mcontext = context;
		this.inflater = LayoutInflater.from(mcontext);
		this.mDatas = datass;
		// size() is called here, so the list must be non-null. An empty list leaves both
		// selections empty, so no row is marked until one is tapped.
		if (datass.size() > 0) {
			this.checked_id = datass.get(0).id;
			this.checked_name = datass.get(0).name;
		}
	}

	public void setOnSelectCheckedItemListener(
			OnSelectCheckedItemListener onSelectCheckedItemListener) {
		this.onSelectCheckedItemListener = onSelectCheckedItemListener;
	}

	@Override
	public int getCount() {
		if (mDatas == null) {
			mDatas = new ArrayList<Data>();
		}
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final Data category = mDatas.get(index);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_sell_choice_parent_category, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(index, category);
		return convertView;
	}

	/**
	 * Holds the injected name and marker views plus the position and Data last bound, which
	 * onClick reads.
	 */
	class ViewHolder {
		@ViewInject(R.id.tv_sell_name)
		TextView textView;

		@ViewInject(R.id.vw_sell_line_image)
		ImageView view;

		Data mCategory;
		int mPosi = 0;

		/**
		 * Both branches set every state because holders are reused. For example, with checked_id
		 * "A7", a row whose id is "a7" is marked, and any other row loses the selected state and
		 * the marker.
		 */
		public void setData(int posi, Data category) {
			mPosi = posi;
			mCategory = category;

			if (category.id.equalsIgnoreCase(checked_id)) {
				textView.setSelected(true);
				textView.setText(category.name);
				view.setVisibility(View.VISIBLE);
			} else {
				textView.setText(category.name);
				textView.setSelected(false);
				view.setVisibility(View.GONE);
			}
		}

		@OnClick(R.id.tv_sell_name)
		public void onClick(View view) {
			// mCategory stays null only until the first setData.
			if (mCategory != null) {
				checked_id = mCategory.id;
				checked_name = mCategory.name;
				textView.setSelected(true);
				view.setVisibility(View.VISIBLE);
				// Rebinding every visible row is what unmarks the previously selected one. The
				// listener is told after the redraw is requested.
				notifyDataSetChanged();
				if (onSelectCheckedItemListener != null) {
					onSelectCheckedItemListener.onSelectItem(mPosi,
							mCategory.parents);
				}
			}
		}
	}

	public interface OnSelectCheckedItemListener {
		void onSelectItem(int mPosi, ArrayList<Parent> parents);
	}

	public String getChecked_id() {
		return F.isEmpty(checked_id) ? "" : checked_id;
	}

	public String getChecked_Name() {
		return F.isEmpty(checked_name) ? "" : checked_name;
	}

}
