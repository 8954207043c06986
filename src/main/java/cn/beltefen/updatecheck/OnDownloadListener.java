/*
 * Receives byte progress and the final State code with its file, which is null for some failures.
 */
package cn.beltefen.updatecheck;

import java.io.File;

public interface OnDownloadListener {
	public void onDownloadProgress(int totalSize, int currentSize);
	
	public void onDownloadFinished(int state, File file);
}
