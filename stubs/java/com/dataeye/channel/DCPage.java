/* Stand-in for the DataEye analytics SDK's page calls: an analytics service, so it sends nothing. */
package com.dataeye.channel;

public class DCPage {
	public static void onEntry(String page) {
	}

	public static void onExit(String page) {
	}
}
