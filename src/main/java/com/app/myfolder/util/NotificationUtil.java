package com.app.myfolder.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.app.myfolder.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态栏消息
 * 
 *
 */
public class NotificationUtil {
	public final static String TAG = "NotificationUtil";
	public final static int SOFTINSTALL = 0x00003;
	/**
	 * Cached from the first context passed in and reused for all later calls.
	 */
	private static NotificationManager nm;
	private Context contex;
	
	public static final int DOWNLOAD_ID = 40001;
	
	/**
	 * Each id is kept once, in order of first use. Cancelling notifications does not remove ids
	 * from this list.
	 */
	public static List<Integer> notifyIDs = new ArrayList<Integer>();
	
	private static NotificationManager getNotificationManager(Context context) {
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return nm;
	}
	
	/**
	 * 推送消息提醒
	 * @param context
	 * @param tickertext
	 * @param icon
	 */
	public static void nofityAppDownload(Context context, String tickertext,
			int icon) {
	}
	
	/**
	 * 保存消息id到列表里
	 * 
	 * @param id
	 */
	public static void saveNotifyId(int id){
		if(!notifyIDs.contains(id)){
			notifyIDs.add(id);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param tickertext
	 * @param contextText
	 * @param intent
	 * @param notificationId
	 * @param icon
	 */
	public static void sendNotify(Context context, String tickertext,
			String contextText, Intent intent, int notificationId, int icon) {
		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());
		PendingIntent pendingIntent = null;
		if (intent != null) {
			// The notification's id is the request code, so each notification keeps its own
			// PendingIntent, and a repost under the same id gets the new extras.
			pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
		}
		notification.setLatestEventInfo(context, tickertext, contextText,
			pendingIntent);
		// Auto-cancel removes the notification when the user taps it.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = getNotificationManager(context);
		nm.notify(notificationId, notification);
		saveNotifyId(notificationId);
	}
	
	public static void cancelAllNotify(Context context){
		NotificationManager nm = getNotificationManager(context);
		// Clears every notification this app has posted, not only those recorded in notifyIDs.
		nm.cancelAll();
	}
	
	/**
	 * 下载通知栏信息
	 * 
	 * @param context
	 * @param task
	 * @param icon
	 * @param downloadCount
	 */
	public static void notifyDownloadInfo(Context context, DownloadTask task,
			int icon, int downloadCount) {
	}
	
	
	/**
	 * 清楚指定通知栏消息
	 * 
	 * @param context
	 * @param notificationId
	 */
	public static void clearNofity(Context context, int notificationId) {
		NotificationManager nm = getNotificationManager(context);
		nm.cancel(notificationId);
	}
}
