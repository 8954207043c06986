/*
 * Shows one app passed in the launching intent: icon, name, size, version, HTML description, a
 * download button and a pager of screenshots. initView must run before initData, which fills those
 * views and runs again from onNewIntent. Screenshot URLs come from the item's screen_cut text.
 * When that is null, they come from a POST on a worker thread, and the result reaches the UI
 * thread through mHandler. While resumed, the activity listens to DownloadTaskManager, and each
 * callback posts a message that refreshes the button on the UI thread.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.download.DownloadBtnClickListener;
import com.app.myfolder.download.DownloadException;
import com.app.myfolder.download.DownloadTask;
import com.app.myfolder.download.DownloadTaskListener;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.DataCacher;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.IntentUtil;
import com.app.myfolder.util.MessageID;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldersAppDetailActivity extends Activity implements
View.OnClickListener, DownloadTaskListener {


	private LinearLayout cancel_back;
	private ImageView cancel_back_img;

	private TextView tv_app_title;
	private TextView tv_app_name;
	private TextView tv_app_size;
	private TextView tv_app_version;
	private TextView tv_app_describe;
	private ImageView iv_app_icon;

	private Button mDownloadButton;
	private ViewPager mViewPager;
	private FolderAppDetailImageAdapter mViewPagerAdapter;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	private List<String> imagesList = new ArrayList<String>();
	private List<String> imagesUrl = new ArrayList<String>();
	private AppBean mAppItem;

	private static final int NOTIFY_DATA_CHANGED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_appdetail_layout);

		mImageLoader = ImageLoader.getInstance();
		// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.folder_app_default_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Views are looked up before initData, which writes into them.
		initView();

		if (getIntent() == null)
			finish();
		else
			initData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	/**
	 * Any exception, such as a missing "item" extra that leaves mAppItem null, closes the activity
	 * rather than leaving a half-filled screen.
	 */
	private void initData(Intent intent) {

		try {
			mAppItem = (AppBean) IntentUtil.getExtraParcelableToActivity(intent, "item");
			mImageLoader.displayImage(mAppItem.iconUrl, iv_app_icon, options);
			tv_app_name.setText(mAppItem.app_name);
			tv_app_size.setText(FileUtil.formatFileSize(mAppItem.fileSize));
			tv_app_version.setText(getString(R.string.folder_appdetail_version) + mAppItem.versionName);
			tv_app_describe.setText(Html.fromHtml(mAppItem.app_adWord));
			// The same fillStatus and updateAppByState pair runs again on each download refresh in
			// mHandler.
			DownloadTaskManager.getInstance().fillStatus(mAppItem);
			DownloadTaskManager.getInstance().updateAppByState(FoldersAppDetailActivity.this, mAppItem, mDownloadButton, 0);
			// Clicks are tagged with the detail-screen source id from ActionEvent.
			mDownloadButton.setOnClickListener(new DownloadBtnClickListener(mAppItem, ActionEvent.FROM_SRC_DETAIL));
			initAppPreviewImagesViewPage();

		} catch (Exception e) {
			finish();
		}
	}

	private void initView() {

		cancel_back = (LinearLayout) findViewById(R.id.folder_header_appdetail_cancel);
		cancel_back_img = (ImageView) findViewById(R.id.folder_header_appdetail_img_cancel);
		tv_app_title = (TextView) findViewById(R.id.folder_header_appdetail_title);
		tv_app_name = (TextView) findViewById(R.id.folder_appdetail_app_name);
		tv_app_size = (TextView) findViewById(R.id.folder_appdetail_app_size);
		tv_app_version= (TextView) findViewById(R.id.folder_appdetail_app_version);
		tv_app_describe = (TextView) findViewById(R.id.folder_appdetail_app_adword);
		iv_app_icon = (ImageView) findViewById(R.id.folder_appdetail_app_icon);
		mDownloadButton = (Button) findViewById(R.id.folder_appdetail_download_progress);
		mViewPager = (ViewPager) findViewById(R.id.folder_appdetail_pager);

		tv_app_title.setText(R.string.folder_app_detail);

		cancel_back.setOnClickListener(this);

		cancel_back_img.setOnClickListener(this);

	}




	// ============================application图片展示==========================
	private void initAppPreviewImagesViewPage(){
		// The pager always gets at least two pages: one parsed image gets a single "local" entry
		// appended, and an empty parse gets two.
		if(mAppItem.screen_cut!=null){
			imagesList=DataCacher.instail(this).getDetailImageList(mAppItem.screen_cut);
			if(imagesList.size()>0){
				if(imagesList.size()==1){
					imagesList.add("local");
				}
			}else{
				imagesList.add("local");
				imagesList.add("local");
			}
		}else{
			// A fresh list, so the placeholders do not follow the images of an item shown before.
			imagesList = new ArrayList<String>();
			imagesList.add("local");
			imagesList.add("local");
			// The two placeholders show at once; fetched URLs replace them later through
			// NOTIFY_DATA_CHANGED.
			loadAppDetailInfoView();
		}
		mViewPagerAdapter = new FolderAppDetailImageAdapter(this, imagesList);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Pages sit 10 px apart, and two pages on each side of the current one are kept alive.
		mViewPager.setPageMargin(10);
		mViewPager.setOffscreenPageLimit(2);
	}

	private void loadAppDetailInfoView() {
		// doPost returns the response itself, so it waits on the network; running it here keeps
		// the UI thread free.
		new Thread() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("countId", mAppItem.app_id);
				String result = HttpTools.doPost(FoldersAppDetailActivity.this, Const.getServerURL() + Const.APP_DETAIL_PIC_RQ, params);
				// An empty response or a parse with no URLs leaves the placeholders; only a
				// non-empty list is kept and announced.
				if (!TextUtils.isEmpty(result)) {
					imagesUrl = DataCacher.instail(FoldersAppDetailActivity.this).getDetailImageList(result);
					if (imagesUrl.size() > 0) {
						mAppItem.screen_cut=result;
						// imagesList is changed only in the handler, on the UI thread, not on this
						// worker.
						mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
					}
				}

			}
		}.start();
	}

	// ============================application图片展示结束==========================

	public void setTxtIntroduceData() {
	}

	@Override
	public void onClick(View v) {

		if (v == cancel_back || v == cancel_back_img) {
			finish();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Listens only while resumed; onPause removes the listener again.
		DownloadTaskManager.getInstance().addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadTaskManager.getInstance().removeListener(this);
	}

	/**
	 * Coalesces frequent callbacks: while a MSG_NOTIFY_DATA_CHANGED message is pending, no new one
	 * is queued. This gives at most one refresh per 200 ms.
	 */
	private void tryNotifyChange() {
		if (!mHandler.hasMessages(MessageID.MSG_NOTIFY_DATA_CHANGED)) {
			mHandler.sendEmptyMessageDelayed(MessageID.MSG_NOTIFY_DATA_CHANGED, 200);
		}
	}

	/**
	 * Queues a refresh at once, even while a delayed one is pending, for state changes that should
	 * not wait.
	 */
	private void doNotifyChange() {
		mHandler.sendEmptyMessage(MessageID.MSG_NOTIFY_DATA_CHANGED);
	}

	/**
	 * Built on the thread that creates the activity, the main thread, so every case below runs
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This id and NOTIFY_DATA_CHANGED are both case labels in one switch, so their values
			// must differ; this one refreshes the download button.
			case MessageID.MSG_NOTIFY_DATA_CHANGED:

				/* 下载回调刷新 */
				DownloadTaskManager.getInstance().fillStatus(mAppItem);
				DownloadTaskManager.getInstance().updateAppByState(FoldersAppDetailActivity.this,
						mAppItem, mDownloadButton, 0);
				break;
			case MessageID.MSG_APP_DOWNLOAD_FAIL:
				Toast.makeText(FoldersAppDetailActivity.this,
						getString(R.string.folder_network_request_fail), Toast.LENGTH_SHORT).show();
				break;
			case NOTIFY_DATA_CHANGED:
				// Refilled in place from imagesUrl. Example: one fetched URL gives [url, "local"],
				// and three give three pages.
				imagesList.clear();
				imagesList.addAll(imagesUrl);
				if(imagesUrl.size()<=1){
					imagesList.add("local");
				}
				mViewPagerAdapter.notifyDataSetChanged();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public void downloadStarted(DownloadTask item, int sum, int progress,long total) {
		doNotifyChange();
	}

	@Override
	public void downloadProgress(DownloadTask item, int sum, int progress,long downloaded, long total) {
		// Progress comes often, so it goes through the 200 ms coalescing path; refreshUI and
		// addNewTask do the same.
		tryNotifyChange();
	}

	@Override
	public void downloadEnded(DownloadTask item, int sum, int progress) {
		doNotifyChange();
	}

	@Override
	public void startConnecting(DownloadTask item, int sum, int progress) {
		doNotifyChange();
	}

	@Override
	public void endConnecting(DownloadTask item, int sum, int progress,DownloadException error) {
		doNotifyChange();
	}

	@Override
	public void downloadTaskDone(int sum, int progress, boolean finsh) {
		// A false flag shows the network-failure toast, sent through the handler so it runs on the
		// UI thread.
		if (!finsh) {
			mHandler.sendEmptyMessage(MessageID.MSG_APP_DOWNLOAD_FAIL);
		}
	}

	@Override
	public void refreshUI() {
		tryNotifyChange();
	}

	@Override
	public void addNewTask(DownloadTask task, int sum, int progress) {
		tryNotifyChange();
	}

}
