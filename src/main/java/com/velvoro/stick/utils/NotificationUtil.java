/*
 * Posts and clears status-bar notifications for self-update. One notification offers an update
 * and, when tapped, starts CommonService with the download URL, version code and a "download"
 * command. Another shows download progress as a percentage, and it is replaced in place because
 * each post reuses the same id. The NotificationManager is fetched once and cached in a static
 * field.
 */
package com.velvoro.stick.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvoro.stick.CommonService;
import com.velvoro.stick.R;

public class NotificationUtil {

	public static final String TAG = "NotificationUtil";
	/**
	 * Notification ids reuse drawable resource ids, so each kind of notification keeps its own
	 * slot, and posting again with the same id replaces the earlier one.
	 */
	public static final int NOTIFY_DOWNLOAD_ID = R.drawable.material_card_nos_pressed;
	public static final int NOTIFY_UPDATE_ID = R.drawable.perm_group_calendar;
	public static final int NOTIFY_SWITCH_ID = R.drawable.ic_launcher;
	private Context contex;
	private static NotificationManager nm;

	private static NotificationManager getNotificationManager(Context context) {

		// Cached from the first context passed in and reused after that.
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return nm;
	}

	public static void showUpdate(Context context, String url,String versionCode) {
		String title = context.getString(R.string.stick_self_title);
		String content = context.getString(R.string.stick_self_update_download);

		Notification notification = new Notification(R.drawable.ic_launcher,title, System.currentTimeMillis());

		Intent intt = new Intent(context, CommonService.class);
		intt.putExtra("url", url);
		intt.putExtra("versionCode", versionCode);
		intt.putExtra("cmd", "download");
		// FLAG_UPDATE_CURRENT makes a repeated offer replace the stored extras with the newest URL
		// and version code.
		PendingIntent pendingIntent = PendingIntent.getService(context, NOTIFY_UPDATE_ID, intt,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, content, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		getNotificationManager(context).notify(NOTIFY_UPDATE_ID, notification);
	}



	public static void showDownloadProgress(Context context, int progress) {

		String title = context.getString(R.string.stick_self_title);
		String content = context
				.getString(R.string.stick_self_download_progress);

		Notification notification = new Notification(R.drawable.ic_launcher,title, System.currentTimeMillis());

		// The percent is appended to the localized prefix, e.g. 25 gives the prefix followed by
		// "25%".
		content += progress + "%";
		notification.setLatestEventInfo(context, title, content, null);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		getNotificationManager(context).notify(NOTIFY_DOWNLOAD_ID, notification);
	}

	public static void clearNofity(Context context, int notificationId) {

		// Cancelling an id that is not showing does nothing.
		getNotificationManager(context).cancel(notificationId);
	}

}
