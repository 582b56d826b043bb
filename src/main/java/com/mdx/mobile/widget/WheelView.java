/*
 * Picker built on a ScrollView: setItems fills a vertical LinearLayout with fixed-height rows,
 * padded by offset blank rows at each end. The view measures itself to exactly offset * 2 + 1
 * rows, so scrolling to index * itemHeight puts item index between the bars drawn in onDraw. After
 * a finger lift, scrollerTask waits for the fling to stop, snaps to the nearest row and reports
 * it.
 */
package com.mdx.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: a column of rows with offset blank rows above and below, showing offset * 2 + 1
 * rows. The row between the two bars is the selected one; after a scroll the column settles on the
 * nearest row.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	public String color_selected_bar = "#ff9900";
	public String color_text_selected = "#333333";
	public String color_text = "#bbbbbb";

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex;
	private int lastScrollY;
	private Paint paint = new Paint();
	private OnWheelViewListener onWheelViewListener;

	/**
	 * Checks every 50 ms until the scroll position stops changing, so the snap happens only after
	 * a fling has come to rest.
	 */
	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			if (lastScrollY != getScrollY()) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			// Nearest row: with itemHeight 120 and scrollY 190, round(1.58) gives 2. With no items
			// the clamp gives 0, and the listener is skipped below.
			int index = Math.round(getScrollY() / (float) itemHeight);
			index = Math.max(0, Math.min(index, items.size() - 1));
			smoothScrollTo(0, index * itemHeight);
			selectedIndex = index;
			refreshItems();
			if (onWheelViewListener != null && !items.isEmpty()) {
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		// Rebuilds the rows so the new padding takes effect, keeping the current items.
		setItems(new ArrayList<String>(items));
	}

	public void setItems(List<String> list) {
		// The list is kept, not copied; later changes to it reach getSeletedItem but not the rows
		// until setItems runs again.
		items = list;
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		for (String item : list) {
			views.addView(createView(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		// Each setItems resets the selection to the first item without calling the listener.
		setSeletion(0);
	}

	public void setSeletion(final int index) {
		selectedIndex = index;
		refreshItems();
		// Posted because before the first layout the content has no height and scrollTo would stop
		// at 0; the colours change right away.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, index * itemHeight);
			}
		});
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	public String getSeletedItem() {
		// With no items this throws IndexOutOfBoundsException.
		return items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setSingleLine(true);
		tv.setText(item);
		return tv;
	}

	private void refreshItems() {
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			// Item i is child i + offset, so with offset 1 and index 0, child 1 gets the selected
			// colour.
			tv.setTextColor(Color.parseColor(i == selectedIndex + offset ? color_text_selected : color_text));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The given height is ignored: 3 rows of 120 px make the view 360 px tall.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollY = getScrollY();
			// The position is recorded before the first check so scrollerTask can tell a moving
			// fling from a stop.
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.parseColor(color_selected_bar));
		paint.setStrokeWidth(2);
		// Canvas coordinates include the scroll, so getScrollY is added to keep the bars fixed on
		// screen, offset rows from the top.
		float top = getScrollY() + offset * itemHeight;
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
	}
}
