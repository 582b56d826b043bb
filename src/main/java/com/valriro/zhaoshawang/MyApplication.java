package com.valriro.zhaoshawang;

import android.app.Application;

public class MyApplication extends Application {
	// set when the app went to the background; BaseActivity refreshes the user info on return
	public static boolean myApplicationInBack;
}
