/*
 * Checks a server for a newer build of this app, tells the user through a status-bar notice or a
 * Handler message, and downloads and installs the package. startAppUpdateChcek limits checks with
 * a timestamp in shared preferences and posts the installed version code. For a reply not starting
 * with "0" it calls checkUpdate, which parses the reply through ParseJsonService into the static
 * mHashMap and compares version codes. apkUpdateForDownload starts a FileDownloadThread whose
 * DownloadListener callbacks draw a progress notice and install the finished file. Every notice
 * uses UPGRADE_NOTIFID, so the download notice replaces the update notice. notifyDownloadStart
 * must run before notifyDownloadProgress, since both share the field n.
 */
package com.app.myfolder.check;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.pickbox.R;
import com.app.myfolder.DownloadService;
import com.app.myfolder.activity.FoldersBoxActivity;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.MD5;
import com.app.myfolder.util.MessageID;
import com.app.myfolder.util.Trace;
import com.dataeye.channel.DCEvent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderApkUpdateCheck
{
    public static boolean isNotifU = false;

    private Context context;

    /**
     * Raw reply of the most recent update request. isUpdate parses it, so startAppUpdateChcek must
     * set it before checkUpdate runs.
     */
    public String jsonStr;

    /**
     * Holds the keys versionCode, content and apkUrl from the last parse. It is static, so it is
     * shared by all instances and kept between checks.
     */
    static HashMap<String, String> mHashMap;

    /**
     * Chooses how checkUpdate reports a newer version: 0 posts a notification, 1 sends a message
     * to handler, and any other value reports nothing.
     */
    public int tag;

    NotificationManager nm;

    /**
     * Download progress notice, created by notifyDownloadStart and redrawn in place by
     * notifyDownloadProgress.
     */
    private Notification n;

    public static final int UPGRADE_NOTIFID = 949440;

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long CHECKTIME = 24 * 60 * 60 * 1000;

    /**
     * Receiver of result messages, stored only when a check passes the time limit.
     */
    private Handler handler;

    public FolderApkUpdateCheck(Context context) {
        this.context = context;
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs one update check unless one ran within CHECKTIME; clickCheck true skips that limit.
     * Example: with the last check 10 hours ago and clickCheck false, the method only sends
     * MSG_SELF_UPDATE_IN_TIME. An empty reply sends nothing, a reply starting with "0" means no
     * update, and anything else means a possible update.
     */
    public void startAppUpdateChcek(int tag, Handler handler, boolean clickCheck) {
        if ((System.currentTimeMillis() - FolderApkUpdateCheck
                .getAppSelfUpdateLastTime(context)) <= CHECKTIME
                && clickCheck == false) {
            if (handler != null)
                handler.sendEmptyMessage(MessageID.MSG_SELF_UPDATE_IN_TIME);
            return;
        } else {
            if (this.nm != null) {
                // Removes any earlier update or download notice before a fresh check.
                this.nm.cancel(UPGRADE_NOTIFID);
            }
            this.handler = handler;
            this.tag = tag;
            // The timestamp is saved before the request, so a failed or empty reply still counts
            // as a check for the next CHECKTIME.
            setAppSelfUpdateLastTime(context);
            Trace.d("appupdate check ");
            Map<String, String> params = new HashMap<String, String>();
            // The installed version code is sent so the server can compare against it.
            params.put("apk", String.valueOf(ApkUtil.getPackageVersionCode(
                    context, context.getPackageName())));
            params.put("packageName", context.getPackageName());
            jsonStr = HttpTools.doPost(
                    context,
                    Const.getServerURL() + Const.FOLDER_APK_UPDATE_RQ, params);
            if (!TextUtils.isEmpty(jsonStr) && !jsonStr.startsWith("0")) {
                Trace.d("have new version ");
                // The stored flag is set for any reply not starting with "0", before checkUpdate
                // compares version codes.
                FolderApkUpdateCheck.setAppSelfUpdate(context, true);
                checkUpdate();

            } else if (!TextUtils.isEmpty(jsonStr) && jsonStr.startsWith("0")) {
                FolderApkUpdateCheck.setAppSelfUpdate(context, false);
                // A check the user started gets MSG_SELF_UPDATE_NULL; an automatic one gets
                // MSG_SELF_AUTO_UPDATE_NULL.
                if (clickCheck == true) {
                    handler.sendEmptyMessage(MessageID.MSG_SELF_UPDATE_NULL);
                } else if (handler != null)
                    handler.sendEmptyMessage(MessageID.MSG_SELF_AUTO_UPDATE_NULL);
            }
        }
    }

    /**
     * Reads the flag saved by the last check, or false if no check has stored it.
     */
    public static boolean isAppSelfUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("isAppSelfUpdate", false);
    }

    public static void setAppSelfUpdate(Context context, boolean update) {
        SharedPreferences spUpdateApk = context.getSharedPreferences(
                Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spUpdateApk.edit();
        editor.putBoolean("isAppSelfUpdate", update);
        editor.commit();
    }

    /**
     * Returns 0 before any check, so the first call to startAppUpdateChcek passes the time limit.
     */
    public static long getAppSelfUpdateLastTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getLong("appSelfUpdateLastTime", 0);
    }

    public static void setAppSelfUpdateLastTime(Context context) {
        SharedPreferences spUpdateApk = context.getSharedPreferences(
                Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spUpdateApk.edit();
        editor.putLong("appSelfUpdateLastTime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Parses jsonStr into mHashMap and returns true only when the server versionCode is greater
     * than the installed one. For example, installed 12 and server "13" gives true, while "12"
     * gives false. A parse failure sets mHashMap to null and yields false. An empty jsonStr leaves
     * the map from an earlier parse in place.
     */
    private boolean isUpdate() {
        boolean update = false;
        if (!TextUtils.isEmpty(jsonStr)) {
            ParseJsonService service = new ParseJsonService();
            try {
                mHashMap = service.parseJson(jsonStr);
            } catch (Exception e) {
                mHashMap = null;
                e.printStackTrace();
            }
        }
        if (mHashMap != null) {
            String serviceCode = mHashMap.get("versionCode");
            int versionCode = ApkUtil.getPackageVersionCode(context,
                    context.getPackageName());
            if (versionCode < Integer.parseInt(serviceCode)) {
                update = true;
            }
        }
        return update;
    }

    /**
     * Reports a newer version found by isUpdate in the way tag chooses. Both ways carry the apkUrl
     * and content values under the keys downloadurl and content.
     */
    public void checkUpdate() {
        if (isUpdate()) {
            // The notice is posted only when apkIsRuning is false, meaning the user is not in one
            // of this app's other screens.
            if (tag == 0
                    && FolderApkUpdateCheck.apkIsRuning(context) == false) {
                this.nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // A local notification, separate from the field n used for download progress.
                Notification n = new Notification(
                        R.drawable.folder_launcher,
                        context.getResources()
                                .getString(
                                        R.string.folder_notify_find_new_version),
                        System.currentTimeMillis());
                // Tapping the notice opens FoldersBoxActivity with the update action and the
                // download URL, clearing activities above it.
                Intent i = new Intent(context, FoldersBoxActivity.class);
                i.setAction(Const.FOLDER_INTENT_CHECK_APK_UPDATE_ACTION);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("downloadurl", mHashMap.get("apkUrl"));
                bundle.putString("content", mHashMap.get("content"));
                i.putExtras(bundle);
                PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
                n.contentIntent = pi;
                // Auto-cancel removes the notice once it is tapped.
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                n.setLatestEventInfo(
                        context,
                        context.getResources().getString(R.string.folder_app_name)
                                + context.getResources().getString(
                                        R.string.folder_text_notify_apk_update),
                        context.getResources().getString(
                                R.string.folder_text_notify_apk_update_download_hint),
                        pi);
                this.nm.notify(UPGRADE_NOTIFID, n);
            } else if (tag == 1 && handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = MessageID.MSG_SELF_UPDATE_NEW;
                Bundle bundle = new Bundle();
                bundle.putString("downloadurl", mHashMap.get("apkUrl"));
                bundle.putString("content", mHashMap.get("content"));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true when the top task's top activity belongs to this package and its class name
     * contains none of AdvertDialogActivity, FoldersActivity, FoldersBoxActivity or
     * FoldersMainBoxActivity. It returns false when another app or one of those screens is on top.
     * Example: FoldersBoxActivity on top gives false, and any other activity of this app gives
     * true.
     */
    public static boolean apkIsRuning(Context context) {
        boolean running = true;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is inspected.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(
                    context.getPackageName())
                    && !info.topActivity.getClassName().contains(
                            "AdvertDialogActivity")
                    && !info.topActivity.getClassName().contains(
                            "FoldersActivity")
                    && !info.topActivity.getClassName().contains(
                            "FoldersBoxActivity")
                    && !info.topActivity.getClassName().contains(
                            "FoldersMainBoxActivity")) {
                return running;
            }
        }
        return false;
    }

    /**
     * Turns the update reply into a map. The reply must be an object whose data member holds a
     * JSON array; it is read through getString and parsed again, and only the first element is
     * used.
     */
    public class ParseJsonService
    {
        /**
         * 解析更新接口返回的 JSON
         * 
         * @param jsonStr
         *            接口返回内容
         * @throws Exception
         */
        public HashMap<String, String> parseJson(String jsonStr) throws Exception {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            JSONObject nobj = new JSONObject(jsonStr);
            String jsons = nobj.getString("data");
            JSONArray nodeList = new JSONArray(jsons);
            // An empty array throws here, and isUpdate treats that as no update.
            JSONObject njobj = nodeList.getJSONObject(0);
            // Keys absent from the element are left out of the map, so callers get null for them.
            if (njobj.has("versionCode")) {
                hashMap.put("versionCode", njobj.getString("versionCode"));
            }
            if (njobj.has("content")) {
                hashMap.put("content", njobj.getString("content"));
            }
            if (njobj.has("apkUrl")) {
                hashMap.put("apkUrl", njobj.getString("apkUrl"));
            }

            return hashMap;
        }
    }

    /**
     * 下载请求监听类
     */
    private class DownloadListener implements OnDownloadListener
    {

        /**
         * A start event with id 0 draws no notice; other ids show 0% or the current percent.
         */
        @Override
        public void onDownloadStart(String title, int totalSize, int downSize, int id) {
            if (id != 0) {
                try {
                    notifyDownloadStart(id, title, totalSize, downSize);
                } catch (Exception e) {
                    Trace.wtf(e);
                }
            }
        }

        /**
         * Clears the progress notice, then installs the file for state 6 or state 7. For state 6
         * the file is first renamed to end in .apk; for state 7 it already has the .apk name. The
         * package name read from the archive only picks which analytics event is logged: any
         * non-null name is installed, and a null name installs nothing.
         */
        @Override
        public void onDownloadFinished(int state, String title, String savePath, int id, String countId) {
            try {
                nm.cancel(UPGRADE_NOTIFID);
                if (state == 6) {// 下载完成
                    // The rename comes before reading the package, since every later step uses the
                    // .apk path.
                    FileUtil.renameFile(savePath, savePath + ".apk");
                    String pkgName = ApkUtil.getPackageName(context, savePath + ".apk");
					if (pkgName != null
							&& pkgName.equals(context.getPackageName())) {
						DCEvent.onEvent("应用自更新", "应用自更新下载成功");
						ApkUtil.install(context, new File(savePath + ".apk"));
					} else if (pkgName != null) {
						DCEvent.onEvent("商店入口", "应用商店下载成功");
						ApkUtil.install(context, new File(savePath + ".apk"));
					}
				} else if (state == 7) {// 已经下载完成
					String pkgName = ApkUtil.getPackageName(context, savePath + ".apk");
					if (pkgName != null&& pkgName.equals(context.getPackageName())) {
						DCEvent.onEvent("应用自更新", "应用自更新包已存在");
						ApkUtil.install(context, new File(savePath + ".apk"));
					} else if (pkgName != null) {
						DCEvent.onEvent("商店入口", "应用商店包已存在");
						ApkUtil.install(context, new File(savePath + ".apk"));
					}
                }
            } catch (Exception e) {
                Trace.wtf(e);
            }
        }

        @Override
        public void onDownloadProgress(String title, int totalSize, int downSize, int id) {
            // Follows the same id 0 rule as onDownloadStart.
            if (id != 0)
                try {
                    notifyDownloadProgress(id, title, totalSize, downSize);
                } catch (Exception e) {
                    Trace.wtf(e);
                }
        }

    }

    /**
     * 更新程序
     * 
     * @param tag
     *            下载标识
     * @param countId
     *            统计Id
     * @param title
     *            资源名称
     * @param url
     *            资源地址
     */
    public void apkUpdateForDownload(int tag, String countId, String title, String url)
    {
        // Files go to the app's external files directory. If that directory is unavailable, the
        // resulting exception is logged and no download starts.
        try {
            OnDownloadListener downlistenter = new DownloadListener();
            String folder = context.getExternalFilesDir(null).getAbsolutePath() + "/";
            // The MD5 digest of the URL is passed along with the folder, so repeated downloads of
            // one URL derive the same value.
            FileDownloadThread thread = new FileDownloadThread(url, title,
                    folder, MD5.getMD5(url), downlistenter,
                    tag, countId, true);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        } catch (Exception e) {
            Trace.wtf(e);
        }
    }

    /**
     * 通知栏 提示开始下载
     * 
     * @param id
     * @param title
     * @param totalSize
     * @param downSize
     */
    private void notifyDownloadStart(int id, String title, int totalSize, int downSize) {
        try {
            n = new Notification(R.drawable.folder_launcher, title,
                    System.currentTimeMillis());
            Intent completingIntent = new Intent();
            completingIntent.setClass(context.getApplicationContext(),
                    DownloadService.class);
            PendingIntent mPendingIntent = PendingIntent.getService(context, 0,
                    completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.contentIntent = mPendingIntent;
            // The percent uses a long multiply so large sizes do not overflow int. For example,
            // 30,000,000 × 100 exceeds the int range, and with totalSize 40,000,000 the text is
            // 75%. A zero or negative totalSize shows 0%.
            String content = "";
            if (totalSize > 0)
                content += ((downSize) * 100l / (totalSize)) + "%";
            else
                content += "0%";
            n.setLatestEventInfo(context, title, content, null);
            n.contentIntent = mPendingIntent;
            // Uses the same id as the update notice, so this replaces it.
            nm.notify(UPGRADE_NOTIFID, n);
        } catch (Exception e) {
            Trace.wtf(e);
        }
    }

    /**
     * 通知栏 提示下载进度
     * 
     * @param id
     * @param title
     * @param totalSize
     * @param downSize
     */
    private void notifyDownloadProgress(int id, String title, int totalSize, int downSize) {
        try {
            String content = "";
            if (totalSize > 0)
                content += ((downSize) * 100l / (totalSize)) + "%";
            else
                content += "0%";
            // Reuses n from notifyDownloadStart. If no start notice was drawn, n is null and the
            // exception is caught and logged.
            n.setLatestEventInfo(context, title, content, null);
            nm.notify(UPGRADE_NOTIFID, n);
        } catch (Exception e) {
            Trace.wtf(e);
        }
    }

}
