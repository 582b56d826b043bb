// Stand-in for Umeng social (com.umeng.socialize.bean.SHARE_MEDIA), not served by any registry.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng lists many more, such as SINA.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ
}
