package com.app.myfolder.util;

/**
 * debug调试工具类
 * 
 *
 */
public class Trace
{
	/**
	 * Every method here has an empty body, so calls do nothing, though callers still build their
	 * message strings.
	 */
	public final static String TAG = "folder";

	/**
	 * 调试函数
	 * 
	 * @param msg
	 *            调试信息
	 */
	public static final void d(String msg)
	{
	}

	/**
	 * 
	 * @param msg
	 */
	public static final void e(String msg)
	{
	}

	/**
	 * 调试函数
	 * 
	 * @param tag
	 *            调试信息
	 * @param msg
	 *            调试信息
	 */
	public static final void d(String tag, String msg)
	{
	}

	/**
	 * 调试函数
	 * 
	 * @param tag
	 *            调试信息
	 * @param error
	 *            调试信息
	 */
	public static final void e(String tag, String error)
	{
	}

	/**
	 * 调试函数
	 * 
	 * @param tr
	 *            调试信息
	 */
	public static void wtf(Throwable tr){
	}
}
