/*
 * Downloads a file over HTTP into a folder, optionally resuming a partial file with a Range
 * request, and reports to an OnDownloadListener. downloadFile blocks the calling thread until it
 * ends, which is why FileDownloadThread runs it. The listener gets numeric status codes through
 * onDownloadFinished, along with start and progress calls. The finally block closes the streams
 * and shuts down the HTTP client whenever one was created.
 */
package com.app.myfolder.check;

import com.app.myfolder.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

/**
 * @description Download utility, provides file download
 * */
public class DownloadUtils {
	
	/**
	 * fileName names the partial download. A file with the same name plus .apk counts as already
	 * finished and is reported with code 7 without any network call. Every report passes the path
	 * without the .apk suffix.
	 */
	public static void downloadFile(String fileUrl,String appId,String downfolder, String fileName,
			boolean resume, OnDownloadListener listener, int callback, String countId) {
		HttpClient hc = null;
		InputStream input = null;
		FileOutputStream fos = null;
		
		try {
			int downloadSize = 0;
			// bytes received in this session
			long totalSize = 0;

			File fp = new File(downfolder);
			if(!fp.exists()){
				fp.mkdirs();
			}
			
			File file = new File(downfolder + fileName+".apk");
			if(file.exists()){
				if (listener != null) {
					listener.onDownloadFinished(7, appId,
							downfolder + fileName, callback,countId);
				}
				return;
			}
			
			// Without resume, a leftover partial file is deleted so the download starts from byte
			// zero. With resume, its length becomes the Range start.
			file = new File(downfolder + fileName);
			if (!resume && file.exists() && file.isFile()) {
				file.delete();
			}

			if (resume && file.exists()) {
				FileInputStream fiis = null;
				try {
					fiis = new FileInputStream(file);
					// For a local file on a fresh stream, available() gives the file length. For
					// example, a 300,000-byte partial file leads to the header Range
					// bytes=300000-.
					downloadSize = fiis.available();
				} catch (Exception e) {
					Trace.wtf(e);
				}finally {
					if (fiis != null) {
						try {
							fiis.close();
						} catch (Exception e2) {
							Trace.wtf(e2);
						}
					}
				}
			}

			HttpGet mHttpGet = new HttpGet(fileUrl);
			if (downloadSize > 0) {
				mHttpGet.addHeader("Range", "bytes=" + downloadSize + "-");
			}
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, DATA_TIMEOUT);
			hc = new DefaultHttpClient(params);
			HttpResponse response = hc.execute(mHttpGet);
			if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				input = response.getEntity().getContent();
				// For a 206 response this is the length of the remaining part, not the whole file.
				// It is -1 when the server sends no length.
				long remoteSize = response.getEntity().getContentLength();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					input = new GZIPInputStream(input);
				}
				// A 200 is the whole file, even when a range was asked for, so it replaces the
				// partial bytes.
				fos = new FileOutputStream(file, resume
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT);

				byte[] buffer = new byte[4096];
				int dataSize = 0;
				// bufferSize is the progress threshold, not a read buffer. It is one twentieth of
				// the remote size, capped at 64 KB. For example, a remoteSize of 400,000 gives
				// 20,000, so a report fires after each run of more than 20,000 bytes, while 10 MB
				// stays at 65,536.
				int bufferSize = 64*1024;
				int newSize = 0;
				if (remoteSize > 0) {
					bufferSize = Math.min((int)(remoteSize/20), bufferSize);
				}

				// Code 1 is sent before the first byte is read, followed by onDownloadStart with
				// zero received bytes.
				if (listener != null) {
					listener.onDownloadFinished(1, appId,
							downfolder + fileName, callback,countId);
					listener.onDownloadStart(appId, (int)remoteSize, (int)totalSize, callback);
				}
				
				while ((dataSize = input.read(buffer)) > 0) {
					fos.write(buffer, 0, dataSize);
					fos.flush();
					totalSize += dataSize;

					if (listener != null) {
						newSize += dataSize;
						if (newSize > bufferSize) {
							newSize = 0;
							listener.onDownloadProgress(appId, (int)remoteSize,
									(int)totalSize,callback);
						}
					}
				}

				if (listener != null) {
					listener.onDownloadFinished(6,
							appId, downfolder + fileName, callback,countId);
				}
			} else if (listener != null) {
				listener.onDownloadFinished(5, appId,
						downfolder + fileName, callback,countId);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onDownloadFinished(5,appId,
						downfolder + fileName,callback,countId);
			}
			Trace.wtf(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				Trace.wtf(e);
			}
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}
	}

	private static final int DATA_TIMEOUT = 1000 * 30;
	private static final int CONNECT_TIMEOUT = 1000 * 15;
}
