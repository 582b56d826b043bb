/*
 * Has only the attribute constructor, so it can be created by layout inflation but not with new
 * from a bare context.
 */
package com.valriro.zhaoshawang.widget.slidelistview;

import android.content.Context;
import android.util.AttributeSet;

import com.mdx.mobile.widget.PageListView;

/**
 * The collection list: a paging list (PageListView) placed in a layout.
 */
public class SlideListView extends PageListView {

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
