package com.velvoro.stick.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one preferences file: the action mapping (oper0..oper3) and the
 * time of the last background update check (updateTime).
 */
public class SharedPreferencesUtil {

	private static final String PREF_NAME = "stick_config";

	private SharedPreferences mPref;

	private SharedPreferencesUtil(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The system keeps one SharedPreferences per file, so every instance reads and writes the same
	 * values.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	/**
	 * A key never written gives 0.
	 */
	public long getLong(String key) {
		return mPref.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}
}
