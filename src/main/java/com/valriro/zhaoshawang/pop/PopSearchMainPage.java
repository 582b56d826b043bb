/*
 * Shows a small popup under an anchor view with two choices and reports which one was tapped.
 * ViewUtils.inject wires the click handler to the inflated popup, so a tap on either choice calls
 * the listener with type 1 or 2 and a null value, then closes the popup. The popup closes on
 * outside touches as well.
 */
package com.valriro.zhaoshawang.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.R;

public class PopSearchMainPage {
	public interface PopSelectListener {
		public void onPopSelect(int type, String value);
	}

	private PopupWindow popwindow;
	private Context context;
	private View popview;
	private View view;

	public PopSearchMainPage(Context context, View view) {
		this.context = context;
		this.view = view;
		popview = LayoutInflater.from(this.context).inflate(
				R.layout.pop_search_main_page, null);
		// Binds mOnClick to the two choice views inside popview; it must run on the inflated
		// layout, not on the anchor.
		ViewUtils.inject(this, popview);
		popwindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popwindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.setFocusable(true);
		popwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	private PopSelectListener mListener;

	public PopSelectListener getmListener() {
		return mListener;
	}

	public void setmListener(PopSelectListener mListener) {
		this.mListener = mListener;
	}

	@OnClick({ R.id.tv_search_pop_fetch, R.id.tv_search_pop_buy })
	public void mOnClick(View v) {
		// The value argument is always null here; only the type tells the two choices apart.
		switch (v.getId()) {
		case R.id.tv_search_pop_fetch:
			if (mListener != null)
				mListener.onPopSelect(1, null);
			break;
		case R.id.tv_search_pop_buy:
			if (mListener != null)
				mListener.onPopSelect(2, null);
			break;
		default:
			break;
		}
		// Closes the popup after any click, even when no listener is set.
		hide();
	}

	public void setPopValue(String type) {
	}

	public void setCategoryValue(String[] lists) {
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

}
