/*
 * Runs the settings screen: a two-tab pager, an overflow popup menu that opens the handbook or
 * feedback screens or starts a self-update check, and the whole update flow. checkUpdate sends app
 * and device details to the update endpoint through UpdateChecker. On a newer version it stores
 * the result in mUpdateInfo and shows a dialog on the UI thread. The dialog's download button
 * calls clickDownload, which reports progress as a notification and hands a finished file to
 * doInstall. mUpdateInfo must be set before showUpdateDialog or clickDownload runs, because both
 * read it.
 */
package com.velvoro.stick.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beltefen.updatecheck.DownloadUtil;
import cn.beltefen.updatecheck.ICheckVersionCallback;
import cn.beltefen.updatecheck.OnDownloadListener;
import cn.beltefen.updatecheck.UpdateChecker;

import com.app.mid.Mid;
import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCEvent;
import com.velvoro.stick.R;
import com.velvoro.stick.utils.ApkUtil;
import com.velvoro.stick.utils.Const;
import com.velvoro.stick.utils.HttpTools;
import com.velvoro.stick.utils.MobileInfo;
import com.velvoro.stick.utils.NotificationUtil;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsActivity extends FragmentActivity implements
		View.OnClickListener {
	private UnderlinePageIndicator mUnderIndicator;
	private TabPageIndicator mTabIndicator;
	private SettingFragmentAdapter mAdapter;
	private ViewPager mPager;
	private final static String[] CONTENT = new String[] { "Recent", "Artists" };
	/**
	 * Its length of 2 is the page count the adapter reports, and onCreate fills both slots before
	 * the adapter is attached.
	 */
	private String tab_title[] = new String[2];
	private RelativeLayout mMenu, mBack;

	private LinearLayout mLayoutHandBook;
	private LinearLayout mLayoutFeedBack;
	private LinearLayout mLayoutCheckUpdate;
	private PopupWindow mPopupMenu;

	private MaterialDialog mMaterialDialog;
	/**
	 * Written by the update callback in checkUpdate, then read by showUpdateDialog and
	 * clickDownload.
	 */
	UpdateChecker.VersionInfo mUpdateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();

		// The titles are filled before setAdapter so the tab indicator never reads an empty slot
		// when it builds its tabs.
		tab_title[0] = getString(R.string.stick_setting_tab_one);
		tab_title[1] = getString(R.string.stick_setting_tab_two);
		
		mAdapter = new SettingFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mUnderIndicator = (UnderlinePageIndicator) findViewById(R.id.underline_indicator);
		mUnderIndicator.setViewPager(mPager);
		mUnderIndicator.setFades(false);

		mTabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		mTabIndicator.setViewPager(mPager);
		// The tab indicator holds the pager's page-change listener and forwards each change to the
		// underline indicator, which keeps the two indicators in step.
		mTabIndicator.setOnPageChangeListener(mUnderIndicator);
		
		// Reports a named analytics event with the value "1" each time the screen is created.
		DCEvent.onEvent("拍照进入设置", "1");

	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view and tells them apart by identity; the three
		// menu-row fields stay null until showMenu has run once.
		if (v == mMenu) {
			showMenu();
		} else if (v == mBack) {
			SettingsActivity.this.finish();
		} else if (v == mLayoutFeedBack) {
			// The popup is closed before leaving the screen so it is not still showing over the
			// activity on return.
			if (mPopupMenu != null)
				mPopupMenu.dismiss();
			startActivity(new Intent(this, FeedBackActivity.class));
		} else if (v == mLayoutHandBook) {
			if (mPopupMenu != null)
				mPopupMenu.dismiss();
			startActivity(new Intent(this, HandBookActivity.class));
		} else if (v == mLayoutCheckUpdate) {
			if (mPopupMenu != null)
				mPopupMenu.dismiss();
			checkUpdate();
		}
	}

	
	@Override
	public void onResume() {
	    super.onResume();     
	    // The analytics agent gets a matching call on each resume and pause.
	    DCChannelAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    DCChannelAgent.onPause(this);
	}

	
	private void initViews() {
		mMenu = (RelativeLayout) findViewById(R.id.setting_menu);
		mMenu.setOnClickListener(SettingsActivity.this);
		mBack = (RelativeLayout) findViewById(R.id.layout_title_back);
		mBack.setOnClickListener(SettingsActivity.this);
	}

	/**
	 * Each call inflates a fresh menu view and a new PopupWindow, rebinds the three row fields to
	 * it and replaces the previous mPopupMenu reference.
	 */
	private void showMenu() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.activity_settings_menu, null);
		mLayoutHandBook = (LinearLayout) customView
				.findViewById(R.id.setting_menu_handbook);
		mLayoutFeedBack = (LinearLayout) customView
				.findViewById(R.id.setting_menu_feedback);
		mLayoutCheckUpdate = (LinearLayout) customView
				.findViewById(R.id.setting_menu_checkupdate);
		mLayoutHandBook.setOnClickListener(this);
		mLayoutFeedBack.setOnClickListener(this);
		mLayoutCheckUpdate.setOnClickListener(this);
		mPopupMenu = new PopupWindow(customView, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		// A non-null background is set so that, together with outside-touchable, a tap outside the
		// popup dismisses it.
		mPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupMenu.setOutsideTouchable(true);
		mPopupMenu.setFocusable(true);
		// The popup drops below the menu button and is shifted 180 pixels left; this is a raw
		// pixel offset, so its visual size changes with screen density.
		mPopupMenu.showAsDropDown(mMenu, -180, 0);
	}
	
	private void showUpdateDialog() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.dialog_self_update, null);

		TextView content = (TextView) customView
				.findViewById(R.id.self_content);
		// If no update info is present, the text view keeps whatever its layout gives it.
		if (mUpdateInfo != null) {
			content.setText(mUpdateInfo.content);
		}

		TextView download = (TextView) customView
				.findViewById(R.id.self_download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first so the download starts with no modal left on screen.
				if (mMaterialDialog != null) {
					mMaterialDialog.dismiss();
				}
				SettingsActivity.this.clickDownload();
			}
		});
		mMaterialDialog = new MaterialDialog(this).setView(customView);
		mMaterialDialog.show();
	}

	private void clickDownload() {
		// The file goes to the app's external files directory and is named "update" plus the
		// version code; for example, version code 12 gives "update12".
		DownloadUtil.downloadFile(this, mUpdateInfo.apkUrl,
				this.getExternalFilesDir(null), "update"
						+ mUpdateInfo.versionCode, true, new OnDownloadListener() {

					@Override
					public void onDownloadProgress(int totalSize,int downloadedSize) {
						// Both sizes must be positive, which also prevents a division by zero; the
						// long multiply keeps large sizes from overflowing, e.g. 512 of 2048 bytes
						// gives 51200 / 2048 = 25 percent.
						if (totalSize > 0 && downloadedSize > 0) {
							NotificationUtil.showDownloadProgress(
									SettingsActivity.this,
									(int) (downloadedSize * 100L / totalSize));
						}
					}

					@Override
					public void onDownloadFinished(int result, File filePath) {
						// The progress notification is cleared whatever the result, and only
						// success or an earlier finished download leads on to install.
						NotificationUtil.clearNofity(
								SettingsActivity.this,
								NotificationUtil.NOTIFY_DOWNLOAD_ID);
						if (result == DownloadUtil.State.SUCCESS
								|| result == DownloadUtil.State.ALREADY_DOWNLOADED) {
							doInstall(SettingsActivity.this, filePath);
						}
					}
				});
	}

	/**
	 * Opens the platform package installer for the file only when the archive parses and its
	 * package name matches this app's own; a null file, a mismatch or any exception ends quietly
	 * with nothing shown.
	 */
	private void doInstall(Context context, File apkFile) {
		try {
			if (apkFile == null) {
				return;
			}
			PackageInfo archiveInfo = context.getPackageManager()
					.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
			if (archiveInfo == null
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return;
			}
			Uri uri = Uri.fromFile(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The new-task flag lets the install intent start from any Context passed in, not only
			// an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}

	}

	private void checkUpdate() {

		// With no connection the user gets a toast and no request is made.
		if (!HttpTools.isNetworkConnected(this)) {
			Toast.makeText(this,
					getString(R.string.stick_feedback_no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			MobileInfo info = MobileInfo.getInstance(this);
			// Version name and code come from this app's own package; a failed lookup sends a null
			// name or "0" as the code.
			data.add(new BasicNameValuePair("appv", ApkUtil
					.getPackageVersionName(this, this.getPackageName())));
			data.add(new BasicNameValuePair("versionCode", ""
					+ ApkUtil.getPackageVersionCode(this, this.getPackageName())));
			data.add(new BasicNameValuePair("imei", info.getIMEI()));
			data.add(new BasicNameValuePair("imsi", info.getIMSI()));
			data.add(new BasicNameValuePair("model", info.getMobileModel()));
			// The UID, CID and PID manifest metadata values go out as project, channel and
			// product; getAppMetaData can return null or "" when they are absent.
			data.add(new BasicNameValuePair("project", ApkUtil
					.getAppMetaData(this, "UID")));
			data.add(new BasicNameValuePair("channel", ApkUtil
					.getAppMetaData(this, "CID")));
			data.add(new BasicNameValuePair("product", ApkUtil
					.getAppMetaData(this, "PID")));
			data.add(new BasicNameValuePair("mid", Mid.getMid(this)));
			data.add(new BasicNameValuePair("language", info.getLanguage()));
			data.add(new BasicNameValuePair("packageName", getPackageName()));

			data.add(new BasicNameValuePair("module", "apkupdate"));
			// Every result is posted through runOnUiThread, so the dialog and toasts are built on
			// the UI thread whatever thread the checker calls back on.
			UpdateChecker update = new UpdateChecker(this);
			update.checkUpdate(Const.SELF_UPDATE, data,
					new ICheckVersionCallback() {

						@Override
						public void onCheckSuccess(boolean newVersion,
								UpdateChecker.VersionInfo info) {
							if (newVersion) {
								// Stored before the dialog is posted, because showUpdateDialog and
								// clickDownload read it from this field.
								mUpdateInfo = info;
								runOnUiThread(new Runnable() {
									public void run() {
										showUpdateDialog();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												SettingsActivity.this,
												getString(R.string.stick_self_update_null),
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}

						@Override
						public void onCheckFail() {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											SettingsActivity.this,
											getString(R.string.stick_self_update_null),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});
		}
	}

	/**
	 * Position 0 builds the stick settings page and every other position builds the camera page;
	 * the count and titles come from tab_title.
	 */
	class SettingFragmentAdapter extends FragmentPagerAdapter {
		public SettingFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new SettingStickFragment();
			} else {
				return new SettingCameraFragment();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_title[position];
		}

		@Override
		public int getCount() {
			return tab_title.length;
		}
	}

}
