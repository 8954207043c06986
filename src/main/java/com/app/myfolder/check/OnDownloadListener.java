/*
 * Callbacks through which a download reports its start and progress with sizes, and its finish
 * with a state code and saved path.
 */
package com.app.myfolder.check;

public interface OnDownloadListener
{

    void onDownloadStart(String title, int totalSize, int downSize, int id);

    void onDownloadFinished(int state, String title, String savePath, int id, String countId);

    void onDownloadProgress(String title, int totalSize, int downSize, int id);

}
