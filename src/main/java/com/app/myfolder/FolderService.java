/*
 * Runs one batch of checks per start, in order on a worker thread, then stops itself. The batch is
 * an APK update check, a folder task check, a report and an app update check.
 */
package com.app.myfolder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myfolder.check.FolderApkUpdateCheck;
import com.app.myfolder.check.FolderAppUpdateCheck;
import com.app.myfolder.check.FolderReport;
import com.app.myfolder.check.FolderTask;

public class FolderService extends Service {

    /**
     * Volatile because it is set on the main thread and cleared from the worker. While it is true,
     * further start commands are ignored.
     */
    private volatile boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!isRunning && intent!=null){
            isRunning = true;
            doTask();
            return super.onStartCommand(intent, flags, startId);
        }
        // A start during a running batch, or one with a null intent, is not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void doTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skipped when apkIsRuning reports true for this service.
                    if(!FolderApkUpdateCheck.apkIsRuning(FolderService.this)){
                        FolderApkUpdateCheck apkUpdate = new FolderApkUpdateCheck(FolderService.this);
                        apkUpdate.startAppUpdateChcek(0, null, false);
                    }
                    // Waits 3 seconds on the worker thread before the remaining checks.
                    Thread.sleep(3000);
                    FolderTask folderTask = new FolderTask(FolderService.this);
                    folderTask.check();
                    FolderReport folderReport = new FolderReport(FolderService.this);
                    folderReport.report();
                    FolderAppUpdateCheck appUpdateCheck = new FolderAppUpdateCheck(FolderService.this);
                    appUpdateCheck.checkAppUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exitSelfService();
            }
        }).start();
    }

    private void exitSelfService() {
        isRunning = false;
        stopSelf();
    }

}
