/*
 * Callback contract that passes one AppBean to addBoxDownload.
 */
package com.app.myfolder.download;

import com.app.myfolder.bean.AppBean;

public interface FolderSearchDownloadListener {
	public void addBoxDownload(AppBean mAppBean);
}
