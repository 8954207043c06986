/*
 * Maps a source string to files in the data directory named by its MD5: ".app" for the partial
 * download, ".apk" for the finished one.
 */
package com.app.myfolder.download;

import com.app.myfolder.FolderConfig;
import com.app.myfolder.util.MD5;

import java.io.File;

public class DownloadUtils {
	public static String getTempFileDownloadPath(String fileFrom) {
		return FolderConfig.getDataFileDirPath()
				+ MD5.getMD5(fileFrom) + ".app";
	}

	public static String getFileDownloadPath(String fileFrom) {
		return FolderConfig.getDataFileDirPath()
				+ MD5.getMD5(fileFrom) + ".apk";
	}

	/**
	 * path is the source string, not a file path; it is hashed before the check.
	 */
	public static boolean hasDownloadFile(String path) {
		File file = new File(getFileDownloadPath(path));
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public static boolean hasDownloadCacheFile(String path) {
		File file = new File(getTempFileDownloadPath(path));
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
