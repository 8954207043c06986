/*
 * Stateless static helpers for pixel and dp conversion, screen size, percentages, byte-size text,
 * returning to the home screen, starting a view animation and requesting a launcher shortcut.
 * Screen size is read two ways: through an Activity's default display, or through a Context's
 * resource display metrics.
 */
package com.app.myfolder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class UtilTool {

	public static int getStatusBarHeight() {
		// Looks up the framework dimension named status_bar_height through system resources. If
		// the identifier is not found, the id is 0 and getDimensionPixelSize throws.
		return Resources.getSystem().getDimensionPixelSize(
				Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: 5px at density 1.5 gives about 3.33 + 0.5, which
		// truncates to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获得屏幕高度
	 * 
	 * @return px
	 */
	public static int phoneHeightPixels(final Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获得屏幕宽度
	 * 
	 * @return px
	 */
	public static int phoneWidthPixels(final Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 求百分比
	 * 
	 * @param x
	 * @param total
	 * @return
	 */
	public static int getPercent(double x, double total) {
		String result = "";
		NumberFormat formatter = new DecimalFormat("0");
		// When total is 0, the quotient is infinite or NaN. The formatted text is then not an
		// integer, so parseInt throws NumberFormatException.
		Double dou = new Double(x / total);
		// The "0" pattern rounds to a whole number, so x = 1 and total = 3 give 33.33, which
		// formats as "33" and returns 33.
		result = formatter.format((dou * 100));
		return Integer.parseInt(result);
	}

	/**
	 * 搜索格式化
	 * 
	 * @param searchText
	 * @return
	 */
	public static String searchTextFormat(String searchText) {
		return searchText.trim();
	}

	public static String formatFlowData(String flowData) {
		String newFlowData = null;
		double oldFlowData = 0.00;
		DecimalFormat df = new DecimalFormat("0.00");
		try {
			oldFlowData = Double.valueOf(flowData);
		} catch (Exception e) {
		}
		// Text that fails to parse leaves the value at 0 and yields "0B ".
		if (oldFlowData == 0.00) {
			newFlowData = 0 + "B ";
		} else if (oldFlowData < 1024) {
			// Below 1024, the original text is echoed with "B " instead of the parsed value, so
			// "12.0" gives "12.0B ".
			newFlowData = flowData + "B ";
		} else if (oldFlowData >= 1024 && oldFlowData < (1024 * 1024)) {
			// Each larger unit divides by the matching power of 1024. For example, 1536 gives
			// 1.50KB.
			newFlowData = df.format(oldFlowData / 1024) + "KB";
		} else if (oldFlowData >= (1024 * 1024)
				&& oldFlowData < (1024 * 1024 * 1024)) {
			newFlowData = df.format(oldFlowData / (1024 * 1024)) + "MB";
		} else if (oldFlowData >= (1024 * 1024 * 1024)) {
			newFlowData = df.format(oldFlowData / (1024 * 1024 * 1024)) + "GB";
		}
		return newFlowData;

	}

	/**
	 * 转换文件大小
	 *
	 * @param size
	 * @return
	 */
	public static String formatSize(long size) {
		String fileSizeString = "0B";
		// The "#.00" pattern always shows two decimals, so 512 gives "512.00B" and 1536 gives
		// "1.50KB".
		DecimalFormat df = new DecimalFormat("#.00");
		// Zero and negative sizes both give "0B".
		if (size <= 0) {
			fileSizeString = "0B";
		} else if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 回主程序
	 * 
	 * @param context
	 */
	public static void goBackHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	/**
	 * 获取手机屏幕宽
	 * 
	 * @return px
	 */
	public static int getMobileWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取手机屏幕高
	 * 
	 * @return px
	 */
	public static int getMobileHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setRecommend(Context context, int id, View view) {
		// The id must be an animation resource. The animation starts on the view right away.
		Animation anim = AnimationUtils.loadAnimation(context, id);
		view.startAnimation(anim);
	}

	/**
	 * 获取当前小时
	 * 
	 */
	public static int getCurrentHourOfDay() {
		Calendar calendar = Calendar.getInstance();
		// Hour from 0 to 23 in the default time zone.
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 创建桌面快捷方式
	 * 
	 * @param context
	 * @param title
	 * @param bitmap
	 * @param realIntent
	 */
	public static void createDesktopShortCut(Context context, String title,
			Bitmap bitmap, Intent realIntent) {
		// 创建快捷方式的intent广播
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 添加快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 添加快捷方式的图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 快捷方式的动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, realIntent);
		// The broadcast returns nothing. Whether a shortcut appears depends on a launcher receiver
		// handling this action.
		context.sendBroadcast(shortcut);
	}
}
