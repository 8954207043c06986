/* Stand-in for the DataEye SDK's monitor callback type, which com/dataeye/monitor/c.java implements. */
package com.dataeye.c;

import android.database.sqlite.SQLiteDatabase;

public interface g {
	void a(Object context, SQLiteDatabase db);
}
