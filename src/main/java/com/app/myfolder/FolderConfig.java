/*
 * Holds process-wide setup and settings. init runs once per process: it opens the database, sets
 * up the image loader, loads the saved domain index and registers one broadcast receiver for
 * connectivity and package changes. Static fields keep the application context and a flag for
 * whether this app is a system platform app. That flag decides whether the image disk cache and
 * the data directories stay in internal storage or may use external storage. Call init before any
 * other method, since each of them reads mContext.
 */
package com.app.myfolder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.db.SqliteDataBase;
import com.app.myfolder.download.ConnectionMonitor;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.FileUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class FolderConfig {

    private static Context mContext;

    private static String cacheDir;

    private static String fileDir;

    private static ConnectionMonitor mDownloadmMonitor;

    private static int domain_index = 0;

    private static boolean isSystemPlatformApp = false;

    /**
     * The null check on mContext turns repeated calls into no-ops. isSystemPlatformApp is set
     * before initImageLoader because the loader configuration depends on it.
     */
    public static void init(Context ctx) {
        if (null == mContext) {
            mContext = ctx.getApplicationContext();
            isSystemPlatformApp = ApkUtil.isSystemPlatformApp(mContext,mContext.getPackageName());
            SqliteDataBase.open(ctx.getApplicationContext());
            ActionEvent.Init();
            FolderConfig.initImageLoader(ctx.getApplicationContext());
            initValidDomain();
            registerMonitor();
        }
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    private static void initValidDomain() {
        // The index is kept in the shared preferences file named by Const.SHARED_PREFS_NAME under
        // the key "DVI", and defaults to 0 when it was never saved.
        SharedPreferences config_pref = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        domain_index = config_pref.getInt("DVI", 0);
    }
    
    public static int getValidDomainIndex() {
        return domain_index;
    }

    public static void setValidDomainIndex(int valid_index) {
        domain_index = valid_index;
        SharedPreferences config_pref = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, so the new index is on disk when this
        // returns.
        config_pref.edit().putInt("DVI", domain_index).commit();
    }

    private static void registerMonitor() {
        // One ConnectionMonitor receives both filters. Because the field stays set after this, the
        // receiver is registered only once in this process.
        if (mDownloadmMonitor == null) {
            mDownloadmMonitor = new ConnectionMonitor();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mDownloadmMonitor, mFilter);

            IntentFilter mFilter2 = new IntentFilter();
            mFilter2.addAction(Intent.ACTION_PACKAGE_ADDED);
            mFilter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
            mFilter2.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            mFilter2.addDataScheme("package");
            mContext.registerReceiver(mDownloadmMonitor, mFilter2);

            DownloadTaskManager.getInstance().initConnectPackageListener();
        }
    }

    /**
     * Builds the loader only if nothing has initialised it yet. Both branches use an 8 MiB memory
     * cache (8 * 1024 * 1024 = 8,388,608 bytes), MD5-named disk files, FIFO task order, a 10 s
     * connect timeout and a 30 s read timeout. Only the system platform build sets an unlimited
     * disk cache in the internal cache directory.
     */
    private static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config;
            if(isSystemPlatformApp){
                config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCacheSize(8 * 1024 * 1024).diskCache(new UnlimitedDiscCache(context.getCacheDir())).diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).imageDownloader(new BaseImageDownloader(context, 10 * 1000, 30 * 1000)).build();
            }else{
                config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCacheSize(8 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).imageDownloader(new BaseImageDownloader(context, 10 * 1000, 30 * 1000)).build();
            }
            ImageLoader.getInstance().init(config);
        }
    }

    public static String getDataCacheDirPath() {
        // Recomputed on each call so it follows the current storage state. If any call here
        // throws, such as on a null external directory, the previous value is returned, which is
        // null before the first success.
        try{
            if(isSystemPlatformApp){
                cacheDir = mContext.getCacheDir().getAbsolutePath() + "/";
            }else{
                if (FileUtil.isSdcardExist()) {
                    cacheDir = mContext.getExternalCacheDir().getAbsolutePath() + "/";
                } else {
                    cacheDir = mContext.getCacheDir().getAbsolutePath() + "/";
                }
            }
        }catch(Exception e){}
        return cacheDir;
    }

    /**
     * Makes the same choice as getDataCacheDirPath but with files directories.
     * getExternalFilesDir(null) gives the app's top-level external files folder. Each path ends
     * with "/" so callers can append a file name.
     */
    public static String getDataFileDirPath() {
        try{
            if(isSystemPlatformApp){
                fileDir = mContext.getFilesDir().getAbsolutePath() + "/";
            }else{
                if (FileUtil.isSdcardExist()) {
                    fileDir = mContext.getExternalFilesDir(null).getAbsolutePath() + "/";
                } else {
                    fileDir = mContext.getFilesDir().getAbsolutePath() + "/";
                }
            }
        }catch(Exception e){}
        return fileDir;
    }

}
