/*
 * Each getInstance call builds a new object around the application context's ConnectivityManager.
 * isConnected reads the active network at call time, and gives false when there is none or it is
 * not connected.
 */
package com.app.myfolder.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online now.
 */
public class NetworkStatus {

	private ConnectivityManager mConnectivityManager;

	private NetworkStatus(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static NetworkStatus getInstance(Context context) {
		return new NetworkStatus(context);
	}

	public boolean isConnected() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
