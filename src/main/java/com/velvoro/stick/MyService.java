/*
 * Reacts to start intents whose "headset" extra is true, but only while MyApplication.isHeadSet is
 * false. It sets that flag first, then checks on a background thread. There it launches
 * HeadsetPlugActivity as a new task only when a wired headset is still connected and this app is
 * not in the foreground.
 */
package com.velvoro.stick;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import com.velvoro.stick.ui.HeadsetPlugActivity;

import java.util.List;

public class MyService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!MyApplication.isHeadSet&&intent != null){
			boolean isheadset = intent.getBooleanExtra("headset", false);
			if(isheadset){
				MyApplication.isHeadSet = true;
				show();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void show() {
		new Thread(new Runnable() {
			public void run() {
				// The headset state is read again here, so the screen is skipped if it was
				// unplugged after the intent was sent.
				if (!isAppOnForeground() && isInsertHeadSet()) {
					Intent intent = new Intent(MyService.this, HeadsetPlugActivity.class);
					// Starting an activity from a service context requires the new-task flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		}).start();
	}

	private boolean isInsertHeadSet() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.isWiredHeadsetOn();
	}

	/**
	 * From Lollipop on, it looks for a process named after the package with foreground importance,
	 * and a null process list counts as background. Older versions compare the package of the top
	 * task's top activity.
	 */
	private boolean isAppOnForeground() {
		boolean isOnForeground = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = getApplicationContext().getPackageName();
			List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null)
				return false;
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;
				}
			}
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			isOnForeground = getApplicationContext().getPackageName().equals(cn.getPackageName());
		}
		return isOnForeground;
	}
}
