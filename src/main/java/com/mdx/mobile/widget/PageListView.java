/*
 * Paging list: start shows the load footer and asks the PageRun for a page, and scrolling to the
 * last row asks for the next page number. The screen answers with addData (rows) or endPage (no
 * more). mLoading blocks a second request while one is outstanding, and mEnd stops requests after
 * endPage until start clears it. Scrolling asks for pages only once an MAdapter is set, so the
 * first page has to come through start.
 */
package com.mdx.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mdx.mobile.adapter.MAdapter;

/**
 * ListView that loads its rows page by page. The screen loads a page in PageRun.run and hands the
 * rows back through addData, or calls endPage when there are no more. When the last row comes into
 * view the next page is asked for, with the load view shown as footer meanwhile.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

	public interface PageRun {
		void run(int page);
	}

	private PageRun mPageRun;
	private View mLoadView;
	/**
	 * Number of the page last asked for; addData uses it to tell the first page from later ones.
	 */
	private int mPage = 1;
	/** A page has been asked for and neither addData nor endPage has answered yet. */
	private boolean mLoading;
	private boolean mEnd;

	public PageListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setLoadData(PageRun pageRun) {
		mPageRun = pageRun;
	}

	public void setLoadView(View view) {
		if (mLoadView != null) {
			removeFooterView(mLoadView);
		}
		mLoadView = view;
	}

	public void start(int page) {
		// The page is set before the call because addData checks mPage, so start(1) makes the next
		// addData replace the adapter.
		mPage = page;
		mEnd = false;
		mLoading = true;
		showLoadView(true);
		if (mPageRun != null) {
			mPageRun.run(page);
		}
	}

	public void reload() {
		start(1);
	}

	/**
	 * The first page, or any page over a placeholder adapter, replaces the adapter; a later page
	 * is appended to the current one.
	 */
	@SuppressWarnings("unchecked")
	public void addData(MAdapter<?> adapter) {
		ListAdapter current = getListAdapter();
		if (mPage <= 1 || !(current instanceof MAdapter)) {
			setAdapter(adapter);
		} else {
			MAdapter<Object> old = (MAdapter<Object>) current;
			// Rows are appended to the old adapter's own list and notified by hand, since editing
			// through getList does not notify; the passed adapter is then dropped. For example, 20
			// shown rows plus a page of 10 give 30 rows in the same adapter.
			old.getList().addAll(adapter.getList());
			old.notifyDataSetChanged();
		}
		// The footer stays after addData; only endPage removes it.
		mLoading = false;
	}

	public void endPage() {
		mEnd = true;
		mLoading = false;
		showLoadView(false);
	}

	/**
	 * The adapter set by the screen, without the footer wrapper.
	 */
	public ListAdapter getListAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private void showLoadView(boolean show) {
		if (mLoadView == null) {
			return;
		}
		if (show) {
			if (getFooterViewsCount() == 0) {
				// Added as not selectable, so the footer row cannot be clicked; the count check
				// keeps it from being added twice.
				addFooterView(mLoadView, null, false);
			}
		} else {
			removeFooterView(mLoadView);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mPageRun == null || mEnd || mLoading || !(getListAdapter() instanceof MAdapter)) {
			return;
		}
		// Fires when the last row, footer included, is on screen: first 25 plus visible 5 reaches
		// total 30. totalItemCount > 0 keeps an empty list from firing.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoading = true;
			mPage++;
			mPageRun.run(mPage);
		}
	}
}
