/*
 * Stores ordered, per-category lists of app entries in the "appstart" table. Inserts append to a
 * category: the category's current row count becomes the base order_index, and getAppStartList
 * returns rows sorted by that index. insertAppStart adds a batch in one transaction without a
 * duplicate check, while insertAppBeanStart adds one entry only if that package is not already in
 * the category. The delete methods call SqliteDataBase.mSQLiteDatabase directly and remove rows by
 * package, by category, or by both.
 */
package com.app.myfolder.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.app.myfolder.bean.FolderAppStartBean;

import java.util.ArrayList;
import java.util.List;

public class AppStartDB {


	public static List<FolderAppStartBean> getAppStartList(String categoryID) {

		List<FolderAppStartBean> mFolderApps = new ArrayList<FolderAppStartBean>();

		Cursor cursor = null;
		String strWhere = "category_id = ?";
		// A null categoryID becomes the string "null" in the query.
		String[] whereArgs = { String.valueOf(categoryID) };
		try {
			cursor = SqliteDataBase.query("appstart",
					null, strWhere, whereArgs,
					"order_index");
			// An empty result skips the loop. The cursor is closed and set to null after the loop
			// so the finally block does not close it a second time.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					FolderAppStartBean app = new FolderAppStartBean();
					app.new_flag = cursor.getInt(cursor.getColumnIndex("new_flag"));
					app.order_index = cursor.getInt(cursor.getColumnIndex("order_index"));
					app.package_name = cursor.getString(cursor.getColumnIndex("package_name"));
					app.category_id = cursor.getString(cursor.getColumnIndex("category_id"));
					app.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
					app.state = cursor.getInt(cursor.getColumnIndex("state"));
					
					mFolderApps.add(app);
					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mFolderApps;
	}


	/**
	 * 向执行category表中插入数据
	 * 
	 * @param mFolderApps
	 * @param categoryID
	 */
	public static void insertAppStart(List<FolderAppStartBean> mFolderApps,
			String categoryID) {
		// A null or empty list returns before any query runs.
		if(mFolderApps==null || mFolderApps.size() ==0){
			return ;
		}
		Cursor appCursor = null;
		String strWhere = "category_id = ?";
		String[] whereArgs = { String.valueOf(categoryID) };
		try {
			appCursor = SqliteDataBase.query(
					"appstart", null, strWhere, whereArgs,
					null);
			// Existing rows in the category set the starting order_index, so new rows follow them.
			int appStarCount = appCursor.getCount();

			// All inserts share one transaction. An exception before setTransactionSuccessful
			// rolls back the whole batch when endTransaction runs in the finally block.
			SqliteDataBase.mSQLiteDatabase.beginTransaction();
			ContentValues value = new ContentValues();

			for (int i = 0; i < mFolderApps.size(); i++) {
				if (mFolderApps.get(i).package_name == null) {
					continue;
				}
				value.clear();
				value.put("package_name",
						mFolderApps.get(i).package_name);
				value.put("category_id", categoryID);
				value.put("new_flag",
						mFolderApps.get(i).new_flag);
				// The index is based on the list position i, so skipped entries still use up a
				// slot. With 3 existing rows, the list [a, null-name, b] gives a index 3 and b
				// index 5.
				value.put("order_index",
						appStarCount + i);
				value.put("app_name",
						mFolderApps.get(i).app_name);
				value.put("state",
						mFolderApps.get(i).state);

				SqliteDataBase.insertData("appstart",
						value);

			}
			SqliteDataBase.mSQLiteDatabase.setTransactionSuccessful();
		} finally {
			SqliteDataBase.mSQLiteDatabase.endTransaction();
			if (appCursor != null) {
				appCursor.close();
			}
		}

	}


	/**
	 * 向执行category表中插入一个数据
	 * 
	 * @param mFolderApp
	 * @param categoryID
	 */
	public synchronized static boolean insertAppBeanStart(
			FolderAppStartBean mFolderApp, String categoryID) {

		if (mFolderApp == null) {
			return false;
		}
		if (mFolderApp.package_name == null) {
			return false;
		}
		Cursor appCursor = null;
		String strWhere = "category_id = ?";
		String[] whereArgs = { String.valueOf(categoryID) };
		try {
			appCursor = SqliteDataBase.query(
					"appstart", null, strWhere, whereArgs,
					null);
			// The new entry's order_index equals the current row count, which places it after the
			// existing rows.
			int appStarCount = appCursor.getCount();

			String strWhereCountIdAndpkg = "category_id = ? and package_name = ?";
			String[] whereArgsCountIdAndpkg = { String.valueOf(categoryID),
					mFolderApp.package_name };
			Cursor appIsExist = SqliteDataBase.query(
					"appstart", null,
					strWhereCountIdAndpkg, whereArgsCountIdAndpkg, null);
			int existCount = appIsExist.getCount();
			appIsExist.close();
			// Inserts only when the category and package pair is absent. The method returns true
			// only when a row is inserted, and false for a null bean, a null package name or an
			// existing pair.
			if (existCount <= 0) {
				ContentValues value = new ContentValues();
				value.clear();
				value.put("package_name",
						mFolderApp.package_name);
				value.put("category_id", categoryID);
				value.put("new_flag",
						mFolderApp.new_flag);
				value.put("order_index",
						appStarCount);
				value.put("app_name",
						mFolderApp.app_name);
				value.put("state", mFolderApp.state);
				SqliteDataBase.insertData("appstart",
						value);
				return true;
			}
		} finally {
			if (appCursor != null) {
				appCursor.close();
			}
		}
		return false;
	}



	/**
	 * 删除执行category数据库
	 * 
	 * @param pkgName
	 * @param categoryId
	 */
	public static void deleteDataByPackageNameAndCategoryId(String pkgName,
			String categoryId) {
		try {
			// The argument order must match the placeholders: the package name first, then the
			// category id. Exceptions are printed and not rethrown.
			String[] deleteArray = { pkgName, categoryId };
			String deleteString = "package_name =? and category_id =?";

			SqliteDataBase.mSQLiteDatabase.delete(
					"appstart", deleteString, deleteArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除执行category数据库
	 * 
	 * @param pkgName
	 */
	public static void deleteDataByPackageName(String pkgName) {
		try {
			// Removes the package from every category, not just one.
			String[] deleteArray = { pkgName };

			String deleteString = "package_name =?";

			SqliteDataBase.mSQLiteDatabase.delete(
					"appstart", deleteString, deleteArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除执行category数据库
	 * 
	 * @param categoryId
	 */
	public static void deleteDataByCategoryId(String categoryId) {
		try {
			String[] deleteArray = { categoryId };
			String deleteString = "category_id =?";
			// Removes every entry in the category, leaving the other categories untouched.
			SqliteDataBase.mSQLiteDatabase.delete(
					"appstart", deleteString, deleteArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
