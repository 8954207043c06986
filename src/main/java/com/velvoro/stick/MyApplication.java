/*
 * Keeps itself in a static field on creation, then registers a headset-plug receiver and a
 * media-button receiver component before initializing HttpTools, LocalUtil and FolderConfig.
 * onTerminate unregisters both receivers. The static isHeadSet flag is shared with MyService,
 * which uses it to decide whether to show the headset screen.
 */
package com.velvoro.stick;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.app.myfolder.FolderConfig;
import com.velvoro.stick.utils.HttpTools;
import com.velvoro.stick.utils.LocalUtil;

public class MyApplication extends Application {

	private HeadsetPlugReceiver mHeadsetPlugReceiver;
	private AudioManager mAudioManager;
	ComponentName mMediaButtonReceiver;
	/**
	 * Null until onCreate runs, so getInstance returns null before that.
	 */
	private static MyApplication mInstance = null;

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * MyService sets this true the first time it handles a headset start and ignores those starts
	 * while it stays true.
	 */
	public static boolean isHeadSet = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		registerMonitor();
		HttpTools.init();
		LocalUtil.init(this);
		FolderConfig.init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterMonitor();
	}

	/**
	 * Null checks cover receivers that registerMonitor never set up.
	 */
	private void unregisterMonitor() {
		if (mAudioManager != null) {
			mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
		}
		if (mHeadsetPlugReceiver != null) {
			unregisterReceiver(mHeadsetPlugReceiver);
		}
	}

	private void registerMonitor() {
		mHeadsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Integer.MAX_VALUE is the highest priority a filter can take.
		mFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mHeadsetPlugReceiver, mFilter);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The same HeadsetPlugReceiver class receives media button events through this component
		// name.
		mMediaButtonReceiver = new ComponentName(getPackageName(), HeadsetPlugReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
	}

	private void init() {
		new Thread(new Runnable() {
			public void run() {
				try {
					registerMonitor();
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
