package com.app.mid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this install, sent as the "mid" parameter: made once and kept in its own preferences
 * file.
 */
public class Mid {

	public static synchronized String getMid(Context context) {
		SharedPreferences pref = context.getSharedPreferences("mid", Context.MODE_PRIVATE);
		String mid = pref.getString("mid", null);
		if (mid == null) {
			mid = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString("mid", mid).commit();
		}
		return mid;
	}
}
