/* Stand-in for the DataEye SDK's settings: no collector host is configured. */
package com.dataeye.c;

public class b {
	public static String m = "";
}
