/*
 * Handles a download request for one app. onStartCommand takes the AppBean from the "item" extra,
 * and click looks up the app's task by file URL and acts on the task's current state. Repeated
 * requests move the task along: a missing or idle task is started, a waiting or running one is
 * paused, a paused one is resumed and a finished one is opened.
 */
package com.app.myfolder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.download.DownloadTask;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.download.NetworkStatus;
import com.app.myfolder.util.DownloadStatus;

public class DownloadService extends Service{

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The self-update progress notification starts this service with no item: nothing to do.
        if(intent!=null && intent.hasExtra("item")){
            AppBean item = intent.getParcelableExtra("item");
            click(item);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized so two start commands on this service cannot act on the same task state at
     * once. Tasks are looked up by item.fileUrl, so two items with the same URL share one task.
     */
    private synchronized void click(final AppBean item) {
        final DownloadTask task = DownloadTaskManager.getInstance().getDownloadTask(item.fileUrl);
        if (task != null) {
            int state = task.mDownloadItem.state;
            switch (state) {
                case DownloadStatus.STATE_IDLE:
                    // not started yet
                    startOrResumeDownload(task,item, false);
                    break;
                case DownloadStatus.STATE_WAIT:
                case DownloadStatus.STATE_ONGOING:
                    // running or waiting
                    DownloadTaskManager.getInstance().pauseDownloadTask(task);
                    break;
                case DownloadStatus.STATE_PAUSE:
                    // paused
                    DownloadTaskManager.getInstance().goOnDownloadTask(task);
                    break;
                case DownloadStatus.STATE_DOWNLOAD_FINISH:
                    // finished
                    DownloadTaskManager.getInstance().openDownloadFile(task,false);
                    break;
                // Any other state, including STATE_RETRY, is left unchanged.
                default:
                    break;
            }
        } else {
            // No task exists for this URL yet, so startOrResumeDownload creates one.
            startOrResumeDownload(null,item, false);
        }
    }

    private void startOrResumeDownload(DownloadTask task,AppBean item, boolean isResume) {
        // When offline, only the toast is shown and no task is created or queued, so the next
        // request starts again from the lookup.
        if (!NetworkStatus.getInstance(this).isConnected()) {
            Toast.makeText(this, getResources().getString(R.string.folder_app_network_disable), Toast.LENGTH_LONG).show();
        } else {

            if (task == null) {
                task = DownloadTaskManager.getInstance().createDownloadTask(item);
            }

            // isResume picks goOnDownloadTask for an existing task; otherwise addDownloadTask
            // queues it. Both calls in click pass false.
            if (isResume) {
                DownloadTaskManager.getInstance().goOnDownloadTask(task);
            } else {
                DownloadTaskManager.getInstance().addDownloadTask(task);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
