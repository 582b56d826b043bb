/*
 * Shows a bottom-anchored popup holding a WheelView picker with cancel and confirm buttons, and
 * reports the user's choice through OnPopSelectListener. The constructor builds the whole popup
 * once, so callers set items, title, colours and the listener before calling show(). Confirm
 * passes the wheel's current index and item to popSelect and then hides; cancel calls popCancle
 * and hides. Every dismissal, whether from a button, hide() or an outside touch, also calls
 * popDismiss with an empty string.
 */
package com.mdx.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valriro.zhaoshawang.R;

import java.util.List;

public class PopWheelSelect implements View.OnClickListener {
	private Context context;
	private View view;

	private OnPopSelectListener mOnPopSelectListener;

	private PopupWindow popwindow;
	private View popview;

	private TextView tv_pop_wheel_title;
	private TextView tv_pop_wheel_cancle, tv_pop_wheel_sure;

	private RelativeLayout rl_pop_title;
	
	
	private WheelView mWheelView;

	public PopWheelSelect(Context context, View view) {
		this.context = context;
		this.view = view;
		popview = LayoutInflater.from(context).inflate(R.layout.pop_wheel_view, null);

		mWheelView = (WheelView) popview.findViewById(R.id.wv_pop_wheel);
		rl_pop_title = (RelativeLayout) popview.findViewById(R.id.rl_pop_title);
		tv_pop_wheel_cancle = (TextView) popview.findViewById(R.id.tv_pop_wheel_cancle);
		tv_pop_wheel_sure = (TextView) popview.findViewById(R.id.tv_pop_wheel_sure);
		tv_pop_wheel_title = (TextView) popview.findViewById(R.id.tv_pop_wheel_title);
		
	
		tv_pop_wheel_cancle.setOnClickListener(this);
		tv_pop_wheel_sure.setOnClickListener(this);

		popwindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A non-null background drawable is what lets outside touches and the back key dismiss a
		// PopupWindow on older Android versions.
		popwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.setFocusable(true);
		popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
				// The listener may be set after construction or never, so it is checked at
				// dismissal time.
				if (mOnPopSelectListener != null) {
					mOnPopSelectListener.popDismiss("");
				}
			}
		});

		mWheelView.setOffset(2);
		mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("mWheelView", "selectedIndex: " + selectedIndex + ", item: " + item);
			}
		});

	}

	/**
	 * Only the bar colour is parsed here, and Color.parseColor throws IllegalArgumentException for
	 * an unrecognised string; the three wheel colours are stored as raw strings.
	 */
	public void setThemeColor(String popbarColor, String wheelBarColor, String wheelTextColor,String wheelTextSelectedColor) {
		rl_pop_title.setBackgroundColor(Color.parseColor(popbarColor));
		mWheelView.color_selected_bar = wheelBarColor;
		mWheelView.color_text_selected = wheelTextSelectedColor;
		mWheelView.color_text = wheelTextColor;
	}

	public void setTitle(String title) {
		tv_pop_wheel_title.setText(title);
	}

	public OnPopSelectListener getOnPopSelectListener() {
		return mOnPopSelectListener;
	}

	public void setOnPopSelectListener(OnPopSelectListener mListener) {
		this.mOnPopSelectListener = mListener;
	}

	/**
	 * A null list is ignored, so the wheel keeps its previous items.
	 */
	public void setItemValues(List<String> datas) {
		if (datas != null)
			mWheelView.setItems(datas);
	}

	public void setItemValues(List<String> datas, int index) {
		if (datas != null) {
			mWheelView.setItems(datas);
			// Items are set first so that the index refers to the new list.
			mWheelView.setSeletion(index);
		}

	}

	public void setType(int type) {
	}

	public void show() {
		// Hides the soft keyboard through the anchor view's window token so it does not cover the
		// popup.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		popwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void hide() {
		popwindow.dismiss();
	}

	public boolean isShow() {
		return popwindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_pop_wheel_cancle:
			if (mOnPopSelectListener != null) {
				mOnPopSelectListener.popCancle();
			}
			// dismiss() runs the OnDismissListener, so the listener gets popCancle and then
			// popDismiss("").
			hide();
			break;

		case R.id.tv_pop_wheel_sure:
			if (mOnPopSelectListener != null) {
				// This runs before hide(), so popSelect always arrives before popDismiss("").
				mOnPopSelectListener.popSelect(mWheelView.getSeletedIndex(), mWheelView.getSeletedItem());
			}
			hide();
			break;
		default:
			break;
		}
	}

	public interface OnPopSelectListener {

		/*
		 * 选择器消失
		 */
		void popDismiss(String dismissValue);

		/*
		 * 选择取消按钮
		 */
		void popCancle();

		/*
		 * 选择确定按钮
		 */
		void popSelect(int selectedIndex, String selectedItem);
	}
}
