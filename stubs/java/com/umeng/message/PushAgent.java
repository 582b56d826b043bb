// Stand-in for Umeng push (com.umeng.message.PushAgent), not served by any registry:
// a service; nothing is registered anywhere (alias removals are only logged), alias calls answer true;
// the message handler is only kept, for a test to deliver messages through it.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.proguard.k;

import org.json.JSONException;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	private UmengMessageHandler messageHandler;

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public void setDisplayNotificationNumber(int number) {
	}

	public void enable() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public boolean addAlias(String alias, String type) throws k.e, JSONException {
		return true;
	}

	public boolean deleteAlias(String alias, String type) throws k.e, JSONException {
		Log.i("PushAgent", "deleteAlias " + alias + " " + type);
		return true;
	}
}
