/*
 * Holds four action slots in a static array loaded from stored preferences, each taking one of the
 * ACTION_ codes, with defaults of photo, video, reverse and flashlight.
 */
package com.velvoro.stick.utils;

import android.content.Context;

public class LocalUtil {

	public static final int ACTION_PHOTO = 0;
	public static final int ACTION_VIDEO = 1;
	public static final int ACTION_SHOT = 2;
	public static final int ACTION_FLASHLIGHT = 3;
	public static final int ACTION_REVERSE = 4;
	public static final int ACTION_FLASH = 5;
	
	/**
	 * A shared static array that init must fill before any reader uses it.
	 */
	public static int[] oper = new int[4];
	
	public static void init(Context context) {
		oper[0] = SharedPreferencesUtil.getInstance(context).getInt("oper0", ACTION_PHOTO);
		oper[1] = SharedPreferencesUtil.getInstance(context).getInt("oper1", ACTION_VIDEO);
		oper[2] = SharedPreferencesUtil.getInstance(context).getInt("oper2", ACTION_REVERSE);
		oper[3] = SharedPreferencesUtil.getInstance(context).getInt("oper3", ACTION_FLASHLIGHT);
	}
	
	public static void update(Context context, int index, int action){
		// Only the in-memory slot changes and nothing is written back; an index of 4 or more is
		// ignored.
		if (index < 4) oper[index] = action;
	}
}
