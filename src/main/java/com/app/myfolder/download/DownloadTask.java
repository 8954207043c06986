/*
 * Wraps one DownloadItem and maps it to the download table through AppDownloadDB.
 * getAllDownloadTasks rebuilds tasks from stored rows whose state is below STATE_INSTALLING,
 * joining each row to its app row for the app details. The instance methods update or delete the
 * row matched by the item's fileUrl.
 */
package com.app.myfolder.download;

import android.database.Cursor;

import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.DownloadItem;
import com.app.myfolder.db.AppDownloadDB;
import com.app.myfolder.db.FolderAppDB;
import com.app.myfolder.db.SqliteDataBase;
import com.app.myfolder.util.DownloadStatus;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class DownloadTask {
	public DownloadItem mDownloadItem;

	public DownloadTask() {
	}

	public static HashMap<String, DownloadTask> getAllDownloadTasks() {
		// LinkedHashMap keeps the id asc order of the query, keyed by download_id.
		HashMap<String, DownloadTask> downloadTasks = new LinkedHashMap<String, DownloadTask>();
		Cursor cursor = null;
		Cursor cursorApp = null;
		try {
			// setTransactionSuccessful is reached only when the download cursor is non-null;
			// endTransaction in finally runs in every case.
			SqliteDataBase.mSQLiteDatabase.beginTransaction();
			String where = "state < ?";
			String[] whereArgs = { String.valueOf(DownloadStatus.STATE_INSTALLING) };
			String orderBy = "id asc ";
			cursor = SqliteDataBase.query("download", null,
					where, whereArgs, orderBy);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String appWhere = "app_id = ?";
					String[] appWhereArgs = { cursor.getString(cursor
							.getColumnIndex("app_id")) };
					cursorApp = SqliteDataBase.query("app", null,
							appWhere, appWhereArgs, null);
					// If getAppBean returns null for this app_id, the download row is skipped.
					AppBean mAppBean = FolderAppDB.getAppBean(cursorApp);
					cursorApp.close();
					cursorApp = null;
					if (mAppBean != null) {
						DownloadTask downloadTask = new DownloadTask();
						DownloadItem item = new DownloadItem();
						item.fillData(mAppBean);
						item.downSize = cursor.getLong(cursor
								.getColumnIndex("dlsize"));
						item.state = cursor.getInt(cursor
								.getColumnIndex("state"));
						// Long math avoids overflow: downSize 5,000,000 of fileSize 20,000,000
						// gives 500,000,000 / 20,000,000 = 25, and a zero fileSize gives 0 instead
						// of dividing by zero.
						item.percent = (int) (item.fileSize == 0 ? 0
								: (100L * item.downSize / item.fileSize));
						item.position = cursor.getInt(cursor
								.getColumnIndex("position"));
						// Ongoing or waiting rows are restored as paused, so no loaded task
						// reports itself as running.
						if (item.state == DownloadStatus.STATE_ONGOING
								|| item.state == DownloadStatus.STATE_WAIT) {
							item.state = DownloadStatus.STATE_PAUSE;
						}
						downloadTask.mDownloadItem = item;
						downloadTasks.put(
								cursor.getString(cursor
										.getColumnIndex("download_id")),
								downloadTask);
					}
				}
				cursor.close();
				cursor = null;
				SqliteDataBase.mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// return whatever was loaded before the failure
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorApp != null) {
				cursorApp.close();
			}
			SqliteDataBase.mSQLiteDatabase.endTransaction();
		}
		return downloadTasks;
	}

	public static void addDownloadTask(DownloadTask downloadTask) {
		AppDownloadDB.add(downloadTask.mDownloadItem);
	}

	/**
	 * The state is set both in memory and in the stored row; downloadSize goes only to the
	 * database.
	 */
	public void updateState(int state, long downloadSize) {
		this.mDownloadItem.state = state;
		AppDownloadDB.updateState(this.mDownloadItem.fileUrl, state,
				downloadSize);
	}

	public void deleteDownloadTask() {
		AppDownloadDB.delete(mDownloadItem.fileUrl);
	}

	public static int count(String where, String[] whereArgs) {
		return AppDownloadDB.count(where, whereArgs);
	}

}
