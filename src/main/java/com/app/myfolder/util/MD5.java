package com.app.myfolder.util;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string's UTF-8 bytes; names the download files.
 */
public class MD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Trace.wtf(e);
			return null;
		}
	}
}
