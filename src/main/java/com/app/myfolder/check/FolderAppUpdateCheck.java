/*
 * Once every three days, posts version info for the installed apps that ApkUtil selects and stores
 * in shared preferences how many the server reports as updatable. checkAppUpdate checks the saved
 * time, and check sends the request, saving the time afterwards in every case.
 */
package com.app.myfolder.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.myfolder.bean.AppBean;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.DataCacher;
import com.app.myfolder.util.HttpTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderAppUpdateCheck
{
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, which fits in int range.
     */
    public static final long CHECKTIME = 3 * 24 * 60 * 60 * 1000;

    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes.
     */
    public static final long BOOTTIME = 10 * 60 * 1000;

    private Context context;

    public FolderAppUpdateCheck(Context context) {
        this.context = context;
    }

    public void checkAppUpdate() {
        long now_time = System.currentTimeMillis();
        long last_time = getAppUpdateLastTime();
        // The stored time defaults to 0, so the first call always checks.
        if ((now_time - last_time) >= CHECKTIME) {
            check();
        }
    }

    private void check() {
        String result = "";
        Map<String, String> params = new HashMap<String, String>();
        try {
            String content = ApkUtil.getAppVersionInfo(ApkUtil.getNeedUpdateApp(context));
            params.put("apk", content);
            params.put("module", "folder");
            result = HttpTools.doPost(context,
                    Const.getServerURL() + Const.FOLDER_APP_UPDATE_RQ, params);
            if (!TextUtils.isEmpty(result)) {
                // A reply starting with "0" resets the count. A list that parses but is empty
                // leaves the old count.
                if (result.startsWith("0")) {
                    setAppUpdateCount(0);
                } else {
                    List<AppBean> updateApps = DataCacher.instail(context).jsonToAppBean(result);
                    if (updateApps != null && updateApps.size() > 0) {
                        setAppUpdateCount(updateApps.size());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs even after an exception, so a failed request still waits the full CHECKTIME
            // before retrying. The exception itself is dropped.
            setAppUpdateLastTime();
        }

    }

    /**
     * 获取应用更新上次检测时间
     */
    private long getAppUpdateLastTime() {
        SharedPreferences sp = context.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getLong("appupdate_last_time", 0);
    }

    /**
     * 设置应用更新上次检测时间
     */
    private void setAppUpdateLastTime() {
        SharedPreferences sp = context.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("appupdate_last_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 记录文件夹有多少个应用可以更新
     * 
     * @param count
     */
    private void setAppUpdateCount(int count) {
        SharedPreferences sp = context.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("appupdate_count", count);
        editor.commit();
    }

}
