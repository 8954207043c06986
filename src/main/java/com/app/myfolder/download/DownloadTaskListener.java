/*
 * Callback contract that follows a task through its stages: added, connecting, started with its
 * total size, progress in bytes, ended and done with a success flag. Each call carries the task's
 * appended position and download id; refreshUI asks for a redraw.
 */
package com.app.myfolder.download;

public interface DownloadTaskListener {

	public void downloadStarted(DownloadTask downloadTask,
			int appendedPosition, int downloadId, long downToal);

	public void downloadProgress(DownloadTask downloadTask,
			int appendedPosition, int downloadId, long downedByte, long totalByte);

	public void downloadEnded(DownloadTask downloadedTask,
			int appendedPosition, int downloadId);

	public void startConnecting(DownloadTask downloadTask,
			int appendedPosition, int downloadId);

	public void endConnecting(DownloadTask downloadTask,
			int appendedPosition, int downloadId, DownloadException e);

	public void addNewTask(DownloadTask downloadTask, int appendedPosition,
			int downloadId);

	public void downloadTaskDone(int appendedPosition, int downloadId,
			boolean isSuccess);

	public void refreshUI();
}
