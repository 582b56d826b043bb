// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), not served by any registry:
// a service; it records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onProfileSignIn(String userID) {
	}

	public static void onProfileSignOff() {
	}
}
