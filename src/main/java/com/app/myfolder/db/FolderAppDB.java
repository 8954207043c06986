/*
 * Static helpers move app records and folder task records between bean objects and the "app" and
 * "folderTasks" tables through SqliteDataBase. App reads query by app_id or developer and turn the
 * first matching row into an AppBean with getAppBean. App writes first check whether a matching
 * row exists, then update it or insert a new one from the same column set. Folder tasks are
 * replaced as a whole inside a transaction on SqliteDataBase.mSQLiteDatabase, then read back one
 * at a time by countId or gathered by category into a "#"-joined string. Text values in where
 * clauses are inlined through sqlQuote rather than passed as bind arguments.
 */
package com.app.myfolder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.FolderBean;

import java.util.ArrayList;
import java.util.List;

public class FolderAppDB {
	// 转义单引号后用单引号包裹，用于拼接where条件
	private static String sqlQuote(String value){
		// Doubling each single quote keeps the value inside the SQL string literal, e.g. O'Neil
		// becomes 'O''Neil'. String.valueOf turns a null argument into the text null, so a null
		// value matches rows holding those four letters, not SQL NULL.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	/**
	 * Looks up one app row by app_id and maps it with getAppBean. Returns null when no row matches
	 * or when the query or mapping throws, since the exception is swallowed; the cursor is closed
	 * in finally either way.
	 */
	public static AppBean getAppInfoById(String app_id){
		Cursor cursor = null;
		AppBean appInfo = null;
		try {
			String strWhere = "app_id = "+sqlQuote(app_id);
			cursor = SqliteDataBase.query("app", null, strWhere, null, null);
			appInfo = getAppBean(cursor);
		} catch (Exception e) {
			
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor = null;
			}
		}
		return appInfo;
	}
	/**
	 * Same lookup as getAppInfoById but keyed on the developer column; when several rows share the
	 * developer, only the first row the cursor yields is returned.
	 */
	public static AppBean getAppInfo(String develop){
		Cursor cursor = null;
		AppBean appInfo = null;
		try {
			String strWhere = "developer = "+sqlQuote(develop);
			cursor = SqliteDataBase.query("app", null, strWhere, null, null);
			appInfo = getAppBean(cursor);
		} catch (Exception e) {
			
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor = null;
			}
		}
		return appInfo;
	}
	/**
	 * Maps only the cursor's next row, which for a fresh cursor is the first row, into a new
	 * AppBean, and returns null for a null or exhausted cursor. Columns are located by name, so
	 * column order in the result does not matter.
	 */
	public static AppBean getAppBean(Cursor cursor){
		AppBean app = null;
		if(cursor!=null&&cursor.moveToNext()){
		    cursor.getColumnIndex("id");
            int app_id_index = cursor.getColumnIndex("app_id");
            int package_name_index = cursor.getColumnIndex("package_name");
            int display_name_index = cursor.getColumnIndex("display_name");
            int version_code_index = cursor.getColumnIndex("version_code");
            int version_name_index = cursor.getColumnIndex("version_name");
            int developer_index = cursor.getColumnIndex("developer");
            int icon_index = cursor.getColumnIndex("icon");
            int file_url_index = cursor.getColumnIndex("file_url");
            int rating_index = cursor.getColumnIndex("rating");
            int size_index = cursor.getColumnIndex("size");
            int update_time_index = cursor.getColumnIndex("update_time");
            int description_index = cursor.getColumnIndex("description");
            int updateinfo_index = cursor.getColumnIndex("updateInfo");
            int screen_cut_index = cursor.getColumnIndex("screen_cut");
            //菜单用到的字段
            int footer_index = cursor.getColumnIndex("footer");
            // category_index holds the positionapp column and module_index the positioncode
            // column; each is assigned below to the bean field named after its column.
            int category_index = cursor.getColumnIndex("positionapp");
            int module_index = cursor.getColumnIndex("positioncode");
            int adword_index = cursor.getColumnIndex("adWord");
			app = new AppBean();
			app.app_id = cursor.getString(app_id_index);
			app.package_name = cursor.getString(package_name_index);
			// display_name feeds app_name and rating feeds grade; updateApp writes the same pairs
			// back.
			app.app_name = cursor.getString(display_name_index);
			app.versionCode = cursor.getInt(version_code_index);
			app.versionName = cursor.getString(version_name_index);
			app.developer = cursor.getString(developer_index);
			app.iconUrl = cursor.getString(icon_index);
			app.fileUrl = cursor.getString(file_url_index);
			app.grade = cursor.getFloat(rating_index);
			app.fileSize = cursor.getInt(size_index);
			app.update_time = cursor.getInt(update_time_index);
			app.description = cursor.getString(description_index);
			app.updateInfo = cursor.getString(updateinfo_index);
			app.screen_cut = cursor.getString(screen_cut_index);
			app.footer = cursor.getInt(footer_index);
			app.positioncode = cursor.getString(module_index);
			app.positionapp = cursor.getString(category_index);
			app.app_adWord = cursor.getString(adword_index);
			// The cursor is closed here only when a row was read; the two lookups above still
			// close it in their finally blocks.
			cursor.close();
		}
		return app;
	}
	
	/**
	 * Upsert keyed by app_id: a query checks whether any row already has that id, then every
	 * column is rewritten from the bean, or a new row is inserted. A null app does nothing.
	 * Exceptions are not caught here and reach the caller, with the cursor closed in finally.
	 */
	public static void updateApp(AppBean app,boolean isAndUpdate_time){
	    Cursor cursor = null;
        ContentValues contentValues = new ContentValues();
        if(app != null){
            String strWhere = "app_id = "+sqlQuote(app.app_id);
            try{
                cursor = SqliteDataBase.query("app", null, strWhere, null, null);
                // The value set is built before the branch so the update and insert paths write
                // identical columns.
                contentValues.clear();
                contentValues.put("app_id", app.app_id);
                contentValues.put("package_name", app.package_name);
                contentValues.put("display_name", app.app_name);
                contentValues.put("version_code", app.versionCode);
                contentValues.put("version_name", app.versionName);
                contentValues.put("developer", app.developer);
                contentValues.put("icon", app.iconUrl);
                contentValues.put("file_url", app.fileUrl);
                contentValues.put("rating", app.grade);
                contentValues.put("size", Long.valueOf(app.fileSize));
                contentValues.put("update_time", Long.valueOf(app.update_time));
                contentValues.put("description", app.description);
                contentValues.put("updateInfo", app.updateInfo);
                contentValues.put("screen_cut", app.screen_cut);
                //菜单用到的字段
                contentValues.put("footer", app.footer);
                contentValues.put("positionapp", app.positionapp);
                contentValues.put("positioncode", app.positioncode);
                contentValues.put("adWord", app.app_adWord);
                
                if(cursor != null&&cursor.getCount()>0){
                    if(isAndUpdate_time){
                        // With isAndUpdate_time, a row whose stored update_time already equals the
                        // bean's is left alone. Example: stored 100 and bean 100 match nothing and
                        // nothing changes; bean 120 rewrites the row. Without the flag the row is
                        // rewritten whatever its update_time.
                        strWhere = "app_id = "+sqlQuote(app.app_id)+" and update_time != "+app.update_time;
                    }else{
                        strWhere = "app_id = "+sqlQuote(app.app_id);
                    }
                    SqliteDataBase.updateData("app", contentValues, strWhere, null);
                }else{
                    SqliteDataBase.insertData("app", contentValues);
                }
                if(cursor != null){
                    cursor.close();
                    cursor = null;
                }
            }finally{
                if(cursor != null){
                    cursor.close();
                    cursor = null;
                }
            }
        }
	}
	/**
	 * Same upsert as updateApp(AppBean, boolean) but keyed on developer, with no update_time
	 * condition; the where clause matches every row with that developer, and each gets all columns
	 * from this bean, app_id included.
	 */
	public static void updateApp(AppBean app){
		Cursor cursor = null;
		ContentValues contentValues = new ContentValues();
		if(app != null){
			String strWhere = "developer = "+sqlQuote(app.developer);
			try{
			    cursor = SqliteDataBase.query("app", null, strWhere, null, null);
				contentValues.clear();
				contentValues.put("app_id", app.app_id);
				contentValues.put("package_name", app.package_name);
				contentValues.put("display_name", app.app_name);
				contentValues.put("version_code", app.versionCode);
				contentValues.put("version_name", app.versionName);
				contentValues.put("developer", app.developer);
				contentValues.put("icon", app.iconUrl);
				contentValues.put("file_url", app.fileUrl);
				contentValues.put("rating", app.grade);
				contentValues.put("size", Long.valueOf(app.fileSize));
				contentValues.put("update_time", Long.valueOf(app.update_time));
				contentValues.put("description", app.description);
				contentValues.put("updateInfo", app.updateInfo);
				contentValues.put("screen_cut", app.screen_cut);
				//菜单用到的字段
				contentValues.put("footer", app.footer);
				contentValues.put("positionapp", app.positionapp);
				contentValues.put("positioncode", app.positioncode);
				contentValues.put("adWord", app.app_adWord);
				
				if(cursor != null&&cursor.getCount()>0){
					strWhere = "developer = "+sqlQuote(app.developer);
					SqliteDataBase.updateData("app", contentValues, strWhere, null);
				}else{
					SqliteDataBase.insertData("app", contentValues);
				}
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
			}finally{
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
			}
		}
	}
	
    /*
     * 更新本地配置
     */
    public static void updateFolderTasks(List<FolderBean.FTaskItemBean> mTaskItemBeans) {

        // A null or empty list returns at once and leaves existing folderTasks rows in place; only
        // a non-empty list clears and refills the table. Any exception is swallowed, and the
        // finally block then rolls the transaction back, so callers see no error.
        if (mTaskItemBeans != null && mTaskItemBeans.size() > 0) {
            try {
                // The table is cleared inside the transaction, so a failed insert rolls the clear
                // back with the inserts.
                SqliteDataBase.mSQLiteDatabase.beginTransaction();
                SqliteDataBase.deleteAll("folderTasks");
                for (FolderBean.FTaskItemBean item : mTaskItemBeans) {
                    // Each item becomes one inserted row; a throw from updateTasks skips
                    // setTransactionSuccessful so the whole replacement is undone.
                    updateTasks(item);
                }
                SqliteDataBase.mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                // Always runs. Without setTransactionSuccessful, the clear and the inserts made in
                // this transaction are rolled back.
                SqliteDataBase.mSQLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * 插入一条任务记录
     */
    private static void updateTasks(FolderBean.FTaskItemBean TaskItemBean) {
        // 组装记录的数据
        if (TaskItemBean != null) {
            // A null item is skipped without inserting. The showType field is stored in the value
            // column, which getFolderTask reads into local, not showType.
            try {
                ContentValues args = new ContentValues();
                args.clear();
                args.put("countId", TaskItemBean.countId);
                args.put("shortcutId", TaskItemBean.shortcutId);
                args.put("recommendType", TaskItemBean.recommendType);
                args.put("display", TaskItemBean.display);
                args.put("category", TaskItemBean.category);
                args.put("value", TaskItemBean.showType);
                args.put("title", TaskItemBean.title);
                SqliteDataBase.insertData("folderTasks", args);
            } catch (Throwable e) {
                // Anything thrown while building or inserting the row is passed on to
                // updateFolderTasks, so the transaction there is not marked successful.
                throw e;
            }
        }
    }

    /**
     * Returns one folder task, or null when none matches or the query throws.
     */
    public static FolderBean.FTaskItemBean getFolderTask(String countId) {
        FolderBean.FTaskItemBean mTaskItemBean = null;
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(countId)) {
                // With an empty or null countId, the limit "0,1" (offset 0, one row) returns the
                // first row of the table in whatever order SQLite yields, as no orderBy is given.
                cursor = SqliteDataBase.mSQLiteDatabase.query("folderTasks", null, null, null, null, null, null, "0,1");
            } else {
                String strWhere = "countId" + " = " + sqlQuote(countId);
                cursor = SqliteDataBase.query("folderTasks", null, strWhere, null, null);
            }
            // Only the first matching row is read even if several rows share the countId.
            if (cursor != null && cursor.moveToNext()) {
                int id_index = cursor.getColumnIndex("countId");
                int sid_index = cursor.getColumnIndex("shortcutId");
                int category_index = cursor.getColumnIndex("category");
                int title_index = cursor.getColumnIndex("title");
                int type_index = cursor.getColumnIndex("recommendType");
                int value_index = cursor.getColumnIndex("value");
                int display_index = cursor.getColumnIndex("display");

                mTaskItemBean = new FolderBean.FTaskItemBean();
                mTaskItemBean.countId = cursor.getString(id_index);
                mTaskItemBean.shortcutId = cursor.getInt(sid_index);
                mTaskItemBean.title = cursor.getString(title_index);
                mTaskItemBean.display = cursor.getInt(display_index);
                mTaskItemBean.category = cursor.getString(category_index);
                mTaskItemBean.recommendType = cursor.getString(type_index);
                // local receives the value column, which updateTasks filled from showType.
                mTaskItemBean.local = cursor.getString(value_index);

            }

        } catch (Exception e) {
            // Closing here and nulling the reference makes the finally block skip a second close.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        } finally {
            if (cursor != null) {

                cursor.close();
                cursor = null;
            }
        }

        return mTaskItemBean;
    }

    // 获取符合该标签类型的countId串 #1#2#3
    public static String getFolderTaskCountIdByNum(String tmpCategory) {
        // Collects every task's countId and category first, closes the cursor, then filters in
        // memory.
        StringBuffer stringBuffer = new StringBuffer();
        List<FolderBean.FTaskItemBean> mTaskItemBeans = new ArrayList<FolderBean.FTaskItemBean>();
        Cursor cursor = null;

        try {

            // All columns of every row are fetched, though only countId and category are read.
            cursor = SqliteDataBase.mSQLiteDatabase.query("folderTasks", null, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    int id_index = cursor.getColumnIndex("countId");

                    int category_index = cursor.getColumnIndex("category");

                    FolderBean.FTaskItemBean mTaskItemBean = new FolderBean.FTaskItemBean();
                    mTaskItemBean.countId = cursor.getString(id_index);
                    mTaskItemBean.category = cursor.getString(category_index);

                    mTaskItemBeans.add(mTaskItemBean);

                    cursor.moveToNext();
                }
                cursor.close();
                cursor = null;
                

                for (int i = 0; i < mTaskItemBeans.size(); i++) {

                    // A task's category is a comma-separated list matched token by token with
                    // exact equals and no trimming, so "1, 3" yields " 3" and does not match "3".
                    // A null category throws here; the catch swallows it and the ids appended for
                    // earlier rows are still returned.
                    String[] strCategoryString = mTaskItemBeans.get(i).category.split(",");

                    for (int j = 0; j < strCategoryString.length; j++) {
                        if (strCategoryString[j].equals(tmpCategory)) {
                            // break keeps a task's id from being added twice when its category
                            // repeats a token. Example: rows A "1,3", B "2", C "3,3" with
                            // tmpCategory "3" give "#A#C".
                            stringBuffer.append("#" + mTaskItemBeans.get(i).countId);

                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        } finally {
            if (cursor != null) {

                cursor.close();
                cursor = null;
            }
        }

        // An empty string means no task matched, the table is empty, or the query failed before
        // any id was appended.
        return stringBuffer.toString();
    }
	
}
