/*
 * onReceive sorts each broadcast. A connectivity change becomes one CONN_* value from
 * getConnectionState and goes to every listener. An added, removed or replaced package is mapped
 * to its ACTION_PACKAGE_* code and sent with the package name. Any other action is dropped. The
 * listeners live in one static set, so it does not matter which receiver instance the system
 * creates.
 */
package com.app.myfolder.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands connectivity changes (as CONN_*) and package events (as ACTION_PACKAGE_*) to every
 * registered ConnectionListener. FolderConfig registers it for both.
 */
public class ConnectionMonitor extends BroadcastReceiver {

	/**
	 * The copy-on-write set lets listeners register or unregister while onReceive iterates over
	 * it, and it holds a listener added twice only once.
	 */
	private static final Set<ConnectionListener> mListeners = new CopyOnWriteArraySet<ConnectionListener>();

	public static void registerConnectionMonitor(ConnectionListener listener) {
		mListeners.add(listener);
	}

	public static void unregisterConnectionMonitor(ConnectionListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			int state = getConnectionState(context);
			for (ConnectionListener listener : mListeners) {
				listener.connectionStateChanged(state);
			}
			return;
		}
		int packageAction;
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			packageAction = ConnectionListener.ACTION_PACKAGE_ADD;
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// The removal that comes before a replacement is no removal.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			packageAction = ConnectionListener.ACTION_PACKAGE_REMOVED;
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			packageAction = ConnectionListener.ACTION_PACKAGE_REPLACED;
		} else {
			return;
		}
		if (intent.getData() == null) {
			return;
		}
		// The package name is the data URI's scheme-specific part, so package:com.example gives
		// com.example.
		String packageName = intent.getData().getSchemeSpecificPart();
		for (ConnectionListener listener : mListeners) {
			listener.onPackageChanged(packageName, packageAction);
		}
	}

	/**
	 * Checks run in order: no active network, or one not connected, gives CONN_NONE; Wi-Fi gives
	 * CONN_WIFI; any other non-mobile type gives CONN_UNKNOWN; mobile gives CONN_GPRS for the
	 * listed 2G subtypes and CONN_3G_4G for every other subtype.
	 */
	private static int getConnectionState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ConnectionListener.CONN_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConnectionListener.CONN_WIFI;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return ConnectionListener.CONN_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return ConnectionListener.CONN_GPRS;
		default:
			return ConnectionListener.CONN_3G_4G;
		}
	}
}
