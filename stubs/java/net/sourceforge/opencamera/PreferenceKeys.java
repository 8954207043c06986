/* Stand-in for the camera app's preference keys: the keys under which the camera settings are kept in the default SharedPreferences. */
package net.sourceforge.opencamera;

public class PreferenceKeys {
	public static String getQualityPreferenceKey() {
		return "preference_quality";
	}

	public static String getLocationPreferenceKey() {
		return "preference_location";
	}

	public static String getVideoStabilizationPreferenceKey() {
		return "preference_video_stabilization";
	}

	public static String getShowTimePreferenceKey() {
		return "preference_show_time";
	}

	public static String getShutterSoundPreferenceKey() {
		return "preference_shutter_sound";
	}

	public static String getBurstModePreferenceKey() {
		return "preference_burst_mode";
	}

	public static String getBurstIntervalPreferenceKey() {
		return "preference_burst_interval";
	}
}
