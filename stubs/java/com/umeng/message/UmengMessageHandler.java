// Stand-in for Umeng push's message handler (com.umeng.message.UmengMessageHandler), not served by any registry:
// the app overrides handleMessage; the stand-in shows no notification, and only a test delivers messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void handleMessage(Context context, UMessage msg) {
	}
}
