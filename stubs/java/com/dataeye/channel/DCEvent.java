/* Stand-in for the DataEye analytics SDK's event call: an analytics service, so it sends nothing. */
package com.dataeye.channel;

import java.util.Map;

public class DCEvent {
	public static void onEvent(String eventId, String label) {
	}

	public static void onEvent(String eventId, Map<String, ?> values) {
	}
}
