/*
 * Keeps one process-wide SQLite connection and wraps the app's table definitions and basic insert,
 * update, delete and query helpers around it. Each nested class holds a table name, its column
 * names and its CREATE statement. DatabaseHelper runs those statements when the file is first
 * created, and drops and rebuilds every table when the stored version differs from DB_VERSION.
 * open must run before any static helper, because all of them go through the static
 * mSQLiteDatabase, which stays null until then and otherwise causes a NullPointerException. query
 * hands its cursor to the caller, while queryIs and isExist close theirs before returning.
 */
package com.app.myfolder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDataBase {
	/**
	 * Prefix for every CREATE statement below; IF NOT EXISTS makes running onCreate again harmless
	 * for tables that are already present.
	 */
	private static final String CMD_CREATE_TABLT = "CREATE TABLE IF NOT EXISTS ";
	/**
	 * Prefix used by onUpgrade; IF EXISTS lets it drop a table that was never created without an
	 * error.
	 */
	private static final String CMD_DROP_TABLT = "DROP TABLE IF EXISTS ";

	/** 数据库的版本号 **/
	private static final int DB_VERSION = 3;

	/** 数据库名称 **/
	public static final String DB_NAME = "com.my.folders.db";

	/**
	 * Ready-made orderBy argument for query and queryIs; it sorts on the AUTOINCREMENT id column,
	 * so rows come back in insertion order.
	 */
	public static final String DB_ASC = "id asc";

	/**
	 * Reverse of DB_ASC, so the newest rows come first.
	 */
	public static final String DB_DESC = "id desc";

	/** SQLite Database **/
	public static SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * Replaced on every call to open, together with mSQLiteDatabase.
	 */
	private static DatabaseHelper mDatabaseHelper = null;

	/** 应用信息表 ***/
	public static class TApp {
		public static final String TABLE_NAME = "app";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_APP_ID = "app_id";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
		public static final String COLUMN_DISPLAY_NAME = "display_name";
		public static final String COLUMN_VERSION_CODE = "version_code";
		public static final String COLUMN_VERSION_NAME = "version_name";
		public static final String COLUMN_DEVELOPER = "developer";
		public static final String COLUMN_ICON = "icon";
		public static final String COLUMN_FILEURL = "file_url";
		public static final String COLUMN_RATING = "rating";
		public static final String COLUMN_SIZE = "size";
		public static final String COLUMN_UPDATE_TIME = "update_time";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_UPDATEINFO = "updateInfo";
		public static final String COLUMN_SCREEN_CUT = "screen_cut";
		public static final String COLUMN_FOOTER = "footer";
		/**
		 * The constant is named MODULE but the stored column is "positioncode"; SQL and
		 * ContentValues use the string value, not the constant name.
		 */
		public static final String COLUMN_APP_MODULE = "positioncode";
		/**
		 * Stored column is "positionapp"; TRecommend reuses the same two column strings.
		 */
		public static final String COLUMN_APP_CATEGORY = "positionapp";
		public static final String COLUMN_APP_ADWORD = "adWord";
		/** 应用信息表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_APP_ID + " TEXT, "
				+ COLUMN_PACKAGE_NAME + " TEXT, "
				+ COLUMN_DISPLAY_NAME + " TEXT, "
				+ COLUMN_VERSION_CODE + " INTEGER, "
				+ COLUMN_VERSION_NAME + " TEXT, "
				+ COLUMN_DEVELOPER + " TEXT, "
				+ COLUMN_ICON + " TEXT, "
				+ COLUMN_FILEURL + " TEXT, "
				+ COLUMN_RATING + " FLOAT, "
				+ COLUMN_SIZE + " INTEGER, "
				+ COLUMN_UPDATE_TIME + " INTEGER, "
				+ COLUMN_DESCRIPTION + " TEXT, "
				+ COLUMN_UPDATEINFO + " TEXT, "
				+ COLUMN_SCREEN_CUT + " TEXT, "
				+ COLUMN_FOOTER + " INTEGER, "
				+ COLUMN_APP_MODULE + " TEXT, "
				+ COLUMN_APP_CATEGORY + " TEXT, "
				+ COLUMN_APP_ADWORD + " TEXT" +
				")";
	}

	/** 应用列表 ***/
	public static class TList {
		public static final String TABLE_NAME = "list";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_CATEGORY_ID = "category_id";
		public static final String COLUMN_ITEM_ID = "item_id";
		public static final String COLUMN_ORDER_INDEX = "order_index";
		public static final String COLUMN_AD_INDICATOR = "ad_indicator";
		/** 列表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_TYPE + " INTEGER, "
				+ COLUMN_CATEGORY_ID + " TEXT, "
				+ COLUMN_ITEM_ID + " TEXT, "
				+ COLUMN_ORDER_INDEX + " INTEGER, "
				+ COLUMN_AD_INDICATOR + " INTEGER" +
				")";
	}

	/** 推荐列表 ***/
	public static class TRecommend {
		public static final String TABLE_NAME = "recommend";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_IMAGE = "image";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_ITEM_ID = "item_id";
		public static final String COLUMN_UPDATE_TIME = "update_time";
		public static final String COLUMN_PRIORITY = "priority";
		/**
		 * Same pairing as in TApp: CATEGORY maps to "positionapp" and MODULE to "positioncode".
		 */
		public static final String COLUMN_APP_CATEGORY = "positionapp";
		public static final String COLUMN_APP_MODULE = "positioncode";
		public static final String COLUMN_CATEGORY_ID = "category_id";
		/** 推荐表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_TITLE + " TEXT, "
				+ COLUMN_DESCRIPTION + " TEXT, "
				+ COLUMN_IMAGE + " TEXT, "
				+ COLUMN_TYPE + " INTEGER, "
				+ COLUMN_ITEM_ID + " TEXT, "
				+ COLUMN_UPDATE_TIME + " INTEGER, "
				+ COLUMN_PRIORITY + " INTEGER, "
				+ COLUMN_APP_MODULE + " TEXT, "
				+ COLUMN_APP_CATEGORY + " TEXT, "
				+ COLUMN_CATEGORY_ID + " TEXT" +
				") ";
	}

	/** 下载表 ***/
	public static class TDownload {
		public static final String TABLE_NAME = "download";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_APP_ID = "app_id";
		public static final String COLUMN_DOWNLOAD_ID = "download_id";
		public static final String COLUMN_STATE = "state";
		public static final String COLUMN_DLSIZE = "dlsize";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
		public static final String COLUMN_VERSION_CODE = "version_code";
		/**
		 * The stored column names here are "type", "position" and the camel-case "updateTime",
		 * unlike "update_time" in the other tables.
		 */
		public static final String COLUMN_DOWNLOAD_TYPE = "type";
		public static final String COLUMN_DOWNLOAD_POS = "position";
		public static final String COLUMN_UPDATE_TIME = "updateTime";
		/** 下载表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_APP_ID + " TEXT, "
				+ COLUMN_DOWNLOAD_ID + " TEXT, "
				+ COLUMN_STATE + " INTEGER, "
				+ COLUMN_DLSIZE + " INTEGER, "
				+ COLUMN_PACKAGE_NAME + " TEXT, "
				+ COLUMN_VERSION_CODE + " INTEGER, "
				+ COLUMN_DOWNLOAD_TYPE + " INTEGER, "
				+ COLUMN_DOWNLOAD_POS + " INTEGER, "
				+ COLUMN_UPDATE_TIME + " INTEGER" +
				")";
	}
	
	/** 分类表 ***/
	public static class TCategory {
		public static final String TABLE_NAME = "category";
		public static final String COLUMN_ID = "id";
		/**
		 * Constant name spelled CATEGROY; the column string is "category_id", and TAppStart uses
		 * the same constant name.
		 */
		public static final String COLUMN_CATEGROY_ID = "category_id";
		public static final String COLUMN_CATEGORY_PARENT_ID = "category_parent_id";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_ICON = "icon";
		public static final String COLUMN_UPDATE_TIME = "update_time";
		public static final String COLUMN_CATEGORY_ENUM = "category_enum";
		/** 分类表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_CATEGROY_ID + " TEXT, "
				+ COLUMN_CATEGORY_PARENT_ID + " TEXT, "
				+ COLUMN_NAME + " TEXT, "
				+ COLUMN_ICON + " TEXT, "
				+ COLUMN_UPDATE_TIME + " INTEGER, "
				+ COLUMN_CATEGORY_ENUM + " TEXT" + 
				") ";
	}
	
	/**
	 * The table is stored as "dc_app", and its event_id column is declared INT rather than
	 * INTEGER.
	 */
	public static class TEVENT {
		public static final String TABLE_NAME = "dc_app";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_EVENT_ID = "event_id";
		public static final String COLUMN_TIME = "time";
		public static final String COLUMN_VALUE = "value";
		/** 事件表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_EVENT_ID + " INT, "
				+ COLUMN_TIME + " TEXT, "
				+ COLUMN_VALUE + " TEXT" + 
				")";
	}
	
	public static class TAppUpdate {
		public static final String TABLE_NAME = "appupdate";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_APP_ID = "app_id";
		public static final String COLUMN_STATE = "state";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
		public static final String COLUMN_OLD_VERSION = "old_version";
		public static final String COLUMN_VERSION_CODE = "version_code";
		public static final String COLUMN_VERSION_NAME = "version_name";
		/** 应用更新表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_APP_ID + " TEXT, "
				+ COLUMN_STATE + " INTEGER, "
				+ COLUMN_PACKAGE_NAME + " TEXT, "
				+ COLUMN_OLD_VERSION + " TEXT, "
				+ COLUMN_VERSION_CODE + " INTEGER, "
				+ COLUMN_VERSION_NAME + " TEXT" +
				")";
	}
	
	public static class TAppStart {
		public static final String TABLE_NAME = "appstart";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_STATE = "state";
		public static final String COLUMN_ORDER_INDEX = "order_index";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
		public static final String COLUMN_CATEGROY_ID = "category_id";
		public static final String COLUMN_APP_NAME = "app_name";
		public static final String COLUMN_NEW_FLAG = "new_flag";
		/** 表的创建语句 */
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_STATE + " INTEGER, "
				+ COLUMN_ORDER_INDEX + " INTEGER, "
				+ COLUMN_PACKAGE_NAME + " TEXT, "
				+ COLUMN_CATEGROY_ID + " TEXT, "
				+ COLUMN_APP_NAME + " TEXT, "
				+ COLUMN_NEW_FLAG + " INTEGER" +
				")";
	}

	public static class TFOLDER {
		public static final String TABLE_NAME = "folderTasks";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_FOLDER_TITLE = "title";
		/**
		 * Despite the constant name, the stored column is "countId"; the table name is
		 * "folderTasks".
		 */
		public static final String COLUMN_FOLDER_ID = "countId";
		public static final String COLUMN_FOLDER_TYPE = "recommendType";
		public static final String COLUMN_FOLDER_CATEGORY = "category";
		public static final String COLUMN_FOLDER_SID = "shortcutId";
		public static final String COLUMN_FOLDER_DISPLAY = "display";
		public static final String COLUMN_FOLDER_VALUE = "value";
		public static final String DB_TABLE_CREATE = CMD_CREATE_TABLT + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_FOLDER_TITLE + " TEXT, "
				+ COLUMN_FOLDER_ID + " TEXT, "
				+ COLUMN_FOLDER_TYPE + " TEXT, "
				+ COLUMN_FOLDER_CATEGORY + " TEXT, "
				+ COLUMN_FOLDER_SID + " INTEGER, "
				+ COLUMN_FOLDER_DISPLAY + " INTEGER, "
				+ COLUMN_FOLDER_VALUE + " TEXT"
				+ ")";
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// A null cursor factory means the default cursors are used; DB_VERSION decides whether
			// onCreate or onUpgrade runs when the file is opened.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// None of these tables declare foreign keys, so the order of the CREATE statements
			// does not matter.
			db.execSQL(TApp.DB_TABLE_CREATE);
			db.execSQL(TList.DB_TABLE_CREATE);
			db.execSQL(TRecommend.DB_TABLE_CREATE);
			db.execSQL(TDownload.DB_TABLE_CREATE);
			db.execSQL(TCategory.DB_TABLE_CREATE);
			db.execSQL(TEVENT.DB_TABLE_CREATE);
			db.execSQL(TAppUpdate.DB_TABLE_CREATE);
			db.execSQL(TAppStart.DB_TABLE_CREATE);
			db.execSQL(TFOLDER.DB_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all data: all nine tables are dropped and onCreate
			// rebuilds them empty. SQLiteOpenHelper calls this only when the stored version is
			// lower than DB_VERSION.
			db.execSQL(CMD_DROP_TABLT + TApp.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TList.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TRecommend.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TCategory.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TDownload.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TAppUpdate.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TEVENT.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TAppStart.TABLE_NAME);
			db.execSQL(CMD_DROP_TABLT + TFOLDER.TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * getWritableDatabase creates or upgrades the file on first use and throws if the database
	 * cannot be opened, so callers should invoke open once before using any helper.
	 */
	public static void open(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		// Closes the shared static connection even though this is an instance method; the static
		// helpers cannot be used again until open is called.
		mSQLiteDatabase.close();
	}

	/**
	 * 插入数据
	 */
	public static long insertData(String tableName, ContentValues values) {
		// Every table has an id column, so passing "id" as the null-column hack lets an empty
		// ContentValues insert a row with id NULL, which AUTOINCREMENT then fills. Returns the new
		// row id, or -1 on failure.
		return mSQLiteDatabase.insert(tableName, TApp.COLUMN_ID, values);
	}

	/**
	 * 插入数据，如果存在替换
	 */
	public static long insertOrReplace(String tableName, ContentValues values) {
		// Uses SQLite INSERT OR REPLACE; the only unique key in these tables is id, so an existing
		// row is replaced only when values carries an id that already exists, and otherwise a new
		// row is added.
		return mSQLiteDatabase.replace(tableName, TApp.COLUMN_ID, values);
	}

	/**
	 * 删除表中的数据
	 */
	public static int delete(String tableName, String where, String[] whereValue) {
		// Returns the number of rows removed; a null where clause removes every row of the table.
		return mSQLiteDatabase.delete(tableName, where, whereValue);
	}

	/**
	 * 删除表中的数据，并重置自增序号
	 */
	public static void deleteAll(String tableName) {
		// The table name is placed directly into the SQL text rather than bound as an argument.
		String sql = "delete from " + tableName;
		mSQLiteDatabase.execSQL(sql);
		// Resets the AUTOINCREMENT counter: after ids 1 to 5 are deleted, seq would still be 5,
		// and setting it to 0 makes the next insert get id 1. If the table never had a row, no
		// sequence row exists and this updates nothing.
		sql = "update sqlite_sequence SET seq = 0 where name = '" + tableName + "'";
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * 删除表中的数据，where 直接拼接在表名之后
	 */
	public static void deleteAll(String tableName, String where) {
		// The where text is appended with no separator, so it must start with a space; for example
		// " where type = 1" gives "delete from list where type = 1". Unlike the one-argument form,
		// this does not reset the sequence.
		String sql = "delete from " + tableName + where;
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * 查询是否存在
	 */
	public static boolean queryIs(String tableName, String[] rowsArray, String where, String[] whereValue, String orderBy)
			throws SQLException {
		Cursor mCursor = null;
		boolean found = false;
		try {
			// A DISTINCT query whose result depends only on the row count, so orderBy has no
			// effect on the answer, and a null rowsArray selects all columns.
			mCursor = mSQLiteDatabase.query(true, tableName, rowsArray, where, whereValue, null, null, orderBy, null);
			int count = mCursor.getCount();

			// Both branches close the cursor once the count is known; the finally block also
			// closes it if query or getCount throws.
			if (count > 0) {
				found = true;
				if (mCursor != null) {
					mCursor.close();
				}
			}
			else {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return found;
	}

	/**
	 * 查询数据
	 */
	public static Cursor query(String tableName, String[] rowsArray, String where, String[] whereValue, String orderBy)
			throws SQLException {
		// The returned cursor stays open and belongs to the caller, who must close it. DISTINCT
		// only merges rows when the selected columns leave out the unique id.
		return mSQLiteDatabase.query(true, tableName, rowsArray, where, whereValue, null, null, orderBy, null);
	}

	/**
	 * 更新数据
	 */
	public static boolean updateData(String tableName, ContentValues data, String where, String[] whereValue) {
		int count = mSQLiteDatabase.update(tableName, data, where, whereValue);
		// Returns true when at least one row changed and false when the where clause matched
		// nothing.
		return count > 0;
	}

	/**
	 * 查询是否存在符合条件的记录
	 */
	public static boolean isExist(String tableName, String[] cols, String selection, String[] selectionArgs)
			throws SQLException {
		boolean exists = false;// 是否存在
		// Same existence test as queryIs, without ordering; the cursor is closed right after the
		// count is read.
		Cursor mCursor = mSQLiteDatabase.query(true, tableName, cols, selection, selectionArgs, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			exists = true;// 存在
		}
		mCursor.close();
		return exists;
	}

	/**
	 * 执行带限制条件的删除语句
	 */
	public static void deleteByLimit(String sql){
		// Runs the caller's statement as given; execSQL returns nothing, so the caller cannot
		// learn how many rows were deleted.
		mSQLiteDatabase.execSQL(sql);
	}
}
