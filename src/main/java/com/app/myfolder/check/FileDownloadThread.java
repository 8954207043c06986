/*
 * Runs DownloadUtils.downloadFile on its own thread with the settings captured in the constructor,
 * so listener callbacks arrive on that background thread.
 */
package com.app.myfolder.check;

/**
 * 文件下载器 
 * */
public class FileDownloadThread extends Thread {

	/**网络地址*/
	private String downloadUrl; 
	/**保存路径*/
	private String filePath;
	/**文件名称*/
	private String fileName;
	/**已下载长度*/
	private int downloadSize = 0; 
	/**是否完成*/
	private boolean isFinished = false; 
	private OnDownloadListener downloadListener;
	private String countId;
	private int callback;
	/**对应fileId*/
	private String fileId;
	
	private boolean isAppend = false;

	/**
	 * 构造函数
	 * 
	 * @param url
	 *            下载地址
	 * @param filepath
	 *            保存路径
	 * @param filename
	 *            文件名
	 */
	public FileDownloadThread(String url, String fileId, String filepath, String filename,
			OnDownloadListener mListener, int callback, String countId, boolean resume) {
		this.downloadUrl = url;
		this.fileId = fileId;
		this.fileName = filename;
		this.filePath = filepath;
		this.downloadListener = mListener;
		// resume is passed through as the append flag. True continues an existing partial file
		// with a Range request, and false deletes that file first.
		this.isAppend = resume;
		this.callback = callback;
		this.countId = countId;
	}
	
	public void setProgressCallback(boolean isProgressCallback){
	}

	/**
	 * 下载是否完成
	 */
	public boolean isFinished() {
		return isFinished;
	}
	
	/**
	 * 已经下载的内容大小
	 */
	public int getDownloadSize() {
		return downloadSize;
	}

	@Override
	public void run() {
		// Lowers this thread to background priority before the blocking download so it competes
		// less with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		DownloadUtils.downloadFile(downloadUrl, fileId, filePath, fileName, isAppend,
				downloadListener, callback, countId);
	}
}
