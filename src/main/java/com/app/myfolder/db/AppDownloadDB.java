/*
 * Keeps the download queue in the "download" table, with each row keyed by download_id, which
 * holds the item's fileUrl. add inserts a row only when no row with that URL exists yet.
 * updateState rewrites the state and size of a row. query and queryDownloadForWait turn rows back
 * into DownloadItem objects. getAppDownloadedData joins rows in state 4 with app details from
 * FolderAppDB. Most methods are static synchronized, so they serialize with each other on the
 * class lock; getAppDownloadedData and count are not synchronized.
 */
package com.app.myfolder.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.DownloadItem;
import com.app.myfolder.util.DownloadStatus;
import com.app.myfolder.util.Trace;

import java.util.ArrayList;

public class AppDownloadDB {

	/**
	 * 获取下载成功的游戏
	 * 
	 * @return
	 */
	public static ArrayList<AppBean> getAppDownloadedData() {
		ArrayList<String> apps_id = new ArrayList<String>();
		ArrayList<AppBean> mAppLists = new ArrayList<AppBean>();
		String sortOrder = "id asc ";

		// Only rows in state 4 are read, in ascending id order, so the result follows the table's
		// id order.
		String strWhere = "state = 4";
		Cursor cursor = SqliteDataBase.query(
				"download", null, strWhere, null,
				sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				apps_id.add(cursor.getString(cursor
						.getColumnIndex("app_id")));
			}
			cursor.close();
		}
		// Ids whose FolderAppDB lookup returns null are dropped, so the list can be shorter than
		// the number of matching rows.
		if (apps_id.size() > 0) {
			AppBean bean;
			for (String id : apps_id) {

				bean = FolderAppDB.getAppInfoById(id);
				if (bean != null) {
					mAppLists.add(bean);
				}
			}

		}
		return mAppLists;
	}

	/**
	 * 添加下载数据
	 * 
	 * @param item
	 */
	public synchronized static void add(DownloadItem item) {
		Cursor c = null;
		ContentValues value = new ContentValues();

		if (item != null) {
			String strWhere = "download_id = ?";
			// A null fileUrl becomes the string "null" here, and that string is both the lookup
			// key and the value stored.
			String[] whereArgs = { String.valueOf(item.fileUrl) };
			try {
				c = SqliteDataBase.query("download",
						null, strWhere, whereArgs, null);
				// Inserts only when no row has this URL. A duplicate add leaves the existing row,
				// including its state, unchanged.
				if (c == null || c.getCount() <= 0) {
					value.clear();
					value.put("app_id", item.app_id);
					value.put("download_id",
							item.fileUrl);
					value.put("state", item.state);
					value.put("package_name",
							item.package_name);
					value.put("version_code",
							item.versionCode);
					value.put("dlsize", item.downSize);
					value.put("type",
							item.download_type);
					value.put("position",
							item.position);
					// updateTime is set in wall-clock milliseconds, and only on insert.
					value.put("updateTime",
							System.currentTimeMillis());
					SqliteDataBase.insertData(
							"download", value);
				}
			} catch (Exception e) {
				Trace.wtf(e.getCause());
			} finally {
				if (c != null) {
					c.close();
				}
			}

		}

	}

	/**
	 * 查询下载数据
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @param orderby
	 * @return
	 */
	public synchronized static DownloadItem query(String selection,
			String[] selectionArgs, String orderby) {
		// Only the first row of the result is used, so orderby decides which row wins. The method
		// returns null when nothing matches.
		DownloadItem item = null;
		Cursor c = null;
		try {
			c = SqliteDataBase.query("download", null,
					selection, selectionArgs, orderby);
			if (c == null) {
				return null;
			}
			if (!c.moveToNext()) {
				return null;
			}
			// If a column read throws after this point, the catch block swallows it and a partly
			// filled item is returned.
			item = new DownloadItem();
			item.app_id = c.getString(c
					.getColumnIndex("app_id"));
			item.fileUrl = c.getString(c
					.getColumnIndex("download_id"));
			item.downSize = c.getLong(c
					.getColumnIndex("dlsize"));
			item.state = c.getInt(c
					.getColumnIndex("state"));
			item.package_name = c.getString(c
					.getColumnIndex("package_name"));
			item.versionCode = c.getInt(c
					.getColumnIndex("version_code"));
			item.download_type = c.getInt(c
					.getColumnIndex("type"));
			item.position = c
					.getInt(c.getColumnIndex("position"));
		} catch (Exception e) {
			Trace.wtf(e.getCause());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return item;
	}

	public synchronized static void delete(String download_id) {

		if (download_id != null) {
			String whereClause = "download_id = ? ";
			String[] selectionArgs = { String.valueOf(download_id) };
			try {
				SqliteDataBase.delete("download",
						whereClause, selectionArgs);
			} catch (Exception e) {
				Trace.wtf(e.getCause());
			}
		}
	}

	/**
	 * 更新下载列表中的下载状态
	 * 
	 * @param download_id
	 * @param state
	 */
	public synchronized static void updateState(String download_id, int state,
			long downloadSize) {
		ContentValues sContentValues = new ContentValues();
		sContentValues.put("state", state);
		// A size of 0 or less leaves dlsize untouched. For example, updateState(id, 2, 0) changes
		// only the state.
		if (downloadSize > 0) {
			sContentValues.put("dlsize", downloadSize);
		}

		String whereClause = "download_id = ? ";
		String[] selectionArgs = { String.valueOf(download_id) };
		try {
			SqliteDataBase.updateData("download",
					sContentValues, whereClause, selectionArgs);
		} catch (Exception e) {
			Trace.wtf(e.getCause());
		}
	}

	/**
	 * 获取下载队列中，等待下载的游戏
	 * 
	 * @param offset
	 * @return
	 */
	public static synchronized DownloadItem queryDownloadForWait(int offset) {
		DownloadItem item = null;
		Cursor c = null;
		String orderBy = "id asc ";
		String strWhere = "state = ?";
		String[] selectionArgs = { String.valueOf(DownloadStatus.STATE_WAIT) };
		try {
			// The read runs inside a transaction. endTransaction in the finally block always runs,
			// and the transaction commits only if setTransactionSuccessful was reached.
			SqliteDataBase.mSQLiteDatabase.beginTransaction();
			c = SqliteDataBase.query("download", null,
					strWhere, selectionArgs, orderBy);
			if (c == null) {
				return null;
			}
			// The cursor starts before the first row, at -1, so move(offset + 1) lands on the row
			// at index offset. An offset of 0 gives the oldest waiting row, and an offset past the
			// end makes move return false, which yields null.
			if (!c.move(offset + 1)) {
				return null;
			}
			item = new DownloadItem();

			item.app_id = c.getString(c
					.getColumnIndex("app_id"));
			// Besides app_id, only dlsize, state, type and position come from the row. The item is
			// also passed the FolderAppDB bean through fillData.
			AppBean bean = FolderAppDB.getAppInfoById(item.app_id);
			item.fillData(bean);
			item.downSize = c.getLong(c
					.getColumnIndex("dlsize"));
			item.state = c.getInt(c
					.getColumnIndex("state"));

			item.download_type = c.getInt(c
					.getColumnIndex("type"));
			item.position = c
					.getInt(c.getColumnIndex("position"));
			SqliteDataBase.mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Trace.wtf(e.getCause());
			// Unlike query, a failure here returns null rather than a partly built item.
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			SqliteDataBase.mSQLiteDatabase.endTransaction();
		}
		return item;
	}

	/**
	 * 查询下载的数量
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static int count(String selection, String[] selectionArgs) {
		int num = 0;
		Cursor cursor = null;
		// count(*) yields one row with one column, and a null selection counts every row. The
		// count stays 0 if there is no cursor or the query throws.
		String[] projection = { "count(*)" };
		try {
			cursor = SqliteDataBase.query("download",
					projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return num;
	}
}
