/*
 * Process-wide setup: registers a handler for push messages and records in myApplicationInBack
 * when the app's whole UI is hidden.
 */
package com.valriro.zhaoshawang;

import android.app.Application;
import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.valriro.zhaoshawang.utils.ExitManager;

public class MyApplication extends Application {
	// set when the app went to the background; BaseActivity refreshes the user info on return
	public static boolean myApplicationInBack;

	@Override
	public void onCreate() {
		super.onCreate();
		// a push message tells of new messages: the message icons show them
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			@Override
			public void handleMessage(Context context, UMessage msg) {
				// The library's own handling runs first, and the two calls after it only add to
				// it.
				super.handleMessage(context, msg);
				F.setMessageUnread(context, true);
				ExitManager.getInstance().filterMessageUnread();
			}
		});
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives when no screen of the app is visible any more; the flag is
		// only set here, never cleared.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			myApplicationInBack = true;
		}
	}
}
