// Stand-in for Umeng social (com.umeng.socialize.UMShareAPI), not served by any registry: sign-in
// through WeChat is a service, so doOauthVerify contacts nobody and reports success at once with
// the entries of OAUTH_DATA (unionid, openid, access_token, ...), which a test fills.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	/** What the platform hands back on sign-in; empty unless a test fills it. */
	public static final Map<String, String> OAUTH_DATA = new HashMap<String, String>();
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		// Answers on the caller's thread with action 0 and a copy, so later changes to OAUTH_DATA
		// don't reach this result.
		listener.onComplete(platform, 0, new HashMap<String, String>(OAUTH_DATA));
	}
}
