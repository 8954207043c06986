/*
 * Logging facade whose methods all have empty bodies, so every call has no effect.
 */
package com.velvoro.stick.utils;

public class Trace {
	public final static String TAG = "iStick";
	
	public static void d(String msg) {
	}
	
	public static void d(String tag, String msg) {
	}
	
	public static void e(String error) {
	}
	
	public static void e(String tag, String error) {
	}
	
	public static void wtf(Throwable tr) {
	}
}
