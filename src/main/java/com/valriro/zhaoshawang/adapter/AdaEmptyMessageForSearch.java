/*
 * Hands AdaEmptyMessage a fixed text saying that no matching goods source was found.
 */
package com.valriro.zhaoshawang.adapter;

import android.content.Context;

/**
 * The one-row placeholder shown when a goods search finds nothing.
 */
public class AdaEmptyMessageForSearch extends AdaEmptyMessage {

	public AdaEmptyMessageForSearch(Context context) {
		super(context, "抱歉，没有找到相符的货源信息！");
	}
}
