/*
 * Callback whose a method, when b.isReady accepts the given database, sets b.serverHost to
 * com.dataeye.c.b.m or a fixed default host, then calls b.report with b.reportTask only if
 * b.prepare(db, false) returns true.
 */
package com.dataeye.monitor;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.c.g;

class c implements g {
  final b monitor;

  c(b monitor) {
    this.monitor = monitor;
  }

  @Override
  public void a(Object context, SQLiteDatabase db) {
    if (b.isReady(db)) {
      // Prefer the configured host, fall back to the default collector host
      if (!TextUtils.isEmpty(com.dataeye.c.b.m)) {
        b.serverHost = com.dataeye.c.b.m;
      } else {
        b.serverHost = "s.gdatacube.net";
      }
      if (b.prepare(db, false)) {
        b.report(b.reportTask, db);
      }
    }
  }
}
