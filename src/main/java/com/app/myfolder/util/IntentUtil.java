/*
 * Reads typed extras with fallbacks, and starts an activity carrying one Parcelable. The string
 * and int readers accept a null intent, giving null and 1.
 */
package com.app.myfolder.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Extras handed between the folder screens.
 */
public class IntentUtil {

	public static String getExtraStringToActivity(Intent intent, String key) {
		return intent == null ? null : intent.getStringExtra(key);
	}

	/**
	 * A missing extra gives 1.
	 */
	public static int getExtraIntToActivity(Intent intent, String key) {
		return intent == null ? 1 : intent.getIntExtra(key, 1);
	}

	public static Parcelable getExtraParcelableToActivity(Intent intent, String key) {
		// The intent must not be null here; a missing key gives null.
		return intent.getParcelableExtra(key);
	}

	/**
	 * Starts the activity with the extra.
	 */
	public static void putExtraParcelableToActivity(Context context, Class<?> cls, String key, Parcelable value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}
}
