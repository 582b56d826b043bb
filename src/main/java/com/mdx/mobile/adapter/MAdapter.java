/*
 * Base list adapter that serves rows straight from a caller's List and tells the ListView about
 * edits made through it. add and remove change the list and then call notifyDataSetChanged.
 * Changes made directly on getList() do not notify, so whoever makes them must call
 * notifyDataSetChanged, as PageListView.addData does.
 */
package com.mdx.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the list it is given. The list is kept, not copied, so a subclass holding the
 * same list sees every change; PageListView appends later pages to it through getList.
 */
public abstract class MAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> list;
	private LayoutInflater inflater;

	public MAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}

	public List<T> getList() {
		return list;
	}

	public T get(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids shift when rows are inserted or removed.
		return position;
	}

	public void add(int index, T item) {
		list.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		list.remove(item);
		notifyDataSetChanged();
	}
}
