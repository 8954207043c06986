package com.app.myfolder.download;

/**
 * A failed, cancelled or queued download. Codes: 0 waiting, 1 cancelled, 2 no storage, 5
 * incomplete, 6 I/O error, 7 bad HTTP status, 8 network lost. It is not an IOException, so a
 * bad status thrown inside Downloader's I/O block keeps its code.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	private int mCode;
	private long mPartialLength;
	private int mHttpStatus;

	public DownloadException(int code) {
		this(code, null);
	}

	public DownloadException(int code, String message) {
		super(message);
		mCode = code;
	}

	public DownloadException(String message, long partialLength) {
		super(message);
		mPartialLength = partialLength;
	}

	public DownloadException(String message, long partialLength, int code) {
		this(message, partialLength);
		mCode = code;
	}

	public DownloadException(String message, long partialLength, int code, int httpStatus) {
		this(message, partialLength, code);
		mHttpStatus = httpStatus;
	}

	public int getCode() {
		return mCode;
	}

	public long getPartialLength() {
		return mPartialLength;
	}
}
