/*
 * Streams one HTTP response body into an OutputStream, optionally resuming with a Range header,
 * and reports start, throttled progress and end to a DownloadListener while writing byte count,
 * percent and speed into the task's item. download(os) wraps a single attempt in a retry loop that
 * feeds the failed attempt's partial length into the next one. cancel sets a flag checked after
 * each read and aborts the request while one is in flight. The attempt closes the output stream in
 * every case.
 */
package com.app.myfolder.download;

import com.app.myfolder.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

public class Downloader {
	/**
	 * With 1, the loop in download(os) runs once: retryCount becomes 1, 1 < 1 is false, and the
	 * first DownloadException is rethrown.
	 */
	private static final int MAX_RETRY = 1;
	private static final int DEFAULT_CHUNK_SIZE = 0x8000;
	/**
	 * Minimum gap in milliseconds between progress callbacks, unless the download has just
	 * completed.
	 */
	private static final int DEFAULT_REFRESH_RATE = 800;
	private long startTime;
	private long totalSize;
	private DownloadHttp mHttpApi;
	private HttpRequestBase mHttpRequest;
	private DownloadListener listener = null;
	private DownloadTask mDownloadTask;
	private volatile boolean mcancel = false;
	/**
	 * True only while a request is being executed or read, so cancel aborts only then.
	 */
	private volatile boolean mRequest = false;
	public interface DownloadListener {
		public void downloadStarted(DownloadTask task, long totalSize);
		public void downloadProgress(DownloadTask task, long downSize, long totalSize);
		public void downloadEnded(DownloadTask task);
	}
	/**
	 * Closing the wrapper closes the stream and then consumes the entity, releasing its resources;
	 * every other call goes straight to the wrapped stream.
	 */
	private class InputStreamWrapper extends InputStream {
		private InputStream is;
		private HttpEntity entity;
		public InputStreamWrapper(InputStream is, HttpEntity entity) {
			this.is = is;
			this.entity = entity;
		}
		@Override
		public int available() throws IOException {
			return is.available();
		}
		@Override
		public void close() throws IOException {
			is.close();
			entity.consumeContent();
		}
		@Override
		public void mark(int limit) {
			is.mark(limit);
		}
		@Override
		public boolean markSupported() {
			return is.markSupported();
		}
		@Override
		public int read() throws IOException {
			return is.read();
		}
		@Override
		public int read(byte[] buffer) throws IOException {
			return is.read(buffer);
		}
		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			return is.read(buffer, offset, length);
		}
		@Override
		public void reset() throws IOException {
			is.reset();
		}
		@Override
		public long skip(long n) throws IOException {
			return is.skip(n);
		}
	}
	
	public Downloader(DownloadHttp http, HttpRequestBase request) {
		this(null, http, request);
	}
	
	public Downloader(DownloadTask task, DownloadHttp http, HttpRequestBase request) {
		this(task, http, request, null);
	}
	
	public Downloader(DownloadTask task, DownloadHttp http, HttpRequestBase request, DownloadListener listener) {
		this.mHttpApi = http;
		this.mHttpRequest = request;
		this.mDownloadTask = task;
		this.listener = listener;
	}
	
	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public long download(OutputStream os) throws Exception {
		boolean retry;
		long partialLength = 0l;
		int retryCount = 0;
		do {
			try {
				retry = false;
				retryCount++;
				// Zero means start from the beginning: -1 fails the > 0 test below, so no Range
				// header is sent.
				if(partialLength == 0l) {
					partialLength = download(os, -1l);
				} else {
					partialLength = download(os, partialLength);
				}
			} catch(DownloadException e) {
				// The next attempt continues from the byte count the exception reports.
				partialLength = e.getPartialLength();
				if(retryCount < MAX_RETRY) {
					retry = true;
				} else {
					throw e;
				}
			}
		} while(retry);
		
		return partialLength;
	}
	
	public long resume(OutputStream os, long partialLength) throws Exception {
		return download(os, partialLength);
	}
	
	/**
	 * mcancel is volatile, so a call from another thread is seen by the read loop.
	 */
	public void cancel(){
		mcancel = true;
		if (mRequest) {
			mHttpRequest.abort();
		}
	}

	public boolean isDownloadCancelled() {
		return mcancel;
	}

	private String speed(long downSize, long time) {
		if (time > 0) {
			// Bytes per second: 65,536 bytes over 500 ms gives 1000 * 65,536 / 500 = 131,072, then
			// formatted with "/S"; zero elapsed time gives "0B/S".
			return FileUtil.formatFileSize(1000L * downSize / time) + "/S";
		}
		return "0B/S";
	}
	public long download(OutputStream os, long partialLength) throws Exception {

		// Each attempt clears an earlier cancel, so cancel only takes effect once this call has
		// started.
		mcancel = false;
		long partialSize = partialLength > 0l ? partialLength : 0;
		InputStream is = null;
		boolean error_writingstream = false;
		boolean isResume = false;
		startTime = System.currentTimeMillis();
		long lasttime = 0;
		long lastPartialSize = partialSize;
		int lastper = 0;
		try {
			if (partialLength > 0l) {
				// The open-ended Range asks for every byte from partialLength on; a 206 reply is
				// then required.
				mHttpRequest.setHeader("Range", "bytes=" + partialLength + "-");
				isResume = true;
			}
			mRequest = true;
			HttpResponse response = mHttpApi.executeHttpRequest(mHttpRequest);
			int respCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// On resume the content length counts only the remaining bytes, so the offset is added
			// back: 3,000,000 left after 1,000,000 gives 4,000,000.
			totalSize = entity.getContentLength() + (partialLength > 0L ? partialLength : 0);
			if (this.listener != null) {
				this.listener.downloadStarted(this.mDownloadTask, totalSize);
			}
			boolean b_ok;
			if(isResume) {  //resume
				if(respCode != HttpStatus.SC_PARTIAL_CONTENT) {
					entity.consumeContent();
					// A reply other than 206 fails the attempt instead of writing a full body
					// after the partial one; this is a plain Exception, so download(os) does not
					// retry it.
					throw new Exception("Cannot resume download");
				}
				b_ok = true;
			} else {
				b_ok = respCode == HttpStatus.SC_OK;			
			}
			if (!b_ok) {
				entity.consumeContent();
				// Reports partial length 0, so a retry in download(os) would start again without a
				// Range header.
				throw new DownloadException("HTTP error code: " + respCode, 0L, 7, respCode);
			}
			// the wrapper consumes the entity when the stream is closed
			is = new InputStreamWrapper(entity.getContent(), entity);
			byte[] buf = new byte[DEFAULT_CHUNK_SIZE];
			int n;
			while ((n = is.read(buf)) != -1) {
				// Cancel is checked after a read returns, so the chunk just read is neither
				// written nor counted.
				if (isDownloadCancelled()) {
					break;
				}
				try {
					os.write(buf, 0, n);
					partialSize += n;
					// A Downloader made without a task has no item to write the downSize to.
					if (this.mDownloadTask != null) {
						this.mDownloadTask.mDownloadItem.downSize = partialSize;
					}
					long nowTime = System.currentTimeMillis();
					// Percent of the full size: 16,384,000 of 32,768,000 bytes gives 50; an
					// unknown zero total gives 0.
					int percent = (int) (totalSize == 0L ? 0L : partialSize * 100L / totalSize);
					// Fires at completion, or when more than 800 ms have passed and the percent
					// changed. lasttime starts at 0, so the time test passes on the first chunk; the
					// first speed is measured from the start.
					if (listener != null && (partialSize == totalSize
							|| (nowTime - lasttime > DEFAULT_REFRESH_RATE && percent != lastper))) {
						lastper = percent;
						mDownloadTask.mDownloadItem.percent = percent;
						// Speed covers only the bytes since the last callback over the time since
						// then.
						mDownloadTask.mDownloadItem.speed = speed(partialSize-lastPartialSize, nowTime - (lasttime == 0 ? startTime : lasttime));
						listener.downloadProgress(mDownloadTask, partialSize, totalSize);
						lastPartialSize = partialSize;
						lasttime = nowTime;
					}

				} catch (IOException e) {
					error_writingstream = true;
					break;
				}
			}
		} catch (IOException e) {
			// Connect or read failures are rethrown as a DownloadException so the loop in
			// download(os) can catch them.
			throw new DownloadException(6, e.getMessage());
		} finally {
			// Cleared before closing, so a later cancel does not abort a finished request.
			mRequest = false;
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					error_writingstream = true;
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// A cancel is reported before a write error and carries the bytes written so far, which a
		// caller can pass to resume.
		if (isDownloadCancelled()) {
			throw new DownloadException("Download cancelled", partialSize, 1);
		}
		if (error_writingstream) {
			throw new DownloadException("Cannot write output stream", 6L);
		}
		// downloadEnded fires only after a full read with no cancel and no write error.
		if (listener != null) {
			listener.downloadEnded(this.mDownloadTask);
		}
		return partialSize;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
