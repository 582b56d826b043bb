/*
 * Shows a full-width popup list under an anchor view, with one string per row; the row whose text
 * equals the adapter's current key is drawn selected and shows its icon. Callers load rows with
 * setCategoryValue and then toggle the popup with show and hide. Tapping a row makes it the key,
 * redraws the list, reports popSelect(position, text) and closes the popup. Closing for any reason
 * then reports popDismiss with the last key recorded from a tap.
 */
package com.valriro.zhaoshawang.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.adapter.MAdapter;
import com.valriro.zhaoshawang.R;

import java.util.List;

public class PopListViewSelect {
	public interface OnPopSelectListener {
		public void popSelect(int type, String key);

		public void popDismiss(String key);
	}

	private PopupWindow popwindow;
	private Context context;
	private View popview;
	private View view;
	private ListView mlist;
	private OnPopSelectListener mOnPopSelectListener;
	/**
	 * Last key recorded from a row tap and passed to popDismiss; stays empty until a tap happens
	 * while a listener is set.
	 */
	private String keyHasSelect = "";

	public PopListViewSelect(Context context, View view) {
		this.context = context;
		this.view = view;
		popview = LayoutInflater.from(this.context).inflate(
				R.layout.pop_listview_select, null);
		mlist = (ListView) popview.findViewById(R.id.lv_pop_listview);
		popwindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets PopupWindow close on outside touches and the back key
		// on older Android releases, together with the outside-touch and focusable flags below.
		popwindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.setFocusable(true);
		// Runs on every dismissal, including taps outside the popup and the hide() that follows a
		// row tap.
		popwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mOnPopSelectListener != null)
					mOnPopSelectListener.popDismiss(keyHasSelect);
			}
		});
	}

	public OnPopSelectListener getOnPopSelectListener() {
		return mOnPopSelectListener;
	}

	public void setOnPopSelectListener(OnPopSelectListener l) {
		this.mOnPopSelectListener = l;
	}

	public void setPopValue(String type) {
	}

	/**
	 * A null list is ignored and keeps the current rows; each non-null call builds a new adapter,
	 * so the highlighted key returns to the adapter's initial literal.
	 */
	public void setCategoryValue(List<String> datas) {
		if (datas != null) {
			mlist.setAdapter(new AdaPopListSelect(context, datas));
		}
	}

	public void setType(int type) {
	}

	public void show() {
		popwindow.showAsDropDown(view);
	}

	public void hide() {
		popwindow.dismiss();
	}

	public boolean isShow() {
		return popwindow.isShowing();
	}

	public class AdaPopListSelect extends MAdapter<String> {
		/**
		 * Text of the row to highlight; it starts as this fixed label, so a row with exactly that
		 * text shows as selected before any tap.
		 */
		String key = "综合排序";

		public AdaPopListSelect(Context context, List<String> attrs) {
			super(context, attrs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String attr = get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_pop_listview_select, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows reuse their holder, so position and text are rewritten on every bind;
			// the click handler reads these fields, not the adapter.
			viewHolder.setData(position, attr);
			viewHolder.tv_item_name.setText(attr);
			// Both branches set the state because a recycled row may still carry the other state
			// from its previous item.
			if (key.equals(attr)) {
				viewHolder.tv_item_name.setSelected(true);
				viewHolder.tv_item_name_icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_item_name.setSelected(false);
				viewHolder.tv_item_name_icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.ll_item_name_all)
			LinearLayout ll_item_name_all;
			@ViewInject(R.id.tv_item_name)
			TextView tv_item_name;
			@ViewInject(R.id.tv_item_name_icon)
			TextView tv_item_name_icon;

			/**
			 * ViewUtils.inject binds this method to the row's outer layout when the row is first
			 * inflated.
			 */
			@OnClick(R.id.ll_item_name_all)
			public void mOnClick(View v) {
				key = hKey;
				notifyDataSetChanged();
				if (mOnPopSelectListener != null) {
					mOnPopSelectListener.popSelect(hposi, hKey);
					// Recorded only when a listener exists, and before hide(), so the popDismiss
					// fired by that hide already gets this key.
					keyHasSelect = hKey;
				}
				hide();
			}

			int hposi;
			String hKey = "";

			void setData(int posi, String key) {
				hposi = posi;
				hKey = key;
			}
		}
	}

}
