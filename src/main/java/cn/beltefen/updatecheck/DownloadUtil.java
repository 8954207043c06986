/*
 * Downloads a URL into a file on a background thread, can resume from a partial ".tmp" file, and
 * reports progress and a final State code through an OnDownloadListener. downloadFile first checks
 * that both the target and its temp file resolve inside the folder. It reuses an existing target
 * as ALREADY_DOWNLOADED, then streams the response into the temp file and renames it to the target
 * only after the body has been read.
 */
package cn.beltefen.updatecheck;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	
	public static class State {
		public static final int SUCCESS = 0;
		public static final int ALREADY_DOWNLOADED = 1;
		public static final int FAIL = -1;
	}
	
	/**
	 * Returns at once, and every listener call happens on the new worker thread rather than the
	 * caller's. With append true a leftover temp file is resumed; with append false it is
	 * discarded.
	 */
	public static void downloadFile(final Context context, final String urlStr, final File downfolder, final String fileName, final boolean append, final OnDownloadListener downloadListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void run() {
				int currentSize = 0;
				long downloadSize = 0;
				long totalSize = 0;
				InputStream is = null;

				if (!downfolder.exists()) {
					downfolder.mkdirs();
				}
				File file = new File(downfolder, fileName);
				File tmpFile = new File(downfolder, fileName + ".tmp");
				// Rejects a fileName such as "../x" that would put either file outside downfolder,
				// before any request is made.
				if (!isInsideFolder(downfolder, file) || !isInsideFolder(downfolder, tmpFile)) {
					if (null != downloadListener) {
						downloadListener.onDownloadFinished(State.FAIL, null);
					}
					return;
				}
				// A finished file from an earlier run is reused without a request and made
				// world-readable, as on success.
				if (file.exists()) {
					file.setReadable(true, false);
					if (null != downloadListener) {
						downloadListener.onDownloadFinished(State.ALREADY_DOWNLOADED, file);
					}
					return;
				}
				// A leftover temp file is handled in one of three ways: without append it is
				// deleted; with append its available byte count becomes the resume offset
				// currentSize; if it is a directory the download fails. With no temp file,
				// currentSize stays 0 and no Range header is sent.
				if (!append && tmpFile.exists() && tmpFile.isFile()) {
					tmpFile.delete();
				} else if (append && tmpFile.exists() && tmpFile.isFile()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(tmpFile);
						currentSize = fis.available();
					} catch (Exception e) {

					} finally {
						if (null != fis)
							try {
								fis.close();
							} catch (Exception e1) {
							}
					}
				} else if (tmpFile.exists() && !tmpFile.isFile()) {
					if (null != downloadListener) {
						downloadListener.onDownloadFinished(State.FAIL, null);
					}
					return;
				}

				HttpGet request = new HttpGet(urlStr);

				// Resume a partial download from the bytes already on disk
				if (currentSize > 0)
					request.addHeader("Range", "bytes=" + (currentSize) + "-");

				FileOutputStream fos = null;
				HttpClient httpClient = null;

				try {
					HttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params,
							CONNECT_TIMEOUT);
					httpClient = new DefaultHttpClient(params);
					HttpResponse response = httpClient.execute(request);
					// Only 200 and 206 are accepted; any other status reports FAIL and keeps the
					// temp file for a later resume.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
							|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {

						is = response.getEntity().getContent();
						totalSize = response.getEntity()
								.getContentLength();

						Header contentEncoding = response
								.getFirstHeader("Content-Encoding");
						if (contentEncoding != null
								&& contentEncoding.getValue()
										.equalsIgnoreCase("gzip")) {
							is = new GZIPInputStream(is);
						}
						// A 200 is the whole file, even when a range was asked for, so it replaces the
						// partial bytes.
						fos = new FileOutputStream(tmpFile, append
								&& response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT);
						byte[] buffer = new byte[4096];
						int length = 0;
						int speedLength = 0;
						// Progress fires once more than updateUnit bytes have arrived since the
						// last report, where updateUnit is 20480 or a twentieth of the length if
						// that is smaller. For a 100000-byte response, 100000/20 = 5000, so there
						// are about 20 reports; an unknown (negative) length keeps 20480.
						int updateUnit = 20 * 1024;
						if (totalSize > 0) {
							updateUnit = Math.min((int) (totalSize / 20),
									updateUnit);
						}
						if (null != downloadListener) {
							downloadListener.onDownloadProgress(
									(int) totalSize, (int) downloadSize);
						}
						// read returns -1 at end of stream. downloadSize counts only this
						// response's bytes and starts at 0 even when resuming.
						while ((length = is.read(buffer)) > 0) {
							fos.write(buffer, 0, length);
							fos.flush();
							downloadSize += length;
							if (null != downloadListener) {
								speedLength += length;
								if (speedLength > updateUnit) {
									speedLength = 0;
									downloadListener.onDownloadProgress(
											(int) totalSize,
											(int) downloadSize);
								}
							}
						}
						// The target is replaced only after the whole body is written, so a
						// half-written target never appears under the final name.
						file.delete();
						tmpFile.renameTo(file);
						file.setReadable(true, false);
						if (null != downloadListener) {
							downloadListener.onDownloadFinished(
									State.SUCCESS, file);
						}
					} else if (null != downloadListener) {
						downloadListener.onDownloadFinished(State.FAIL, tmpFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != downloadListener) {
						downloadListener.onDownloadFinished(State.FAIL, tmpFile);
					}
				} finally {
					// Closes the streams and shuts down this call's own client, whether the
					// download succeeded, failed or threw.
					try {
						if (null != fos)
							fos.close();
						if (null != is)
							is.close();
					} catch (Exception e) {
					}
					if (null != httpClient)
						httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
	 * stops a sibling such as /data/apps2 from matching the base /data/apps. An IOException counts
	 * as outside.
	 */
	private static boolean isInsideFolder(File folder, File target) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
