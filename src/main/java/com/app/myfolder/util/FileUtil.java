/*
 * Static helpers for storage state, size text, read permission, renaming, writing UTF-8 text,
 * zipping, asset text and the install id. The private copy routine streams bytes in 8 KB chunks
 * for both the zip writer and the asset reader.
 */
package com.app.myfolder.util;

import android.content.Context;
import android.os.Environment;

import com.app.mid.Mid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String formatFileSize(long size) {
		return UtilTool.formatSize(size);
	}

	/**
	 * Lets the package installer read a downloaded archive.
	 */
	public static void chmod(String path) {
		// Passing false as the second argument grants read access beyond the file's owner.
		new File(path).setReadable(true, false);
	}

	public static boolean renameFile(String from, String to) {
		// renameTo returns false rather than throwing when the rename fails, for example when the
		// source is missing.
		return new File(from).renameTo(new File(to));
	}

	public static void writeSDFile(String path, String content) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Zips one file, or the files of a folder, into zipPath; each entry is named after its file.
	 */
	public static void ZipFolder(String srcPath, String zipPath) throws Exception {
		File src = new File(srcPath);
		// Only the folder's direct entries are listed, and entry names carry no path, so the zip
		// is flat.
		File[] files = src.isDirectory() ? src.listFiles() : new File[] { src };
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				try {
					copy(in, zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}

	public static String getMid(Context context) {
		return Mid.getMid(context);
	}

	/**
	 * The text of an asset, or null when there is none.
	 */
	public static String getFromAss(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The bytes are decoded only after the whole asset is read, so a multi-byte character
			// split across two chunks stays intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Trace.wtf(e);
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
