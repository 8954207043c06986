/*
 * Static helpers that query PackageManager and the system about installed apps: whether a package
 * exists, its version, label, enabled state, manifest metadata and system or user status. They
 * also cover launching a package, checking a running task, screen size, dip-to-pixel conversion
 * and permission checks. Most lookups catch their exception and return a fallback (false, null, 0,
 * "" or UNKNOW_APP) rather than throwing.
 */
package com.velvoro.stick.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

public class ApkUtil {
	
	/**
	 * App-type codes returned by checkAppType; SYSTEM_REF_APP (6) equals SYSTEM_APP (2) plus
	 * SYSTEM_UPDATE_APP (4), marking a system app that has also been updated.
	 */
	public static final int UNKNOW_APP = 0;
	public static final int USER_APP = 1;
	public static final int SYSTEM_APP = 2;
	public static final int SYSTEM_UPDATE_APP = 4;
	public static final int SYSTEM_REF_APP = 6;
	
	public static boolean appIsInstalled(Context ctx, String appName){
		// Stays false when the package lookup throws NameNotFoundException.
		boolean ret=false;
		PackageInfo pkginfo;
		try {
			pkginfo = ctx.getPackageManager().getPackageInfo(appName,
					PackageManager.GET_ACTIVITIES);
			if (pkginfo != null) {
				ret=true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return ret;
	}
    /**
     * 检测程序是否在前台运行
     */
	 public static boolean isRunningActivity(Context context, String pkgName) {
		 // Scans at most 30 running tasks and returns true as soon as one has a top activity from
		 // this app and a base activity from pkgName.
		 ActivityManager activityManager = (ActivityManager) context
				 .getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningTaskInfo> appTask = activityManager
				 .getRunningTasks(30);
		 for (ActivityManager.RunningTaskInfo appProcess : appTask) {
			 if (appProcess.topActivity.getPackageName().equals(context.getPackageName())
					 && appProcess.baseActivity.getPackageName().equals(pkgName)) {
				 return true;
			 }
		 }
		 return false;
	 }
	 
    /**
     * 运行一个指定来源的程序
     * 
     */
	 public static void RunApp(Context context, String packageName) {
		 PackageManager pm;
		 try {
			 pm = context.getPackageManager();
			 Intent in = new Intent();
			 in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 in = pm.getLaunchIntentForPackage(packageName);
			 context.startActivity(in);
		 } catch (Exception e) {

		 }
	 }
	    /**
	     * 得到一个指定来源的程序信息
	     * 
	     */
	 public static PackageInfo getPackageInfo(Context context, String pkgName) {
		 PackageInfo pkgInfo;
		 try {
			 // Returns null when the package cannot be found.
			 pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			 if (pkgInfo != null) {
				 return pkgInfo;
			 }
		 } catch (Exception e) {

		 }
		 return null;
	 }
	    /**
	     * 检测指定来源的程序是否为平台验签的程序
	     */
	 public static boolean isSystemPlatformApp(Context context, String pkgName) {
		 PackageInfo pkgInfo = getPackageInfo(context, pkgName);
		 if (pkgInfo != null) {
			 // True only when the package declares the shared user id "android.uid.system"; an
			 // unknown package gives false.
			 return "android.uid.system".equals(pkgInfo.sharedUserId);     
		 }
		 return false;
	 }
	 
    /**
     * 得到一个应用程序的版本名
     * 
     * @param pkgName
     *            = context.getPackageName()
     */
	 public static String getPackageVersionName(Context context, String pkgName) {
		 PackageInfo pi;
		 try {
			 pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			 if (pi != null) {
				 // The result is null if the lookup fails.
				 return pi.versionName;
			 }
		 } catch (Exception e) {

		 }
		 return null;
	 }
	 
	 public static String getAppName(Context context, String pkgName) {
		 PackageInfo pi;
		 try {
			 PackageManager pm = context.getPackageManager();
			 pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			 if (pi != null) {
				 // The label is resolved through PackageManager, so it follows the app's localized
				 // label resource.
				 return pi.applicationInfo.loadLabel(pm).toString();
			 }
		 } catch (Exception e) {

		 }
		 return null;
	 }
	 
	 /**
	  * Returns a boxed Boolean that is null when the lookup fails, so callers must check for null
	  * before unboxing.
	  */
	 public static Boolean isEnable(Context context, String pkgName) {
		 PackageInfo pi;
		 try {
			 pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			 if (pi != null) {
				 return(pi.applicationInfo.enabled);
			 }
		 } catch (Exception e) {
			 
		 }
		 return null;
	 }

	    /**
	     * 得到一个应用程序的版本号
	     * 
	     * @param pkgName
	     *            = context.getPackageName()
	     */	 
	 public static int getPackageVersionCode(Context context, String pkgName) {
		 PackageInfo pi;
		 try {
			 pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			 if (pi != null) {
				 return pi.versionCode;
			 }
		 } catch (Exception e) {

		 }
		 // 0 means the lookup failed.
		 return 0;
	 }
    /**
     * 得到AppMetaData。
     * 
     * @param key 要取的变量名
     */
    
	 public static String getAppMetaData(Context ctx, String key) {
		 // Stays "" if the lookup throws, including when the manifest has no metadata at all; a
		 // missing key alone makes Bundle.getString return null.
		 String resultData = "";
		 try {
			 ApplicationInfo applicationInfo = ctx.getPackageManager()
					 .getApplicationInfo(ctx.getPackageName(),
							 PackageManager.GET_META_DATA);
			 resultData = applicationInfo.metaData.getString(key);
		 } catch (Exception e) {
		 }

		 return resultData;
	 }
	 
	 
	 public static int checkAppType(Context ctx, String pkgName) {
		 int ret = UNKNOW_APP;
		 PackageInfo pInfo;
		 try {
			 pInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
			 // The order matters: "neither flag" gives USER_APP first, both flags give
			 // SYSTEM_REF_APP before the single-flag checks run, and an unknown package leaves
			 // UNKNOW_APP.
			 if (isUserApp(pInfo)) ret = USER_APP;
			 else if (isSystemApp(pInfo) && isSystemUpdateApp(pInfo)) ret = SYSTEM_REF_APP;
			 else if (isSystemApp(pInfo)) ret = SYSTEM_APP;
			 else if (isSystemUpdateApp(pInfo)) ret = SYSTEM_UPDATE_APP;			 
		 } catch (PackageManager.NameNotFoundException e) {
		 }
		 return ret;
	 }
	 
	 /**
	     * 判断否是执行权限的应用(系统应用)
	     */
	 public static boolean isSystemApp(PackageInfo pInfo) {
		 return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	 }
	 
	 /**
	     * 判断否是执行权限的应用(更新的系统应用)
	     */
	 public static boolean isSystemUpdateApp(PackageInfo pInfo) {
		 return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
	 }
	 
	 /**
	     * 判断否是执行权限的应用
	     */
	 public static boolean isUserApp(PackageInfo pInfo) {
		 // A user app is one with neither the system flag nor the updated-system flag set.
		 return !isSystemApp(pInfo) && !isSystemUpdateApp(pInfo);
	 }
	 
	 /**
	  * 获取windows宽度
	  */
	 public static int getWindowWidth(Context context){   
		 WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);          
		 Display display = manage.getDefaultDisplay();   
		 // Returns the default display's raw width in pixels; the height method below does the
		 // same for height.
		 return display.getWidth();
	 }   
	 /**
	  * 获取windows高度
	  */
	 public static int getWindowHight(Context context){   
		 WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);          
		 Display display = manage.getDefaultDisplay();   
		 return display.getHeight();
	 } 
	 
      // 将dip转换成px
      public static int dip2px(Context ctx, float dipValue) {
    	  float scale = ctx.getResources().getDisplayMetrics().density;
    	  // Adding 0.5 rounds to the nearest pixel, e.g. 10 dip at density 1.5 gives 15.5, which
    	  // truncates to 15, and 3 dip gives 5.0, which becomes 5.
    	  return (int) (dipValue * scale + 0.5f);
      }

    /**
     * 判断PackageManager.PERMISSION_GRANTED/PERMISSION_DENIED
     * 
     * @param permission = "android.permission.CALL_PHONE"之类的权限
     * 
     */
	 public static boolean isPermissionDenied(Context context, String permission) {
		 // The check runs on the application context, so it covers the calling process or this app
		 // itself.
		 return PackageManager.PERMISSION_DENIED == (context
				 .getApplicationContext().checkCallingOrSelfPermission(
						 permission));
	 }
}
