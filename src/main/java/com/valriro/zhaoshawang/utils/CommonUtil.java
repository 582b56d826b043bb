/*
 * Supplies an identifier for the device from the system settings.
 */
package com.valriro.zhaoshawang.utils;

import android.content.Context;
import android.provider.Settings;

import com.valriro.zhaoshawang.F;

import java.util.UUID;

public class CommonUtil {

	/**
	 * The device's ANDROID_ID, or a random id when the device gives none. F keeps the first value
	 * in the settings, so a random id stays the same afterwards.
	 */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (F.isEmpty(id)) {
			// The fallback is a random UUID with its dashes removed, 32 hex characters, generated
			// by this call.
			id = UUID.randomUUID().toString().replace("-", "");
		}
		return id;
	}
}
