/*
 * Static helpers over PackageManager and related system services: they look up installed packages,
 * classify them by system flags, build lists of launchable apps and join app sets into
 * '#'-separated strings, and they start the install, uninstall and launch screens through intents.
 * Most lookups catch their own exceptions and turn a missing package or a failed call into null,
 * false, 0 or UNKNOW_APP, so callers must check for those values. Several helpers build on each
 * other: getNeedUpdateApp uses apkFiliter and getPackageInfo, checkAppType uses the three flag
 * tests, and hasShortCut uses getAuthorityFromPermission. No state is kept between calls.
 */
package com.app.myfolder.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Process;
import android.view.Display;
import android.view.WindowManager;

import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.FolderAppStartBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ApkUtil {

    /**
     * App type codes returned by checkAppType; SYSTEM_APP (2) and SYSTEM_UPDATE_APP (4) are
     * separate bits, and SYSTEM_REF_APP is their sum, 6, used when a package carries both the
     * system and the updated-system flag.
     */
    public static final int UNKNOW_APP = 0;
    public static final int USER_APP = 1;
    public static final int SYSTEM_APP = 2;
    public static final int SYSTEM_REF_APP = 6;
    public static final int SYSTEM_UPDATE_APP = 4;

    /**
     * 查询应用程序是否安装
     */
    public static boolean appIsInstalled(Context context, String packageName) {
        // Stays false unless the lookup returns info; a NameNotFoundException for an absent
        // package gives the same false result.
        boolean appIsInstalled = false;
        try {
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            if (pkginfo != null) {
                appIsInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return appIsInstalled;
        }
        return appIsInstalled;
    }

    /**
     * 返回app指定的是否正在运行Activity
     */
    public static boolean isRunningActivity(Context context, String pkgName) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the 30 most recent tasks are inspected.
        int maxNumTasks = 30;
        List<ActivityManager.RunningTaskInfo> lists = mActivityManager.getRunningTasks(maxNumTasks);
        // A task counts only when its top activity belongs to this app and its base activity
        // belongs to pkgName, so the task was started by pkgName and now shows one of this app's
        // screens.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : lists) {
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                if (runningTaskInfo.baseActivity.getPackageName().equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 启动指定应用
     */
    public static void RunApp(Context context, String packName) {
        // Starts the package's launch intent; any exception is caught and only its cause is passed
        // to Trace.wtf.
        try {
            PackageManager pckMan = context.getPackageManager();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent MianIntent = pckMan.getLaunchIntentForPackage(packName);
            context.startActivity(MianIntent);

        } catch (Exception e) {
            Trace.wtf(e.getCause());
        }
    }

    /**
     * 获取pkgName的包信息
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        // Flags 0 request only basic package data; any failure, including an unknown package name,
        // gives null.
        try {
            PackageManager pckMan = context.getPackageManager();
            PackageInfo packageInfo = pckMan.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return packageInfo;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 判断是否是系统平台包应用
     */
    public static boolean isSystemPlatformApp(Context context, String pkgName) {
        boolean result = false;
        PackageInfo pkgInfo = getPackageInfo(context, pkgName);
        if (pkgInfo != null) {
            // A package with no shared user id has a null sharedUserId, so the equals test gives
            // false for it.
            result = "android.uid.system".equals(pkgInfo.sharedUserId);
        }
        return result;
    }

    /**
     * 获得指定应用程序的版本名称
     */
    public static String getPackageVersionName(Context context, String pkgName) {
        // Returns null when the package cannot be read.
        try {
            PackageManager pckMan = context.getPackageManager();
            PackageInfo pkgInfo = pckMan.getPackageInfo(pkgName, 0);
            if (pkgInfo != null) {
                return pkgInfo.versionName;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (pkgInfo != null) {
                // The label comes from the application entry and is resolved through the
                // PackageManager; null if the package is unknown.
                return pkgInfo.applicationInfo.loadLabel(pm).toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取应用启动状态
     */
    public static Boolean isEnable(Context context, String pkgName) {
        // A boxed Boolean lets null mean that the package could not be read, kept apart from false
        // for a disabled app.
        try {
            PackageManager pckMan = context.getPackageManager();
            PackageInfo pkgInfo = pckMan.getPackageInfo(pkgName, 0);
            if (pkgInfo != null) {
                return pkgInfo.applicationInfo.enabled;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获得指定应用程序的版本号
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        try {
            PackageManager pckMan = context.getPackageManager();
            PackageInfo pkgInfo = pckMan.getPackageInfo(pkgName, 0);
            if (pkgInfo != null) {
                return pkgInfo.versionCode;
            }
        } catch (Exception e) {
        }
        // 0 is also the result for an unknown package, so it cannot be told apart from a real
        // version code of 0.
        return 0;
    }

    /**
     * 获取所有要更新的应用程序集
     */
    public static HashMap<String, AppBean> getNeedUpdateApp(Context context) {
        // Collects each installed app whose uid is at or above FIRST_APPLICATION_UID, whose
        // package name passes apkFiliter and which is enabled. Entries are keyed by package name,
        // so each package appears once.
        PackageManager pm = context.getPackageManager();
        HashMap<String, AppBean> update = new HashMap<String, AppBean>();
        List<ApplicationInfo> packs = pm.getInstalledApplications(0);
        for (ApplicationInfo apinfo : packs) {
            if (apinfo.uid >= Process.FIRST_APPLICATION_UID
                    && !apkFiliter(apinfo.packageName)
                    && apinfo.enabled) // 过滤启动状态的
            {
                // A second lookup supplies versionCode and versionName; a package that cannot be
                // read at this point is skipped.
                PackageInfo pkgInfo = getPackageInfo(context, apinfo.packageName);
                if (pkgInfo != null) {
                    AppBean app = new AppBean();
                    app.package_name = apinfo.packageName;
                    app.versionCode = pkgInfo.versionCode;
                    app.versionName = pkgInfo.versionName;
                    app.app_name = apinfo.loadLabel(pm).toString();
                    update.put(apinfo.packageName, app);
                }
            }
        }
        return update;
    }


    /**
     * 拼接应用程序集中的包名
     */
    public static String getPackageNameInfo(HashMap<String, AppBean> info) {
        // Produces "#pkgA#pkgB" with one entry per map value, in HashMap iteration order, which is
        // not fixed; an empty map gives "".
        StringBuffer verInfo = new StringBuffer("");
        Iterator<String> iter = info.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            AppBean val = info.get(key);
            verInfo.append("#" + val.package_name);
        }
        return verInfo.toString();
    }

    /**
     * 过滤掉系统工具和非用户安装应用
     */
    public static boolean apkFiliter(String pname) {
        // Returns true, meaning exclude, for a null name, for the exact names "system" and
        // "com.android.phone", and for any name starting with one of the listed prefixes; for
        // example "com.android.settings" is excluded while "org.example.notes" is kept.
        if (pname == null
                || pname.equals("system")
                || pname.equals("com.android.phone")
                || pname.startsWith("com.google")
                || pname.startsWith("com.android")
                || pname.startsWith("com.miui")
                || pname.startsWith("com.qualcomm")
                || pname.startsWith("com.xiaomi")
                || pname.startsWith("com.process")
                || pname.startsWith("com.mediatek")
                || pname.startsWith("android.process")
                || pname.startsWith("com.svox")
                ) {
            return true;
        }
        return false;
    }

    /**
     * 获取application节点下的数据
     *
     * @param name meta-data 名称
     */
    public static String getAppMetaData(Context context, String name) {
        // Reads a string from this app's own manifest meta-data. The result is "" if the lookup
        // throws, including when there is no meta-data bundle, and null if the bundle exists but
        // holds no string under name.
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(name);
        } catch (Exception e) {
        }
        return value;

    }


    /**
     * 检查应用程序分类
     */
    public static int checkAppType(Context context, String packageName) {
        // The tests run in this order, so a package with both flags is reported as SYSTEM_REF_APP
        // before the single-flag branches are reached; an unknown package leaves UNKNOW_APP (0).
        int appType = UNKNOW_APP;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            if (isUserApp(pInfo)) {
                appType = USER_APP;
            } else if (isSystemApp(pInfo) && isSystemUpdateApp(pInfo)) {
                appType = SYSTEM_REF_APP;
            } else if (isSystemApp(pInfo)) {
                appType = SYSTEM_APP;
            } else if (isSystemUpdateApp(pInfo)) {
                appType = SYSTEM_UPDATE_APP;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appType;
    }

    /**
     * 是否是系统应用程序
     */
    public static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * 是否是系统自带但用户更新过的
     */
    public static boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * 是否是用户安装的应用程序
     */
    public static boolean isUserApp(PackageInfo pInfo) {
        // A user app is one with neither system flag set.
        return (!isSystemApp(pInfo) && !isSystemUpdateApp(pInfo));
    }

    /**
     * 校验未安装apk是否正常
     */
    public static boolean checkApkFile(Context context, String apkFilePath) {
        boolean result = false;
        try {
            PackageManager packageMgr = context.getPackageManager();
            // Parses the archive at the path without installing it; a null result or any exception
            // gives false.
            PackageInfo pInfo = packageMgr.getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES);
            if (pInfo == null) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 调起系统安装界面安装apk
     */
    public static void install(Context context, File apkFile) {
        try {
            // The file URI and the package-archive MIME type route the intent to the system
            // installer screen, and FLAG_ACTIVITY_NEW_TASK lets the call start from a context that
            // is not an activity. Failures are caught and their cause is logged.
            Uri uri = Uri.fromFile(apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Trace.wtf(e.getCause());
        }
    }


    /**
     * 得到包名
     */
    public static String getPackageName(Context context, String apkfile) {
        String packageName = null;
        try {
            PackageManager manager = context.getPackageManager();
            // Uses the same archive parse as checkApkFile; returns null when the parse yields
            // nothing or throws.
            PackageInfo info = manager.getPackageArchiveInfo(apkfile, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                packageName = info.applicationInfo.packageName;
            }
        } catch (Exception e) {
            Trace.e("get PackageName", "error" + e);
        }
        return packageName;
    }

    /**
     * 得到用户应用包名和图标
     * <br/>参数：系统PackageInfo、用户选择的屏蔽应用包名数组List<String>
     * <br/>通过比较如果用户选择的屏蔽应用包哪存在该系统App中 就不合并到展示App列表中
     */
    public static List<FolderAppStartBean> queryAppInfo(Context context, List<FolderAppStartBean> filterAppInfo) {
        // Lists every activity shown in the launcher, so a package with several launcher
        // activities gives several entries with the same package_name. Returns null only if the
        // query itself returns null.
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null); // ACTION_MAIN
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        List<FolderAppStartBean> appList = null;
        if (list != null) {
            appList = new ArrayList<FolderAppStartBean>();
            for (ResolveInfo info : list) {
                FolderAppStartBean app = makeAppInfo(context, pm, info, filterAppInfo);
                if (app != null) {
                    appList.add(app); // 添加至列表中
                }
            }
        }
        return appList;
    }

    // loadLabel into app label
    private static FolderAppStartBean makeAppInfo(Context context, PackageManager pm, ResolveInfo info,
                                                  List<FolderAppStartBean> filterAppInfo) {
        // Skips this app's own launcher entries so it never lists itself.
        if (info.activityInfo.packageName.equals(context.getPackageName())) {
            return null;
        }
        // filterAppInfo must not be null; a match on package_name excludes every launcher activity
        // of that package.
        for (int i = 0; i < filterAppInfo.size(); i++) {
            if (info.activityInfo.packageName.equals(filterAppInfo.get(i).package_name)) {
                return null;
            }
        }
        ComponentName com = new ComponentName(info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
        FolderAppStartBean folderAppStartBean = new FolderAppStartBean();
        // Falls back to the activity class name when no label resolves.
        CharSequence name = info.loadLabel(pm);
        if (name == null) {
            name = info.activityInfo.name;
        }
        folderAppStartBean.app_name = name.toString();
        folderAppStartBean.package_name = info.activityInfo.packageName;
        return folderAppStartBean;
    }

    /**
     * 获得应用程序图标并放到bitmap中
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The cast expects a BitmapDrawable; an icon of another drawable type gives null, as
            // an unknown package does, with a printed stack trace.
            BitmapDrawable bd = (BitmapDrawable) pm.getApplicationIcon(packageName);
            bitmap = bd.getBitmap();
        } catch (PackageManager.NameNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获得应用程序图标并转换Drawable
     */
    public static Drawable getAppIconDrawable(Context context, String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Unlike getAppIcon, this returns any drawable type; it is null only for an unknown
            // package.
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static int getWindowWidth(Context context) {
        // Size in pixels of the default display.
        WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manage.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getWindowHight(Context context) {
        WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manage.getDefaultDisplay();
        return display.getHeight();
    }

    public static int dip2px(Context context, float dpValue) {
        // Converts density-independent pixels to pixels and rounds half up by adding 0.5 before
        // truncating; for example 3dp at density 1.5 is 4.5 + 0.5 = 5.0, which gives 5 pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 卸载指定应用
     */
    public static void uninstall(Context context, String packageName) {
        // ACTION_DELETE with a "package:" URI opens the system uninstall prompt for that package;
        // unlike install, there is no exception handling here.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_DELETE);
        i.setData(Uri.parse("package:" + packageName));
        context.startActivity(i);
    }

    /**
     * 获取当前手机所有应用版本信息
     */
    public static String getAppVersionInfo(HashMap<String, AppBean> info) {
        // Each entry becomes "#name#package#versionName#versionCode#xxxxx@@", for example
        // "#Notes#org.example.notes#1.2#12#xxxxx@@". Entries follow HashMap order, and an empty
        // map gives "".
        StringBuffer verInfo = new StringBuffer("");
        Iterator<String> iter = info.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            AppBean val = info.get(key);
            verInfo.append("#" + val.app_name);
            verInfo.append("#" + val.package_name);
            verInfo.append("#" + val.versionName);
            verInfo.append("#" + val.versionCode);
            verInfo.append("#xxxxx");
            verInfo.append("@@");
        }
        return verInfo.toString();
    }

    /**
     * 遍历已安装app
     */
    public static FolderAppStartBean queryIsExistAppInfo(Context context, String pkName) {
        // Scans the launcher activities and returns a bean for the first one whose package equals
        // pkName, or null if there is none; pkName must not be null.
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null); // ACTION_MAIN
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        FolderAppStartBean folderAppStartBean = null;
        if (list != null) {
            for (ResolveInfo info : list) {
                if (pkName.equals(info.activityInfo.packageName)) {
                    folderAppStartBean = new FolderAppStartBean();
                    CharSequence name = info.loadLabel(pm);
                    if (name == null) {
                        name = info.activityInfo.name;
                    }
                    folderAppStartBean.app_name = name.toString();
                    folderAppStartBean.package_name = info.activityInfo.packageName;
                    return folderAppStartBean;
                }
            }
        }
        return folderAppStartBean;
    }


    /**
     * 生成app selector
     */
    @SuppressWarnings("deprecation")
    public static StateListDrawable getStateListDrawable(Drawable appDrawable) {
        if (appDrawable == null) {
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        // appDrawable must be a BitmapDrawable for this cast; the pressed image is drawn into a
        // new ARGB_8888 bitmap of the same size.
        Bitmap normaleBit = ((BitmapDrawable) appDrawable).getBitmap();
        Bitmap mutableBitmap = Bitmap.createBitmap(normaleBit.getWidth(),
                normaleBit.getHeight(), Bitmap.Config.ARGB_8888);
        // The matrix adds -67 to red, green and blue while keeping alpha, so each channel drops by
        // 67 out of 255, clamped at 0, giving a darker copy.
        int brightness = -40 - 27;
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(normaleBit, 0, 0, paint);
        Drawable pressedDrawable = new BitmapDrawable(mutableBitmap);
        // StateListDrawable uses the first state set that matches, so the pressed and selected
        // entries must come before the enabled one; otherwise an enabled item that is pressed
        // would show the normal image.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                appDrawable);
        return stateListDrawable;
    }


    /**
     * 从launcher读取字段固定化，可以支持各个版本
     */
    public static String getAuthorityFromPermission(Context context,
                                                    String permission) {
        // Searches the content providers of all installed packages and returns the authority of
        // the first provider whose read or write permission equals permission, with read checked
        // first; null if none match.
        if (permission == null)
            return null;
        List<PackageInfo> packinfos = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packinfos != null) {
            for (PackageInfo info : packinfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 判断是否有快捷方式
     */
    public static boolean hasShortCut(Context context,String title) {

        String url = "";
        String authority = null;
        // Tries the permission names for launcher3, launcher2 and launcher1, then the unnumbered
        // launcher name, and stops at the first one a provider declares; that authority becomes
        // the favorites URI.
        for (int version = 3; version >= 0; version--) {
            if (version == 0) {
                authority = getAuthorityFromPermission(context,
                        "com.android.launcher.permission.READ_SETTINGS");
            } else {
                authority = getAuthorityFromPermission(context,
                        "com.android.launcher" + version
                                + ".permission.READ_SETTINGS");
            }
            if (authority != null) {
                url = "content://" + authority + "/favorites?notify=true";
                break;
            }
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Looks up favorites rows with the given title and returns true only if one of their
            // intent strings contains "FoldersBoxActivity"; a null or empty cursor, or any
            // exception, gives false.
            cursor = resolver.query(Uri.parse(url), null, "title=?", new String[]{title}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            int intentIndex = cursor.getColumnIndex("intent");
            while (cursor.moveToNext()) {
                String intentString = cursor.getString(intentIndex);
                if (intentString.contains("FoldersBoxActivity")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.wtf(e);
        } finally {
            // Closing in finally releases the cursor on every return path, including the early
            // returns inside the try.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }
}
