/*
 * Handles two commands read from the start intent's "cmd" extra. "check" starts a thread that
 * waits three seconds and, at most once per three days, sends app and device details to
 * Const.SELF_UPDATE through UpdateChecker, posting an update notification when one is reported.
 * "download" saves the APK as "update" plus the version code in the external files directory,
 * showing progress. It then opens the system installer only when the archive's package name and
 * signatures match the installed app. The isRunning flag links onStartCommand to the check thread,
 * which clears it and stops the service when done.
 */
package com.velvoro.stick;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import cn.beltefen.updatecheck.DownloadUtil;
import cn.beltefen.updatecheck.ICheckVersionCallback;
import cn.beltefen.updatecheck.OnDownloadListener;
import cn.beltefen.updatecheck.UpdateChecker;

import com.app.mid.Mid;
import com.velvoro.stick.utils.ApkUtil;
import com.velvoro.stick.utils.Const;
import com.velvoro.stick.utils.HttpTools;
import com.velvoro.stick.utils.MobileInfo;
import com.velvoro.stick.utils.NotificationUtil;
import com.velvoro.stick.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While a check thread is running, further starts are dropped, and the system does not
		// restart the service for them.
		if (isRunning) {
			return START_NOT_STICKY;
		}
		// A null intent, such as one from a system restart, runs no command.
		if (intent != null) {
			final String cmd = intent.getStringExtra("cmd");
			if ("check".equals(cmd)) {
				checkUpdate();
			}
			if ("download".equals(cmd)) {
				final String url = intent.getStringExtra("url");
				String versionCode = intent.getStringExtra("versionCode");
				download(url, versionCode);
			}
		}
		// The default return lets the system restart the service after it is killed, which
		// delivers the null intent handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Set on the callback path to the version info of the last reported update.
	 */
	UpdateChecker.VersionInfo mUpdateInfo;

	/**
	 * Returns true when at least 3 days (259,200,000 ms) have passed since the stored
	 * "updateTime", and stores now. The time is saved before checking runs, so a check that then
	 * finds no network still waits another three days.
	 */
	private boolean isOverSchedule() {
		// 3 天
		long preTime = SharedPreferencesUtil.getInstance(this).getLong("updateTime");
		long now = System.currentTimeMillis();
		if (now - preTime >= 3 * 24 * 3600 * 1000) {
			SharedPreferencesUtil.getInstance(this).putLong("updateTime", now);
			return true;
		}
		return false;
	}

	/**
	 * Volatile because the check thread clears it while onStartCommand reads it on the main
	 * thread.
	 */
	private volatile boolean isRunning = false;

	private void checkUpdate() {
		// Set before the thread starts, so a start arriving during the three-second wait is
		// already dropped.
		isRunning = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					if (isOverSchedule()) {
						checking();
					}
				} catch (Exception e) {
				}
				// Reached after success or any caught exception, including an interrupted sleep,
				// so the flag is cleared and the service stops each time.
				isRunning = false;
				stopSelf();
			}
		}).start();
	}

	/**
	 * Collects version, device, metadata ("UID", "CID", "PID") and language parameters. The
	 * checker's callback posts a notification only when it reports an update. A failure does
	 * nothing.
	 */
	private void checking() {
		if (!HttpTools.isNetworkConnected(this)) {
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		MobileInfo info = MobileInfo.getInstance(this);
		params.add(new BasicNameValuePair("appv", ApkUtil.getPackageVersionName(this, getPackageName())));
		params.add(new BasicNameValuePair("versionCode", "" + ApkUtil.getPackageVersionCode(this, getPackageName())));
		params.add(new BasicNameValuePair("imei", info.getIMEI()));
		params.add(new BasicNameValuePair("imsi", info.getIMSI()));
		params.add(new BasicNameValuePair("model", info.getMobileModel()));
		params.add(new BasicNameValuePair("project", ApkUtil.getAppMetaData(this, "UID")));
		params.add(new BasicNameValuePair("channel", ApkUtil.getAppMetaData(this, "CID")));
		params.add(new BasicNameValuePair("product", ApkUtil.getAppMetaData(this, "PID")));
		params.add(new BasicNameValuePair("mid", Mid.getMid(this)));
		params.add(new BasicNameValuePair("language", info.getLanguage()));
		params.add(new BasicNameValuePair("packageName", getPackageName()));
		params.add(new BasicNameValuePair("module", "apkupdate"));
		UpdateChecker checker = new UpdateChecker(this);
		checker.checkUpdate(Const.SELF_UPDATE, params, new ICheckVersionCallback() {
			public void onCheckSuccess(boolean bUpdate, UpdateChecker.VersionInfo versionInfo) {

				if (bUpdate) {
					mUpdateInfo = versionInfo;
					NotificationUtil.showUpdate(getApplicationContext(), mUpdateInfo.apkUrl, mUpdateInfo.versionCode);
				}
			}

			public void onCheckFail() {
			}
		});
	}

	private void download(String url, String versionCode) {
		String fileName = "update" + versionCode;
		// Rejects version codes that carry a path: "12" gives "update12" and passes, but "1/x"
		// gives the name "x", which differs, so nothing is downloaded.
		if (!fileName.equals(new File(fileName).getName())) {
			return;
		}
		DownloadUtil.downloadFile(this, url, getExternalFilesDir(null), fileName, true, new OnDownloadListener() {

			@Override
			public void onDownloadProgress(int totalSize, int downloadedSize) {
				// Skips progress until both sizes are positive, which avoids dividing by zero. For
				// example, 512 of 2048 bytes shows 25. The product is a long, so sizes over 21 MB
				// do not overflow.
				if (totalSize > 0 && downloadedSize > 0) {
					NotificationUtil.showDownloadProgress(getApplicationContext(), (int) (downloadedSize * 100L / totalSize));
				}
			}

			@Override
			public void onDownloadFinished(int downloadStatus, File filePath) {
				NotificationUtil.clearNofity(getApplicationContext(), NotificationUtil.NOTIFY_DOWNLOAD_ID);
				// A new or already downloaded file is installed. Any other status only clears the
				// notification.
				if (downloadStatus == DownloadUtil.State.SUCCESS
						|| downloadStatus == DownloadUtil.State.ALREADY_DOWNLOADED) {
					doInstall(getApplicationContext(), filePath);
				}
			}
		});
	}

	/**
	 * Any exception, including a missing package from the signature check, ends the install
	 * silently.
	 */
	private void doInstall(Context context, File apkFile) {
		try {
			if (!isSignedAsSelf(context, apkFile)) {
				return;
			}
			Uri uri = Uri.fromFile(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false for a null file, an unreadable archive, a different package name or no
	 * signatures. Otherwise the archive's signature array must equal the installed app's element
	 * by element and in order.
	 */
	private boolean isSignedAsSelf(Context context, File apkFile) throws PackageManager.NameNotFoundException {
		if (apkFile == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		return archive.signatures != null && archive.signatures.length > 0
				&& Arrays.equals(installed.signatures, archive.signatures);
	}
}
