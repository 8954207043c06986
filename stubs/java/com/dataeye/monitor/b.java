/* Stand-in for the DataEye SDK's reporter: an analytics service, so it is never ready and sends nothing. */
package com.dataeye.monitor;

import android.database.sqlite.SQLiteDatabase;

class b {
	static String serverHost;
	static Object reportTask;

	static boolean isReady(SQLiteDatabase db) {
		return false;
	}

	static boolean prepare(SQLiteDatabase db, boolean force) {
		return false;
	}

	static void report(Object task, SQLiteDatabase db) {
	}
}
