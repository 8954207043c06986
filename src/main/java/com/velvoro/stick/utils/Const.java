package com.velvoro.stick.utils;

/**
 * Addresses of the app's update host. Not final, so that a start or a test can point them at
 * another server.
 */
public class Const {

	public static String SERVER = "http://update.velvoro.example/stick/";

	/** Self-update check, posted with the app's parameters and module=apkupdate. */
	public static String SELF_UPDATE = SERVER + "selfUpdate.do";

	/** Feedback, posted with phone and content. */
	public static String FEEDBACK_CMD = SERVER + "feedback.do";
}
