/*
 * Plain mutable holder with public fields. Each constructor fills one kind of tile and leaves the
 * other fields null or false; remark is set only by the two-argument constructor.
 */
package com.valriro.zhaoshawang.http.bean;

import android.net.Uri;

/**
 * One tile of a picture grid: a picture on the server (url), one just taken or picked (uri), or
 * the tile that adds a new picture (isAddView).
 */
public class ImageBean {

	public String url;
	public Uri uri;
	public String remark;
	public boolean isAddView;

	public ImageBean() {
	}

	public ImageBean(String url, String remark) {
		this.url = url;
		this.remark = remark;
	}

	public ImageBean(boolean isAddView) {
		this.isAddView = isAddView;
	}
}
