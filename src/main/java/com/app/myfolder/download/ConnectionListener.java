/*
 * Callback contract carrying two kinds of notice: network type changes as CONN_* codes to
 * connectionStateChanged, and package add, remove or replace events as ACTION_PACKAGE_* codes to
 * onPackageChanged.
 */
package com.app.myfolder.download;

public interface ConnectionListener {
	public static final int CONN_NONE = -1;
	public static final int CONN_UNKNOWN = 0;
	public static final int CONN_WIFI = 1;
	public static final int CONN_GPRS = 2;
	public static final int CONN_3G_4G = 3;

	public void connectionStateChanged(int connState);
	
	public static final int ACTION_PACKAGE_ADD = 1;
	public static final int ACTION_PACKAGE_REMOVED = 2;
	public static final int ACTION_PACKAGE_REPLACED = 3;
	public void onPackageChanged(String packageName, int action);
}
