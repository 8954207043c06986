/* Stand-in for the DataEye analytics SDK's session calls: an analytics service, so it sends nothing. */
package com.dataeye.channel;

import android.content.Context;

public class DCChannelAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
