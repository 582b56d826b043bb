// Stand-in for Umeng social (com.umeng.socialize.ShareAction), not served by any registry: sharing is
// a service, so share() sends nothing and reports success to the callback; open() shows no board and
// passes the first platform listed to the ShareBoardlistener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private SHARE_MEDIA[] displayList;
	private ShareBoardlistener boardListener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Ignored, as are the title, text and URL below; Umeng attaches them to the share.
	 */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		this.boardListener = listener;
		return this;
	}

	public void share() {
		if (callback != null) {
			callback.onResult(platform);
		}
	}

	public void open() {
		if (boardListener != null) {
			boardListener.onclick(new SnsPlatform(), displayList[0]);
		}
	}
}
