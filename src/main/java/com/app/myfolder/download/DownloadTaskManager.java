/*
 * Tracks and runs APK downloads for listed apps from a single shared manager. mAllTasks holds
 * every known task keyed by file URL, and downloadTasks holds the ones handed to the thread pool.
 * A request goes through addDownloadTask or goOnDownloadTask to startDownloadTask, then addTask,
 * which builds a runnable, and executeTask, which submits it. The runnable calls downloading to
 * fill a temp file, rename it when complete, record the result and open the installer. When a
 * runnable finishes, the pool's afterExecute calls addTask again to pull the next waiting task
 * from the database. Listener callbacks, network state and package events keep the UI helpers and
 * stored states in sync.
 */
package com.app.myfolder.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.DownloadService;
import com.app.myfolder.FolderConfig;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.DownloadItem;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.db.AppDownloadDB;
import com.app.myfolder.db.AppStartDB;
import com.app.myfolder.db.FolderAppDB;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.DownloadStatus;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.Trace;
import com.app.myfolder.view.DownloadProgressBar;
import com.dataeye.channel.DCEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadTaskManager implements ConnectionListener
{
    /**
     * Created lazily by getInstance. onDestroy clears it, so the next getInstance call builds a
     * new manager that reloads its tasks.
     */
    private static DownloadTaskManager mInstance;

    /**
     * Upper bound on entries in downloadTasks, checked in executeTask. With 2, a third submission
     * is marked waiting rather than executed, even though the pool has three threads.
     */
    public static final int MAX_DOWNLOAD = 2;
    /**
     * downloading counts attempts from 1. With 3, a retryable failure on attempt 1 or 2 sleeps 5 s
     * and loops, while a failure on attempt 3 ends the task as paused.
     */
    public static final int MAX_DOWNLOAD_RETRY = 3;

    /**
     * Starts true, so addTask does nothing until startDownloadTask clears it. stopDownloadTask and
     * a failed SD-card check set it again, after which addTask only resets the progress counter.
     */
    private boolean mstopTask = true;

    /**
     * Used as a concurrent set: only the keys matter and each value is the manager itself. Its
     * weakly consistent iteration lets listeners be added or removed while a notification loop is
     * running.
     */
    private ConcurrentHashMap<DownloadTaskListener,Object> mListenersMap;
    /**
     * Live key view of mListenersMap, so every notification loop sees the current listeners
     * without copying.
     */
    private Set<DownloadTaskListener> mListeners;

    private DownloadHttp mHttp;
    private DownloadListenerImpl mDownloadListener;

    /**
     * mProgressTask counts tasks marked ongoing: updateTaskDB raises it on ONGOING and lowers it,
     * never below 0, on WAIT, PAUSE or RETRY, and cancelTask lowers it too. mTotalTask is
     * recounted from storage in startDownloadTask. Both values are passed to every listener
     * callback.
     */
    private int mProgressTask;
    private int mTotalTask;
    /**
     * Result of the latest endConnecting call: true when it had no error. downloadTaskDone reports
     * it.
     */
    private boolean mSuccess;

    private Context mContext;

    /**
     * Seeded from NetworkStatus and updated only by connectionStateChanged. While false, addTask
     * queues nothing, goOnDownloadTask shows a toast, and fillStatus turns a waiting task into a
     * paused one.
     */
    private boolean mConnectionState;

    /**
     * Set by applicationExit and cleared by startDownloadTask. While set, listener notifications
     * are skipped and isCancel reports true, which stops running downloads at their next check.
     */
    private boolean mApplicationExit;

    /**
     * Set only by onDestroy. After that, executeTask refuses work and afterExecute stops pulling
     * further tasks.
     */
    private boolean mdestroy;

    /**
     * Built lazily by executeTask and dropped by applicationExit. While it is null, isCancel is
     * true and pauseDownloadTask only refreshes the UI.
     */
    private MyThreadPoolExecutor mThreadPool = null;

    private BlockingQueue<Runnable> mDownloadWorkQueue;

    /**
     * Tasks handed to the pool, keyed by file URL. An entry is added only after execute succeeds
     * and removed by endConnecting or cancelTask, so its size is what MAX_DOWNLOAD limits.
     */
    private  ConcurrentHashMap<String,DownloadTaskInfo> downloadTasks =
            new ConcurrentHashMap<String, DownloadTaskInfo>();

    /**
     * Every task known to the manager, keyed by file URL, loaded once in the constructor. Its
     * items' state, downSize and percent are what the UI helpers read and what updateTaskDB
     * mirrors.
     */
    private HashMap<String, DownloadTask> mAllTasks;

    private DownloadTaskManager()
    {
        mListenersMap = new ConcurrentHashMap<DownloadTaskListener, Object>();
        mListeners = mListenersMap.keySet();

        mHttp = new DownloadHttp();
        mDownloadListener = new DownloadListenerImpl();

        mContext = FolderConfig.getApplicationContext();

        // Only a starting value; later changes arrive through connectionStateChanged once
        // initConnectPackageListener has registered this object.
        mConnectionState = NetworkStatus.getInstance(mContext).isConnected();

        mAllTasks = DownloadTask.getAllDownloadTasks();
    }

    /**
     * Synchronized, so concurrent first calls still create a single manager.
     */
    public static synchronized DownloadTaskManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new DownloadTaskManager();
        }
        return mInstance;
    }

    /**
     * cancelAllTasks must run before applicationExit: cancelTask calls mThreadPool.remove, and
     * applicationExit sets the pool to null. After this, executeTask refuses work and mInstance is
     * cleared.
     */
    public void onDestroy()
    {
        cancelAllTasks();
        applicationExit();
        resetTask();

        mdestroy = true;
        mInstance = null;
    }

    /**
     * Sets the stop flag, then marks the exit so isCancel turns true. shutdownNow interrupts
     * running workers and drops queued runnables, and the pool is recreated by the next
     * executeTask.
     */
    public void applicationExit()
    {
        stopDownloadTask();
        mApplicationExit = true;
        if(mThreadPool != null)
        {
            mThreadPool.shutdownNow();
            mThreadPool = null;
        }
    }

    public void initConnectPackageListener()
    {
        ConnectionMonitor.registerConnectionMonitor(this);
    }

    public void destoryConnectPackageListener()
    {
        ConnectionMonitor.unregisterConnectionMonitor(this);
    }

    public void addListener(DownloadTaskListener listener)
    {
        // The stored value is never read; it only makes the listener a key. refreshUI is called at
        // once so the new listener draws the current state.
        mListenersMap.put(listener, this);
        listener.refreshUI();
    }

    public void removeListener(DownloadTaskListener listener)
    {
        mListenersMap.remove(listener);
    }

    /**
     * Returns null for a null app. The new task is not yet in mAllTasks or storage: pass it to
     * addDownloadTask to register and start it.
     */
    public DownloadTask createDownloadTask(AppBean appItem)
    {
        DownloadTask task = null;
        if(appItem != null)
        {
            task = new DownloadTask();
            DownloadItem info = new DownloadItem();
            info.fillData(appItem);
            task.mDownloadItem = info;
            task.mDownloadItem.download_type = appItem.app_type;

        }
        return task;
    }

    /**
     * Counts stored tasks through DownloadTask.count with a numeric comparison against
     * STATE_PAUSE, so the result depends on the numeric order of the DownloadStatus codes.
     */
    public int getRunningDownloadTasks()
    {
        String where = "state < ?";
        String args [] = {String.valueOf(DownloadStatus.STATE_PAUSE)};
        return DownloadTask.count(where,args);
    }


    /**
     * Same counting as above, but the bound is STATE_DOWNLOAD_FINISH, so paused and waiting rows
     * are also counted.
     */
    public int getAllDownloadTasks()
    {
        String where = "state < ?";
        String args [] = {String.valueOf(DownloadStatus.STATE_DOWNLOAD_FINISH)};
        return DownloadTask.count(where,args);
    }

    /**
     * Returns the live shared map, not a copy; changes made by callers affect the manager.
     */
    public HashMap<String, DownloadTask> getDownloadTaskInstance()
    {
        return mAllTasks;
    }

    /**
     * Returns null for a null URL or a URL that has no entry in mAllTasks.
     */
    public DownloadTask getDownloadTask(String fileUrl)
    {
        DownloadTask task = null;
        if(fileUrl != null && mAllTasks.containsKey(fileUrl))
        {
            task = mAllTasks.get(fileUrl);
        }
        return task;
    }

    /**
     * The flag is passed to AppDownloadDB.queryDownloadForWait. addTask retries with flag + 1 when
     * the row it got is already running. The instance from mAllTasks is preferred, so state
     * changes land where the UI reads them; otherwise a new task wraps the row.
     */
    private DownloadTask loadOneDownloadingTask(int flag)
    {
        DownloadTask task = null;
        DownloadItem item = AppDownloadDB.queryDownloadForWait(flag);
        if(item != null && item.fileUrl != null)
        {
            task = getDownloadTask(item.fileUrl);
            if(task == null)
            {
                Trace.d("loadOneDownloaddingTask  find one task ");
                task = new DownloadTask();
                task.mDownloadItem = item;
            }
        }
        return task;
    }

    /**
     * Only sets the flag: running downloads go on, but addTask stops queueing new ones until
     * startDownloadTask clears it.
     */
    public void stopDownloadTask()
    {
        mstopTask = true;
    }

    /**
     * True only for a registered task whose state is ONGOING; a waiting or paused task gives
     * false.
     */
    public boolean isDownloading(String fileUrl)
    {
        boolean downloading = false;
        if(fileUrl!=null && mAllTasks.get(fileUrl) != null && mAllTasks.get(fileUrl).mDownloadItem.state == DownloadStatus.STATE_ONGOING)
        {
            downloading = true;
        }
        return downloading;
    }

    /**
     * A finished item with its file present opens the installer, and one with the file gone is
     * reset to idle and downloaded again. An item in the newest installed state launches the app,
     * and one that is installing is ignored. Every other state, including paused and waiting,
     * reaches the service start below.
     */
    public void onDownloadBtnClick(AppBean item)
    {
        if(item.state == DownloadStatus.STATE_DOWNLOAD_FINISH)
        {
            //如果文件存在，安装，否则重新下载
            if(DownloadUtils.hasDownloadFile(item.fileUrl))
            {
                File file = new File(DownloadUtils.getFileDownloadPath(item.fileUrl));
                ApkUtil.install(mContext, file);
                return;
            }
            else
            {
                item.state = DownloadStatus.STATE_IDLE;
                if(mAllTasks.get(item.fileUrl) != null)
                    mAllTasks.get(item.fileUrl).mDownloadItem.state = item.state;
            }
        }
        else if(item.state == DownloadStatus.STATE_INSTALLED_NEW)
        {
            ApkUtil.RunApp(mContext, item.package_name);
            return;
        }
        else if(item.state == DownloadStatus.STATE_INSTALLING)
        {
            return;
        }
        // The item is saved through FolderAppDB.updateApp before DownloadService is started with
        // it as the extra named "item".
        Intent it = new Intent();
        it.setClass(mContext, DownloadService.class);
        it.putExtra("item", item);
        FolderAppDB.updateApp(item,true);
        mContext.startService(it);
    }

    /**
     * Clears the stop and exit flags first, because addTask checks them. Passing the task itself
     * to addTask skips the database lookup, and it also keeps addTask from chaining into further
     * waiting tasks after this one is submitted.
     */
    public synchronized void startDownloadTask(DownloadTask task)
    {
        mTotalTask = getRunningDownloadTasks();
        mstopTask = false;
        mApplicationExit = false;
        addTask(0,task);
        addNewTask(task,mTotalTask,mProgressTask);
    }

    /**
     * Tasks with no package name or file URL are ignored. The task is put in mAllTasks before it
     * starts, so progress and state updates find it by URL. DownloadTask.addDownloadTask is called
     * before the download begins.
     */
    public synchronized void addDownloadTask(DownloadTask task)
    {
        if(task.mDownloadItem.package_name == null || task.mDownloadItem.fileUrl == null)
        {
            return ;
        }
        if(!downloadPreCheck(task))
        {
            return ;
        }

        mAllTasks.put(task.mDownloadItem.fileUrl, task);
        DownloadTask.addDownloadTask(task);

        startDownloadTask(task);

    }
    public synchronized void goOnDownloadTask(DownloadTask task)
    {
        long size =0;
        if(!mConnectionState) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.folder_app_network_disable), Toast.LENGTH_SHORT).show();
        } else {
            if (!downloadPreCheck(task)) {
                return;
            }

            // The registered copy's downSize is passed to updateState. For example, after 300000
            // bytes it calls updateState(WAIT, 300000) rather than starting from 0.
            if (mAllTasks.containsKey(task.mDownloadItem.fileUrl)) {
                mAllTasks.get(task.mDownloadItem.fileUrl).mDownloadItem.state = DownloadStatus.STATE_WAIT;
                size = mAllTasks.get(task.mDownloadItem.fileUrl).mDownloadItem.downSize;
            }

            task.updateState(DownloadStatus.STATE_WAIT, size);
            startDownloadTask(task);
        }
    }

    /**
     * An active task goes through cancelTask, which stops its downloader. A task not in
     * downloadTasks only has its state set to paused. When the pool is null, neither happens and
     * only the UI is refreshed.
     */
    public synchronized void pauseDownloadTask(DownloadTask task)
    {
        if(mThreadPool != null)
        {
            DownloadTaskInfo info = downloadTasks.get(task.mDownloadItem.fileUrl);
            if(info != null)
            {
                cancelTask(task,DownloadStatus.STATE_PAUSE);
            }
            else
            {
                updateTaskDB(task,DownloadStatus.STATE_PAUSE);
            }
        }
        refreshUI();
    }

    /**
     * 设置任务的状态
     */
    public synchronized void setTaskStatus(String fileurl,int status)
    {
        // A status of 2 pauses the active task for the URL and a status of 3 resumes it through
        // goOnDownloadTask. Any other value only refreshes the UI.
        if(mThreadPool != null || fileurl != null)
        {
            DownloadTaskInfo info = downloadTasks.get(fileurl);
            if(status == 2)
            {
                if (info != null)
                    cancelTask(info.task, DownloadStatus.STATE_PAUSE);
            }
            else if(status == 3)
                // A paused task has left downloadTasks; mAllTasks holds every task.
                goOnDownloadTask(mAllTasks.get(fileurl));
        }
        refreshUI();
    }

    public synchronized void cancelAllTasks(){
        // cancelTask removes entries while this loop runs; ConcurrentHashMap's key iterator
        // tolerates that without throwing.
        for (String key: downloadTasks.keySet())
        {
            DownloadTaskInfo info = downloadTasks.get(key);
            cancelTask(info, DownloadStatus.STATE_PAUSE);
        }
    }

    /**
     * Looks up the active record by the task's URL; the overload below ignores a null record, so
     * an inactive task is left unchanged.
     */
    private synchronized void cancelTask(DownloadTask task,int state)
    {
        DownloadTaskInfo info = downloadTasks.get(task.mDownloadItem.fileUrl);
        cancelTask(info,state);
    }

    /**
     * Setting isCancel makes downloading stop at its next isCancel check. Only an ongoing task has
     * its downloader cancelled, its counters lowered and its state replaced. A task still queued
     * is taken out of the pool queue, and every task handled here leaves downloadTasks.
     */
    private synchronized void cancelTask(DownloadTaskInfo info,int state)
    {
        if(info == null)
            return ;
        info.isCancel = true;
        DownloadTask task = info.task;
        if(task.mDownloadItem.state == DownloadStatus.STATE_ONGOING)
        {
            if (info.downloader != null)
            {
                info.downloader.cancel();
            }
            if (mProgressTask > 0)
                mProgressTask--;
            if (mTotalTask > 0)
                mTotalTask--;
            task.mDownloadItem.state = state;
        }
        mThreadPool.remove(info.downloadRunnable);
        downloadTasks.remove(info.task.mDownloadItem.fileUrl);
    }

    /**
     * Only notifies listeners with DownloadException(0); nothing is cancelled and no state
     * changes.
     */
    public synchronized void cancelDownloadTask(DownloadTask task)
    {
        for (DownloadTaskListener listener : mListeners)
        {
            listener.endConnecting(task, mTotalTask, mProgressTask, new DownloadException(0));
        }
    }

    /**
     * mAllTasks.get returns a DownloadTask, so this uses the DownloadTask overload of cancelTask.
     * The row and files are deleted even when the key is not in mAllTasks.
     */
    public synchronized void deleteDownloadTask(String key,boolean refresh, boolean uninstall) {
        if (mAllTasks.containsKey(key)) {
            cancelTask(mAllTasks.get(key), DownloadStatus.STATE_PAUSE);
            mAllTasks.remove(key);
        }

        AppDownloadDB.delete(key);

        deleteDownlaodFile(key);

        if(refresh)
        {
            refreshUI();
        }
    }

    /**
     * Returns the task of whatever entry the map's iteration yields first, which has no defined
     * order, or null when nothing is active.
     */
    public DownloadTask getOneDownloadingTasks(){
        DownloadTask task = null;
        for (String key: downloadTasks.keySet()) {
            DownloadTaskInfo info = downloadTasks.get(key);
            task = info.task;
            break;
        }
        return task;
    }

    /**
     * Looks for the finished file only when there is no temp file. If both exist, only the temp
     * file is deleted.
     */
    public synchronized void deleteDownlaodFile(String fileUrl)
    {
        File tempfile = new File(DownloadUtils.getTempFileDownloadPath(fileUrl));
        if (tempfile.exists())
            tempfile.delete();
        else
        {
            File file = new File(DownloadUtils.getFileDownloadPath(fileUrl));
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Matches stored rows on the package name, quoted by sqlEscapeString, and on the version code
     * of the installed package. The in-memory item from mAllTasks is returned when there is one,
     * so its live state is used.
     */
    public DownloadItem findInfoByPkgName(String pkn)
    {
        DownloadItem info = null;
        int verCode = ApkUtil.getPackageVersionCode(mContext,pkn);
        String where = "package_name = " + DatabaseUtils.sqlEscapeString(pkn) + " and " + "version_code =" + verCode;
        info = AppDownloadDB.query(where, null, null);
        if (info != null)
        {
            DownloadTask task = getDownloadTask(info.fileUrl);
            if (task != null)
                info = task.mDownloadItem;
        }
        return info;
    }
    /**
     * Returns false only when a record with the same file URL is already in downloadTasks; a null
     * record counts as addable.
     */
    private synchronized boolean addedDownloadArray(DownloadTaskInfo info)
    {
        if(info == null || downloadTasks == null)
        {
            return true;
        }
        DownloadTaskInfo  tempinfo= downloadTasks.get(info.task.mDownloadItem.fileUrl);
        if(tempinfo != null)
        {
           return false;
        }
        return true;
    }

    /**
     * Without an SD card it stops further queueing, marks the task paused, notifies listeners with
     * DownloadException(2) and returns false.
     */
    public boolean downloadPreCheck(DownloadTask task)
    {
        if (!FileUtil.isSdcardExist())
        {
            stopDownloadTask();

            updateTaskDB(task, DownloadStatus.STATE_PAUSE);
            endConnecting(task, new DownloadException(2));
            return false;
        }
        return true;
    }

    /**
     * Every element is cast to AppBean, so the list may hold nothing else.
     */
    public void fillAppStates(List list, int position_type) {
        if (list != null && list.size() != 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                fillStatus((AppBean) list.get(i));
            }
        }
    }

    public int fillStatus(AppBean item) {
        // Installed states above STATE_NEED_UPDATE take priority and are copied into the
        // registered task. A NEED_UPDATE or IDLE result is replaced by the tracked task's state.
        // For example, with 12 installed and 15 offered the result is NEED_UPDATE, but a paused
        // tracked download turns it into PAUSE and app_type into 1.
        if(item == null || TextUtils.isEmpty(item.package_name)) {
            item.state = DownloadStatus.STATE_IDLE;
            return DownloadStatus.STATE_IDLE;
        }
        int appSatus = getApkInstalledState(mContext, item.package_name, item.versionCode);
        if (appSatus > DownloadStatus.STATE_NEED_UPDATE) {
            if(mAllTasks.containsKey(item.fileUrl))
                mAllTasks.get(item.fileUrl).mDownloadItem.state = appSatus;
        }else if (mAllTasks.containsKey(String.valueOf(item.fileUrl))) {
            appSatus = mAllTasks.get(item.fileUrl).mDownloadItem.state;
            // A task recorded as finished whose file has since disappeared goes back to idle, with
            // its size and percent cleared, so the button offers a new download.
            if(appSatus == DownloadStatus.STATE_DOWNLOAD_FINISH)
            {
                if(!DownloadUtils.hasDownloadFile(item.fileUrl))
                {
                    appSatus = DownloadStatus.STATE_IDLE;
                    mAllTasks.get(item.fileUrl).mDownloadItem.state = appSatus;
                    mAllTasks.get(item.fileUrl).mDownloadItem.downSize = 0;
                    mAllTasks.get(item.fileUrl).mDownloadItem.percent = 0;
                }
            }
            else if(appSatus == DownloadStatus.STATE_INSTALLING)
            {
                ;
            }
            else
            {
                // Complete byte counts win over the stored state. For example, downSize 5242880
                // with fileSize 5242880 becomes DOWNLOAD_FINISH even if the stored state was
                // PAUSE.
                if(mAllTasks.get(item.fileUrl).mDownloadItem.downSize == mAllTasks.get(item.fileUrl).mDownloadItem.fileSize){
                    appSatus = DownloadStatus.STATE_DOWNLOAD_FINISH;
                    mAllTasks.get(item.fileUrl).mDownloadItem.state = appSatus;
                }else{
                    if (appSatus == DownloadStatus.STATE_WAIT && !mConnectionState) {
                        appSatus = DownloadStatus.STATE_PAUSE;
                        updateTaskDB(mAllTasks.get(item.fileUrl), DownloadStatus.STATE_PAUSE);
                    }
                }
            }
        } else {
            // An untracked app still counts as downloaded when its finished file is on disk.
            if (DownloadUtils.hasDownloadFile(item.fileUrl)) {
                appSatus = DownloadStatus.STATE_DOWNLOAD_FINISH;
            }
        }
        item.state = appSatus;
        // app_type 2 marks an update and 1 any other state; it is read from the state after all
        // the overrides above.
        if(appSatus == DownloadStatus.STATE_NEED_UPDATE)
            item.app_type = 2;
        else
            item.app_type = 1;
        return appSatus;
    }

    /**
     *  更新按钮的状态
     * @param context
     * @param item
     * @param bar
     * @param iconStateTextView
     */
    public void updateByState(Context context, AppBean item, DownloadProgressBar bar,
                              TextView iconStateTextView,boolean update_detail) {

        // Sets the small status text and, when update_detail is true, the detail progress bar.
        // Percentages come from mAllTasks, so an ongoing item that is not registered there leaves
        // both views unchanged. A state with no case here, such as RETRY, leaves the text as it
        // was.
        switch (item.state) {
            case DownloadStatus.STATE_IDLE:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_install);
                if(update_detail && bar!= null)
                    bar.setText(context.getString(R.string.folder_app_install, FileUtil.formatFileSize(item.fileSize)));
                break;
            case DownloadStatus.STATE_ONGOING:
                if (mAllTasks.containsKey(item.fileUrl)) {
                    if (iconStateTextView != null)
                        iconStateTextView.setText(mAllTasks.get(item.fileUrl).mDownloadItem.percent + "%");
                    if(update_detail && bar!= null) {
                        // The percent is formatted into the string resource and a literal "%" is
                        // added after it.
                        bar.setText(context.getString(R.string.folder_appdetail_download_loading, mAllTasks.get(item.fileUrl).mDownloadItem.percent) + "%");
                        bar.setProgress(mAllTasks.get(item.fileUrl).mDownloadItem.percent);
                    }
                }
                break;
            case DownloadStatus.STATE_PAUSE:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_continue);
                if(update_detail && bar!= null){
                    bar.setText(context.getString(R.string.folder_app_continue));
                    if(mAllTasks.containsKey(item.fileUrl))
                        bar.setProgress(mAllTasks.get(item.fileUrl).mDownloadItem.percent);
                }
                break;
            case DownloadStatus.STATE_DOWNLOAD_FINISH:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_install);
                if(update_detail && bar!= null){
                    bar.setProgress(100);
                    bar.setText(context.getString(R.string.folder_app_install));
                }
                break;
            case DownloadStatus.STATE_INSTALLED_NEW:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_open);
                if(update_detail && bar!= null) {
                    bar.setText(context.getString(R.string.folder_app_open));
                }
                break;
            case DownloadStatus.STATE_INSTALLING:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_installing);
                if(update_detail && bar != null)
                {
                    bar.setProgress(100);
                    bar.setText(context.getString(R.string.folder_app_installing));
                }
                break;
            case DownloadStatus.STATE_WAIT:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_wait);
                if(update_detail && bar!= null){
                    bar.setText(context.getString(R.string.folder_app_wait));
                }
                break;
            case DownloadStatus.STATE_NEED_UPDATE:
                if (iconStateTextView != null)
                    iconStateTextView.setText(R.string.folder_app_update);
                if(update_detail && bar!= null){
                    bar.setText(context.getString(R.string.folder_app_update,FileUtil.formatFileSize(item.fileSize)));
                }
                break;
        }
        //设置background和字体颜色
        if (iconStateTextView != null) {
            if (item.state != DownloadStatus.STATE_INSTALLED_NEW) {
                iconStateTextView.setBackgroundResource(R.drawable.folder_download_button_status_selector);
                iconStateTextView.setTextColor(context.getResources().getColor(R.color.folder_common_download_text_status_2_color));
            } else{
                iconStateTextView.setBackgroundResource(R.drawable.folder_download_button_selector);
                iconStateTextView.setTextColor(context.getResources().getColor(R.color.folder_common_download_text_status_1_color));
            }
        }
    }

    public void updateAppByState (Context context, AppBean item, Button button,int position_type) {
        // Sets the button text from the state. The finished and paused states get
        // folder_download_button_selector, and all others get the status selector.
        if (button == null || item == null) {
            return;
        }
        switch (item.state) {
            case DownloadStatus.STATE_IDLE:
                    button.setText(R.string.folder_app_download);
                break;
            case DownloadStatus.STATE_ONGOING:
                if (mAllTasks.containsKey(item.fileUrl)) {
                        button.setText(mAllTasks.get(item.fileUrl).mDownloadItem.percent + "%");
                }
                break;
            case DownloadStatus.STATE_PAUSE:
                    button.setText(R.string.folder_app_continue);
                break;
            case DownloadStatus.STATE_DOWNLOAD_FINISH:
                    button.setText(R.string.folder_app_install);
                break;
            case DownloadStatus.STATE_INSTALLED_NEW:
                button.setText(R.string.folder_app_open);
                break;
            case DownloadStatus.STATE_INSTALLING:
                button.setText(R.string.folder_app_installing);
                break;
            case DownloadStatus.STATE_WAIT:
                button.setText(R.string.folder_app_wait);
                break;
            case DownloadStatus.STATE_NEED_UPDATE:
                button.setText(R.string.folder_app_update);
                break;
        }
        //设置background
        if (item.state != DownloadStatus.STATE_DOWNLOAD_FINISH && item.state != DownloadStatus.STATE_PAUSE ) {
            button.setBackgroundResource(R.drawable.folder_download_button_status_selector);
        } else {
            button.setBackgroundResource(R.drawable.folder_download_button_selector);
        }
    }

    public void updateDataByState(Context context,AppBean item,DownloadProgressBar progress
            ,TextView  text,TextView appname)
    {
        // The switch sets a first visibility for the progress bar, and the text block below
        // overrides it. For example, DOWNLOAD_FINISH shows the bar at 100 and then hides it when
        // text is not null. appname is used without a null check, so it must be non-null whenever
        // text is.
        if(item == null || progress == null)
            return;
        switch (item.state) {
            case DownloadStatus.STATE_IDLE:
                progress.setVisibility(View.INVISIBLE);
                break;
            case DownloadStatus.STATE_WAIT:
                progress.setVisibility(View.VISIBLE);
                break;
            case DownloadStatus.STATE_ONGOING:
                if (mAllTasks.get(item.fileUrl) != null){
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(mAllTasks.get(item.fileUrl).mDownloadItem.percent);
                }
                break;
            case DownloadStatus.STATE_PAUSE:
                if (mAllTasks.get(item.fileUrl) != null){
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(mAllTasks.get(item.fileUrl).mDownloadItem.percent);
                }
                break;
            case DownloadStatus.STATE_RETRY:
                break;
            case DownloadStatus.STATE_DOWNLOAD_FINISH:
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(100);
                break;
            case DownloadStatus.STATE_INSTALLING:
                progress.setProgress(100);
                break;
            default:
                progress.setVisibility(View.INVISIBLE);
                break;
        }
        if(text != null){
            if(item.state == DownloadStatus.STATE_IDLE)
            {
                text.setVisibility(View.VISIBLE);
                text.setBackgroundResource(R.drawable.folder_icon_download_frame);
                progress.setVisibility(View.INVISIBLE);
                appname.setVisibility(View.VISIBLE);
            }
            else  if(item.state == DownloadStatus.STATE_DOWNLOAD_FINISH)
            {
                text.setVisibility(View.VISIBLE);
                text.setBackgroundResource(R.drawable.folder_app_install_frame);
                progress.setVisibility(View.INVISIBLE);
                appname.setVisibility(View.VISIBLE);
            }
            else  if(item.state == DownloadStatus.STATE_PAUSE)
            {
                text.setVisibility(View.VISIBLE);
                text.setBackgroundResource(R.drawable.folder_install_pause);
                progress.setVisibility(View.VISIBLE);
                appname.setVisibility(View.INVISIBLE);
            }
            else  if(item.state == DownloadStatus.STATE_INSTALLED_NEW)
            {
                text.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.INVISIBLE);
                appname.setVisibility(View.VISIBLE);
            }
            else
            {
                text.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                appname.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from the worker runnable after ONGOING has been recorded, so listeners receive the
     * counter that already includes this task.
     */
    private synchronized void startConnecting(DownloadTask task)
    {
        if (task != null&& !mApplicationExit)
        {
            for (DownloadTaskListener listener : mListeners)
            {
                listener.startConnecting(task, mTotalTask, mProgressTask);
            }
        }
    }

    private synchronized void endConnecting(DownloadTask task, DownloadException error)
    {
        // The entry leaves downloadTasks even during exit, freeing a slot. A null error counts as
        // success: it sets mSuccess and, after listeners are told, opens the installer for the
        // finished file.
        if (task != null){
            downloadTasks.remove(task.mDownloadItem.fileUrl);
            if (!mApplicationExit)
            {
                if (error == null)
                    mSuccess = true;
                else
                    mSuccess = false;

                for (DownloadTaskListener listener : mListeners)
                {
                    listener.endConnecting(task, mTotalTask, mProgressTask, error);
                }
                if (error == null){
                    openDownloadFile(task, false);
                }
            }
        }
    }

    /**
     * Does nothing unless the finished file exists. It changes the file's permissions through
     * FileUtil.chmod, refreshes listeners and then starts the installer.
     */
    public void openDownloadFile(DownloadTask task,boolean isAppStore){
        if (task == null || task.mDownloadItem == null)
            return;
        File file = new File(DownloadUtils.getFileDownloadPath(task.mDownloadItem.fileUrl));
        if (file.exists())
        {
            FileUtil.chmod(file.getAbsolutePath());
            refreshUI();
            doInstall(mContext, file);
        }
    }

    /**
     * The refreshUI, addNewTask, downloadTaskDone, downloadStarted, downloadProgress and
     * downloadEnded notifiers are all skipped while mApplicationExit is set.
     */
    private synchronized void refreshUI()
    {
        if (!mApplicationExit)
        {
            for (DownloadTaskListener listener : mListeners)
            {
                listener.refreshUI();
            }
        }
    }

    private synchronized void addNewTask(DownloadTask task,int totalTask,int progressTask)
    {
        if (!mApplicationExit)
        {
            for (DownloadTaskListener listener : mListeners)
            {
                listener.addNewTask(task,totalTask,progressTask);
            }
        }
    }

    /**
     * With a null addTask, it pulls a waiting row from storage using the flag. It queues only when
     * there is a task, a connection and no stop flag; otherwise it resets the progress counter. If
     * the task is already active, it recurses with flag + 1, so a row found at flag 0 but already
     * running leads to addTask(1, null).
     */
    private synchronized void addTask(int flag,DownloadTask addTask) {
        final DownloadTaskInfo info = new DownloadTaskInfo();
        DownloadTask task = null;
        if (addTask == null) {
            task = loadOneDownloadingTask(flag);
        }
        else
        {
            task = addTask;
        }
        info.task = task;
        if (task != null && mConnectionState && !mstopTask) {
            if (!addedDownloadArray(info))
            {
                addTask(flag+1, null);
            }
            else
            {
                // Runs on a pool thread. The downloader is built here, so info.downloader stays
                // null until the runnable starts. ONGOING is recorded before listeners hear of the
                // start. On failure, downloading has already saved the state and notified
                // listeners.
                info.downloadRunnable = new Runnable()
                {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        info.downloader = new Downloader(info.task, mHttp, mHttp.createHttpGet(info.task.mDownloadItem.fileUrl), mDownloadListener);
                        updateTaskDB(info.task, DownloadStatus.STATE_ONGOING);
                        startConnecting(info.task);
                        boolean success = downloading(info);
                        if(success){
                            updateTaskDB(info.task,DownloadStatus.STATE_DOWNLOAD_FINISH);
                            endConnecting(info.task, null);
                            // The finish event is sent on its own thread, followed by an analytics
                            // event through DCEvent with the item's position fields and name.
                            reportDownloadOrInstallApp(String.valueOf(ActionEvent.EVENT_APP_DOWNLOAD_FINISH),info.task.mDownloadItem);
                            // DCEvent
                            if(info.task.mDownloadItem != null)
                            {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("应用下载区域",info.task.mDownloadItem.positioncode);
                                map.put("应用名",info.task.mDownloadItem.app_name +"_"+ info.task.mDownloadItem.positionapp);
                                DCEvent.onEvent("应用下载完成",map);
                            }
                        }
                    }
                };
                // Chaining happens only for tasks pulled from storage. Each accepted task triggers
                // addTask(0, null) to fill the next slot, until storage returns nothing or
                // executeTask refuses because the limit is reached.
                boolean execute = executeTask(info);
                if (execute && addTask == null)
                    addTask(0, null);
            }
        }
        else
        {
            Trace.d("addTask reset");
            resetTask();
        }

    }

    public DownloadTask loadOneDownloaddingTask(Context context,int flag)
    {
        return null;
    }

    /**
     * Called only from downloading, after the retry limit has been used up.
     */
    private synchronized void downloadTaskDone()
    {
        if (!mApplicationExit)
        {
            for (DownloadTaskListener listener : mListeners)
            {
                listener.downloadTaskDone(mTotalTask, mProgressTask, mSuccess);
            }
        }
    }

    /**
     * Only the ongoing counter is cleared; mTotalTask keeps its last count.
     */
    private void resetTask()
    {
        mProgressTask = 0;
    }


    /**
     * Blocks its pool thread, making one attempt per loop pass. It returns true only when the temp
     * file reaches the downloader's total size and has been renamed. Every false return has
     * already saved a state and called endConnecting. Code 1 is what this class passes whenever
     * isCancel is true.
     */
    public boolean downloading(DownloadTaskInfo info){
        int index = 0;
        DownloadTask task = info.task;
        while (true) {
            index++;
            if (task == null) {
                return false;
            }
            String dir = FolderConfig.getDataFileDirPath();
            if (dir == null) {
                return false;
            }
            File f = new File(dir);
            if(!f.exists()){
                f.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                String filePath = DownloadUtils.getTempFileDownloadPath(info.task.mDownloadItem.fileUrl);
                File tempFile = new File(filePath);
                // A non-empty temp file means resume. For example, a 1048576-byte temp file is
                // opened in append mode and resumed from offset 1048576; otherwise the file is
                // truncated and download gets -1 as its start.
                boolean isResumeDownload = checkResumeDownload(tempFile);
                long startIndex = 0;
                if(isResumeDownload){
                    startIndex = tempFile.length();
                    fos = new FileOutputStream(tempFile,true);
                }
                else{
                    fos = new FileOutputStream(tempFile);
                }
                // Checked after the file is opened but before any network call, so a cancelled or
                // exited task stops without downloading.
                if (isCancel(info)) {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, new DownloadException(1));
                    return false;
                }
                if(isResumeDownload){
                    info.downloader.resume(fos,startIndex);
                }
                else{
                    info.downloader.download(fos,-1);
                }
                // Compares the file length with the downloader's total size. For example, 4000000
                // of 5000000 bytes ends as paused with code 5, not as a retry.
                if (tempFile.length() == info.downloader.getTotalSize()) {
                    File dest = new File(DownloadUtils.getFileDownloadPath(info.task.mDownloadItem.fileUrl));
                    tempFile.renameTo(dest);
                } else {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, new DownloadException(5));
                    return false;
                }
                return true;
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // its subclass; it ends the task as paused with code 6.
                updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                endConnecting(task, new DownloadException(6));
                return false;
            } catch (DownloadException e) {
                // Code 7 ends the task as paused with the same exception. Code 8 ends it as
                // waiting, or as paused with code 1 when cancelled.
                if (e.getCode() == 7) {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, e);
                    return false;
                }else if (e.getCode() == 8) {
                    if (isCancel(info)) {
                        updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                        endConnecting(task, new DownloadException(1));
                        return false;
                    }else{
                        updateTaskDB(task,DownloadStatus.STATE_WAIT);
                        endConnecting(task,e);
                        return false;
                    }
                } else if(index < MAX_DOWNLOAD_RETRY && !info.downloader.isDownloadCancelled()){
                    // Any other DownloadException is retried. For example, a failure on attempt 1
                    // sleeps 5 s and loops, and a failure on attempt 3 ends as paused and calls
                    // downloadTaskDone. A cancelled downloader ends the task at once without that
                    // call.
                    SystemClock.sleep(5000);
                } else {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, e);
                    if(index>= MAX_DOWNLOAD_RETRY)
                        downloadTaskDone();
                    return false;
                }
            } catch (UnknownHostException e) {
                // Placed before the IOException catch, so a host lookup failure is retried rather
                // than ending at once. The 5 s sleep also comes before the final attempt gives up.
                if (isCancel(info)) {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, new DownloadException(1));
                    return false;
                }
                SystemClock.sleep(5000);
                if(index < MAX_DOWNLOAD_RETRY){
                    ;
                }
                else {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, new DownloadException(5));
                    return false;
                }
            } catch (IOException e) {
                // Any other I/O error ends the task as paused with code 6, without a retry.
                updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                endConnecting(task, new DownloadException(6));
                return false;
            } catch (Exception e) {
                // Any other exception is retried like a host lookup failure, up to
                // MAX_DOWNLOAD_RETRY attempts.
                if (isCancel(info)) {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, new DownloadException(1));
                    return false;
                }
                SystemClock.sleep(5000);
                if(index < MAX_DOWNLOAD_RETRY){
                    ;
                }
                else {
                    updateTaskDB(task, DownloadStatus.STATE_PAUSE);
                    endConnecting(task, new DownloadException(5));
                    return false;
                }
            } finally {
                // The stream is closed after every attempt, including retries, and the next pass
                // reopens it, appending if the temp file already has data.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }


    /**
     * Moves the counter first: ONGOING adds 1; WAIT, PAUSE and RETRY subtract 1, never below 0;
     * other states leave it. The state is copied into the registered task, and that task's
     * downSize is passed to updateState, or -1 when the URL is not registered.
     */
    private synchronized void updateTaskDB(DownloadTask task, int state) {
        if (task != null) {
            switch (state) {
                case DownloadStatus.STATE_WAIT:
                    if (mProgressTask > 0)
                        mProgressTask--;
                    break;
                case DownloadStatus.STATE_ONGOING:
                    mProgressTask++;
                    break;
                case DownloadStatus.STATE_PAUSE:
                    if (mProgressTask > 0)
                        mProgressTask--;
                    break;
                case DownloadStatus.STATE_RETRY:
                    if (mProgressTask > 0)
                        mProgressTask--;
                    break;
                default:
                    break;
            }
            long cancelSize = -1;
            if (mAllTasks.containsKey(task.mDownloadItem.fileUrl))
            {
                mAllTasks.get(task.mDownloadItem.fileUrl).mDownloadItem.state = state;
                cancelSize = mAllTasks.get(task.mDownloadItem.fileUrl).mDownloadItem.downSize;
            }
            task.updateState(state,cancelSize);
        }
    }

    private synchronized boolean executeTask(DownloadTaskInfo info) {
        // Refuses after destroy or for a record with no task. The pool is built on first use with
        // three core and maximum threads, a 1000 s keep-alive and an unbounded queue.
        if(mdestroy)
            return false;
        if(info == null || info.task == null)
        {
            return false;
        }
        if(mThreadPool == null)
        {
            mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
            mThreadPool = new MyThreadPoolExecutor(3,3,1000, TimeUnit.SECONDS,mDownloadWorkQueue);
        }
        // Fewer than MAX_DOWNLOAD active entries admits the task. An exception from execute, such
        // as RejectedExecutionException on a shut-down pool, ends in a false return.
        if(downloadTasks.size() < MAX_DOWNLOAD) {
            try {
                mThreadPool.execute(info.downloadRunnable);
                downloadTasks.put(info.task.mDownloadItem.fileUrl,info);
                return true;
            }
            catch (Exception e)
            {

            }
        } else {
            // When the limit is reached, a registered task is marked waiting and listeners get
            // DownloadException(0). An unregistered one gets no state change. Either way the false
            // return stops addTask from chaining.
            if(mAllTasks.containsKey(info.task.mDownloadItem.fileUrl))
            {
                mAllTasks.get(info.task.mDownloadItem.fileUrl).mDownloadItem.state = DownloadStatus.STATE_WAIT;
                info.task.updateState(DownloadStatus.STATE_WAIT,-1);
                endConnecting(info.task, new DownloadException(0));
            }
        }
        return false;
    }

    public void updateStateAfterPackageChanged(final String pkn, final int action, boolean uninstalled) {
        // A package add is reported to the server whether or not it is tracked. For a tracked
        // package, an add also sends the install-finish report and analytics event, and a removal
        // resets the registered task to idle. A replacement changes nothing.
        if (pkn == null) {
            return;
        }
        DownloadItem info = findInfoByPkgName(pkn);
        if (action == ACTION_PACKAGE_ADD) {
            reportInstallApp(pkn);
        }
        if (info != null) {
            if(action != ACTION_PACKAGE_REPLACED) {
                if (action == ACTION_PACKAGE_ADD) {
                    reportDownloadOrInstallApp(String.valueOf(ActionEvent.EVENT_APP_INSTALL_FINISH), info);
                    if (info != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("应用下载区域", info.positioncode);
                        map.put("应用名", info.app_name + "_" + info.positionapp);
                        DCEvent.onEvent("应用安装完成", map);
                    }
                } else if (action == ACTION_PACKAGE_REMOVED) {
                    if (mAllTasks.containsKey(info.fileUrl)) {
                        mAllTasks.get(info.fileUrl).mDownloadItem.state = DownloadStatus.STATE_IDLE;
                    }
                }
            }
        }
    }

    private void reportInstallApp(final String pkn) {
        // Runs on its own thread and only when the network is up. The server reply goes through
        // FolderAppDB.getFolderTaskCountIdByNum and is split on "#". Each non-empty id is stored
        // in AppStartDB, and a successful insert broadcasts the category and package.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(HttpTools.isNetWorkAvailable(mContext)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("localpkg",pkn);
                    String jsonData = HttpTools.doPost(mContext, Const.getServerURL() + Const.FOLDER_REPORT_INSTALL, params);
                    if(!TextUtils.isEmpty(jsonData)){
                        String[] strCountIdString = FolderAppDB.getFolderTaskCountIdByNum(jsonData).split("#");
                        for(int i = 0;i < strCountIdString.length;i++){
                            if(!strCountIdString[i].equals("")){
                                FolderAppStartBean mFolderApp = new FolderAppStartBean();
                                mFolderApp.category_id = strCountIdString[i];
                                mFolderApp.package_name = pkn;
                                mFolderApp.app_name = ApkUtil.getAppName(mContext, pkn);
                                if(AppStartDB.insertAppBeanStart(mFolderApp,strCountIdString[i])){
                                    Intent intent = new Intent("com.app.myfolder.add_success");
                                    intent.putExtra("category_id",mFolderApp.category_id);
                                    intent.putExtra("package_name",mFolderApp.package_name);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        }

                    }
                }
            }
        }).start();
    }



    /**
     * Forwards Downloader callbacks to the manager's synchronized methods, so listeners see
     * counters updated under the same lock.
     */
    class DownloadListenerImpl implements Downloader.DownloadListener
    {

        @Override
        public void downloadStarted(DownloadTask task, long totalSize)
        {
            DownloadTaskManager.this.downloadStarted(task, totalSize);
        }

        @Override
        public void downloadProgress(DownloadTask task, long progressSize,long totalSize)
        {
            DownloadTaskManager.this.downloadProgress(task, progressSize,totalSize);
        }

        @Override
        public void downloadEnded(DownloadTask task)
        {
            DownloadTaskManager.this.downloadEnded(task);
        }
    }

    /**
     * Passes the manager's current counters along with the total size reported by the downloader.
     */
    private synchronized void downloadStarted(DownloadTask task, long totalSize)
    {
        if (task != null && !mApplicationExit)
        {
            for (DownloadTaskListener listener : mListeners)
            {
                listener.downloadStarted(task, mTotalTask, mProgressTask, totalSize);
            }
        }
    }

    /**
     * The registered copy's downSize is what updateTaskDB and goOnDownloadTask later use as the
     * resume size. The passed task's own sizes and stored state are also updated on every progress
     * call.
     */
    private synchronized void downloadProgress(DownloadTask task, long progressSize,long totalSize)
    {
        if (task != null && !mApplicationExit)
        {
            if(mAllTasks.containsKey(task.mDownloadItem.fileUrl))
            {
                mAllTasks.get(String.valueOf(task.mDownloadItem.fileUrl)).mDownloadItem.downSize = progressSize;
            }
            task.updateState(DownloadStatus.STATE_ONGOING, progressSize);
            task.mDownloadItem.downSize = progressSize;
            task.mDownloadItem.fileSize = totalSize;
            for (DownloadTaskListener listener : mListeners)
            {
                listener.downloadProgress(task, mTotalTask, mProgressTask, progressSize,totalSize);
            }
        }
    }

    /**
     * Sets the finished state in memory only; the runnable saves it through updateTaskDB after
     * downloading returns true.
     */
    private synchronized void downloadEnded(DownloadTask task)
    {
        if (task != null && !mApplicationExit)
        {
            task.mDownloadItem.state = DownloadStatus.STATE_DOWNLOAD_FINISH;
            for (DownloadTaskListener listener : mListeners)
            {
                listener.downloadEnded(task, mTotalTask, mProgressTask);
            }
        }
    }

    /**
     * 网络状态发生变化
     * @param state
     */
    @Override
    public void connectionStateChanged(int state) {
        // Any state other than CONN_NONE counts as connected. Nothing starts or stops here; the
        // flag only affects later addTask, goOnDownloadTask and fillStatus calls.
        if (state == CONN_NONE) {
            mConnectionState = false;
        } else {
            mConnectionState = true;
        }
    }



    /**
     * One per submission: created by addTask, stored in downloadTasks by executeTask, given its
     * downloader by the runnable, and flagged by cancelTask.
     */
    class DownloadTaskInfo {
        public DownloadTask task;
        public Runnable downloadRunnable;
        public Downloader downloader;
        public boolean isCancel = false;
    }
    /**
     * 应用包变化回调操作
     *
     */
    @Override
    public void onPackageChanged(String pkn, int action) {
        // The package update runs before the refresh, so listeners redraw with the new state.
        updateStateAfterPackageChanged(pkn, action, true);
        refreshUI();
    }
    /**
     * Also true when the pool is null or reports no scheduled tasks, or when the application is
     * exiting, so a running download stops even if its own flag was never set.
     */
    public boolean isCancel(DownloadTaskInfo info)
    {
        return ((info != null && info.isCancel)
                || mThreadPool == null || mThreadPool.getTaskCount() == 0 || mApplicationExit);
    }

    /**
     * afterExecute runs on the worker thread once a runnable ends. Unless the manager is
     * destroyed, it calls addTask(0, null), so each finished or failed download frees a slot that
     * a waiting task then fills.
     */
    class MyThreadPoolExecutor  extends ThreadPoolExecutor
    {
        public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                    long keepAliveTime, TimeUnit unit,
                                    BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r)
        {
            super.beforeExecute(t, r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t)
        {
            super.afterExecute(r,t);
            remove(r);
            Trace.d("afterExecute ");
            if(!mdestroy)
                addTask(0,null);
        }
    }
    //检查是否可以断点续传
    private boolean checkResumeDownload(File file) {
        // An existing but empty temp file is treated as a fresh download.
        return file.exists() && file.length() > 0;
    }

    private void reportDownloadOrInstallApp(final String event,final DownloadItem item)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("event", event);
                    params.put("module", item.positioncode);
                    params.put("category", item.positionapp);
                    params.put("id", item.app_id);
                    params.put("state", String.valueOf(item.download_type));
                    params.put("appposition", String.valueOf(item.position));
                    String json = HttpTools.doPost(mContext, Const.getServerURL() + Const.APP_STATUS_REPORT_RQ, params);
                    if(event.equals(String.valueOf(ActionEvent.EVENT_APP_INSTALL_FINISH)))
                    {
                        deleteDownlaodFile(item.fileUrl);
                    }
                    if(TextUtils.isEmpty(json) || json.startsWith("0"))
                    {
                        if(event.contains(String.valueOf(ActionEvent.EVENT_APP_DOWNLOAD_FINISH)))
                        {
                            ActionEvent.onClickEvent(ActionEvent.EVENT_APP_DOWNLOAD_FINISH,
                                    ActionEvent.creatHashMap(item.positioncode, item.positionapp, item.app_id, String.valueOf(item.download_type), String.valueOf(item.position)));
                        }
                        else
                        {
                            ActionEvent.onClickEvent(ActionEvent.EVENT_APP_INSTALL_FINISH,
                                    ActionEvent.creatHashMap(item.positioncode, item.positionapp, item.app_id, String.valueOf(item.download_type), String.valueOf(item.position)));
                        }
                    }

                }
                catch(Exception e)
                {

                }
            }
        }).start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the manager holds the application context, not an
     * activity. Failures are logged, not thrown.
     */
    private void doInstall(Context context, File apkFile) {
        try {
            Uri uri = Uri.fromFile(apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Trace.wtf(e.getCause());
        }
    }

    /**
     * A missing package throws NameNotFoundException, which is caught and gives IDLE. An offered
     * version equal to or lower than the installed one gives INSTALLED_NEW, and a higher one gives
     * NEED_UPDATE. For example, installed 12 with 15 offered gives NEED_UPDATE, and 12 offered
     * gives INSTALLED_NEW.
     */
    private int getApkInstalledState(Context context,String packageName,int versionCode)
    {
        PackageInfo packageInfo;
        try {
            if(packageName == null || packageName.length() == 0)
            {
                return DownloadStatus.STATE_IDLE;
            }
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if(packageInfo == null){
                return DownloadStatus.STATE_IDLE;
            }
            else
            {
                if(versionCode < packageInfo.versionCode)
                {
                    return DownloadStatus.STATE_INSTALLED_NEW;
                }
                else if(versionCode == packageInfo.versionCode)
                {
                    return DownloadStatus.STATE_INSTALLED_NEW;
                }
                else
                {
                    return DownloadStatus.STATE_NEED_UPDATE;
                }
            }
        }catch (Exception e) {
        }
        return DownloadStatus.STATE_IDLE;
    }
}
