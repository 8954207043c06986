/*
 * Keeps the last non-empty list of search results for the whole process, reached through the
 * lazily created singleton returned by init.
 */
package com.app.myfolder;

import com.app.myfolder.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

public class FolderStoreCache {

    public List<AppBean> mSearchAppCache = null;

    private static FolderStoreCache folderStoreCache = null;

    public static FolderStoreCache init() {
        if (folderStoreCache == null) {
            folderStoreCache = new FolderStoreCache();
        }
        return folderStoreCache;
    }


    public void setFolderSearchAppCache(List<AppBean> mAppBeans) {
        // An empty list leaves the earlier cache in place. A non-empty one is copied into a new
        // list, so later changes to the caller's list do not reach the cache.
        if (mAppBeans.size() > 0) {
            mSearchAppCache = new ArrayList<AppBean>();
            mSearchAppCache.addAll(mAppBeans);
        }
    }

    public List<AppBean> getFolderSearchAppCache() {
        return mSearchAppCache;
    }

}
