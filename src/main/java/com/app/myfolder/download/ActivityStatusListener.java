/*
 * Callback contract for screen lifecycle changes: implementers receive one of six int codes,
 * ACTIVITY_RESUME through ACTIVITY_PAGE_EXIT, via activityStatusChanged.
 */
package com.app.myfolder.download;

public interface ActivityStatusListener {
	
	public static final int ACTIVITY_RESUME = 1;

	public static final int ACTIVITY_PAUSE = 2;

	public static final int ACTIVITY_STOP = 3;

	public static final int ACTIVITY_DESTROY = 4;

	public static final int ACTIVITY_PAGE_ENTER = 5;

	public static final int ACTIVITY_PAGE_EXIT = 6;

	public void activityStatusChanged(int status);
}
