/*
 * Lazily creates a single Volley RequestQueue that every caller shares.
 */
package com.valriro.zhaoshawang.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the process, built on the application context the first
 * time it is asked for.
 */
public class SingleRequestQueue {

	private static RequestQueue mRequestQueue;

	public static synchronized RequestQueue getRequestQueue(Context context) {
		// synchronized stops two threads from both seeing null and building two queues. The
		// application context keeps no Activity alive for the life of the process.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}
}
