/*
 * Shows one folder screen that joins a grid of app shortcuts stored per category with server
 * recommendations below it, laid out as list headers plus a paged list. onCreate builds the views
 * and calls initModuleClass, which picks the category and decides whether to reload. It then posts
 * initData, which fills the shortcut grid from AppStartDB, attaches the headers once and starts
 * FolderContentThread. Worker threads, the add-app broadcast, download callbacks and package
 * removals all report back through mHandler, and only mHandler changes the adapters and views. In
 * the grid, a long press starts edit mode, a short tap deletes a tile, and leaving edit mode saves
 * the current order back to AppStartDB.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.check.FolderApkUpdateCheck;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.db.AppStartDB;
import com.app.myfolder.db.FolderAppDB;
import com.app.myfolder.download.ConnectionListener;
import com.app.myfolder.download.ConnectionMonitor;
import com.app.myfolder.download.DownloadBtnClickListener;
import com.app.myfolder.download.DownloadException;
import com.app.myfolder.download.DownloadTask;
import com.app.myfolder.download.DownloadTaskListener;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.dynamicgrid.DynamicGridView;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.DataCacher;
import com.app.myfolder.util.DownloadStatus;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.IntentUtil;
import com.app.myfolder.util.MessageID;
import com.app.myfolder.util.MobileInfo;
import com.app.myfolder.util.PhotoUtil;
import com.app.myfolder.util.UtilTool;
import com.app.myfolder.view.CustomListView;
import com.app.myfolder.view.FitGridView;
import com.dataeye.channel.DCEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download callbacks from DownloadTaskListener and package events from ConnectionListener are all
 * turned into mHandler messages, so listener threads never touch the views directly.
 */
public class FoldersBoxActivity extends Activity implements View.OnClickListener,
		DownloadTaskListener, ConnectionListener {

	/**
	 * Static so the static updateFolderTipeView can set the badge without an instance; it holds
	 * whichever instance ran initViews last.
	 */
	private static TextView folder_update_tip_txt;
	private RelativeLayout mFolderView;
	private RelativeLayout mRecommendView;
	private LinearLayout mHotAppView;
	private LinearLayout mSingle_recommend_header_layout;
	private LinearLayout mContentLayout;
	private CustomListView mListView;
	private DynamicGridView mGridViewForFolder;
	private FitGridView mGridViewForRecommend;
	/**
	 * Seed list for the first grid adapter only; once the adapter exists, initData refills the
	 * adapter directly and this list is not read again.
	 */
	private List<FolderAppStartBean> mLocalFolderAppData = new ArrayList<FolderAppStartBean>();
	private FoldersHeaderAddAppStartGridAdapter mFolderGridViewAdapter;
	/**
	 * Sentinel "add" tile, marked by new_flag 3 in initAddButtonData. Outside edit mode it is kept
	 * as the last grid item; it is removed while editing so it cannot be dragged or saved.
	 */
	private FolderAppStartBean mAddButton = new FolderAppStartBean();
	private RelativeLayout mSearchLayout;
	private RelativeLayout mAppUpdateClick;
	private ImageView mAppstoreClick;
	private ImageView mSearchClick;
	private ImageView folder_refresh;

	/**
	 * Index of the last visible list row, set in onScroll and compared with the footer position to
	 * start paging.
	 */
	private int lastItem = 0;

	/**
	 * Result of FolderContentThread: dataFirst fills the recommend grid, dataSecond the single
	 * hot-app header and dataThird the list.
	 */
	private FolderBean.FCategoryBean mCategoryData;
	/**
	 * Placeholder for the hot-app banner, scaled to the banner size the first time it is needed
	 * and reused afterwards.
	 */
	private Bitmap DefaultIconBitmap;
	private FoldersAppCommonListAdapter mListViewAdapter;
	private List<AppBean> mRecommendGridViewData = new ArrayList<AppBean>();
	private List<AppBean> mRecommendListData = new ArrayList<AppBean>();
	private FoldersHeaderRecommendGridAdapter mRecommendGridViewAdapter;
	private ImageView mAppIconForHotApp;
	private ImageView mDetailImageForHotApp;
	private TextView mTitleForHotApp;
	private TextView mAdWordForHotApp;
	private Button mHotAppDownload;
	private RelativeLayout mloadMoreLayout;
	private LinearLayout mRecommend_relative_layout;
	private LinearLayout mLoadMoreAppLayout;
	private TextView mTipTextForListViewFoot;
	private ProgressBar mProgressForListViewFoot;
	private TextView mBoxTitle;
	private TextView mRefreshGridViewForRecommend;
	/**
	 * Last scroll state; MSG_NOTIFY_DATA_CHANGED only redraws when this is idle.
	 */
	private int onScrollState;
	protected int mDetailBitmapWidth;
	protected int mDetailBitmapHeight;
	/**
	 * Set when a download update arrives during a scroll; the scroll listener sends the deferred
	 * refresh once scrolling stops.
	 */
	public boolean toChange;
	/**
	 * Guards against overlapping page loads. It is set on the UI thread and cleared by the loader
	 * thread once its request has finished.
	 */
	private boolean isLoading;
	/**
	 * Page index for the "change batch" request; reset to 1 on a fresh load, then replaced by the
	 * index the server returns.
	 */
	private int mRecommendPageindex;
	/**
	 * Page index for list paging, kept the same way as mRecommendPageindex.
	 */
	private int mListPageIndex;
	/**
	 * True once a page comes back empty, fails, or holds fewer than 10 items; after that the
	 * scroll listener stops asking for pages until initData resets it.
	 */
	private boolean isLoadLast;
	/**
	 * True while the refresh icon spins, so a second tap cannot start a second request.
	 */
	private boolean isAnim = false;
	/**
	 * Per-category settings from FolderAppDB (title, recommendType); may be null, in which case
	 * requests send a null recommendType.
	 */
	private FolderBean.FTaskItemBean mFolderTask;
	private AddAppSuccessReceiver mAddAppSuccessReceiver;
	/**
	 * Self-update popup; it is built lazily and set to null on every dismiss, so the next show
	 * builds it again.
	 */
	private PopupWindow mPopup;
	public String updateContent;
	public String apkUrl;
	private LinearLayout folder_colse_pop;
	private TextView folder_dialog_apkupdate_title;
	private TextView folder_dialog_apkupdate_content;
	private Button folder_dialog_apkupdate;
	private LinearLayout folder_pop_layout_bottom;
	private LinearLayout folder_pop_layout_top;
	private boolean isUpdateFodlerTask;
	/**
	 * True when the intent carries no module, i.e. category "0"; only this case may seed the grid
	 * with default tools.
	 */
	private boolean isFromLauncher;
	/**
	 * Set by initModuleClass; initData does nothing while it is false.
	 */
	private boolean isNeedReload;
	private PopupWindow mPopup_downloadapp;
	/**
	 * App offered in the download popup; it is only assigned when that popup is built.
	 */
	private AppBean spreadAppBean;
	private LinearLayout folder_colse_pop_app;
	private ImageView folder_dialog_icon;
	private TextView folder_dialog_app_title;
	private TextView folder_dialog_app_size;
	private Button folder_dialog_download_app;
	private LinearLayout folder_pop_layout_bottom_2;
	private LinearLayout folder_pop_layout_top_2;
	private TextView folder_header_title_view;
	/**
	 * Category the screen currently shows; worker results for any other category are dropped.
	 */
	private String current_module_class;
	/**
	 * Category read from the latest intent, before it is compared with current_module_class.
	 */
	private String module_class;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Wrap-content params created when the headers are attached and reused for the recommend and
	 * hot-app headers, which are inflated without a parent.
	 */
	AbsListView.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_box);
		// Shared image loader; icons show the default icon while loading and are cached in memory
		// and on disk.
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder() // 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.folder_app_default_icon)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();// 构建完成
		// Views must exist before initModuleClass and initData run, because both touch the grid
		// and the list.
		initViews();
		initModuleClass(getIntent());
		// Posted rather than called, so the first load runs after onCreate has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		});
		// Starts package and connection callbacks; onDestroy unregisters them.
		ConnectionMonitor.registerConnectionMonitor(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because initData reads getIntent() to detect the update action.
		setIntent(intent);
		initModuleClass(intent);
		// Only reloads if initModuleClass found a different category.
		initData();
	}

	/**
	 * Finds the fixed views and inflates the three header layouts and the footer. They are not
	 * attached to the list here; initData adds them on its first pass.
	 */
	public void initViews() {
		mContentLayout = (LinearLayout) findViewById(R.id.folder_box_content_layout);
		mBoxTitle = (TextView) findViewById(R.id.folder_box_title);
		mAppstoreClick = (ImageView) findViewById(R.id.folder_box_appstore);
		mSearchClick = (ImageView) findViewById(R.id.folder_box_search);
		mAppUpdateClick = (RelativeLayout) findViewById(R.id.folder_box_update_layout);
		mSearchLayout = (RelativeLayout) findViewById(R.id.folder_header_search_layout);
		mContentLayout.setOnClickListener(this);
		mAppstoreClick.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		mSearchClick.setOnClickListener(this);
		mAppUpdateClick.setOnClickListener(this);
		folder_header_title_view = (TextView) findViewById(R.id.folder_header_title_view);
		ApkUtil.getAppMetaData(this, "FOLDER_UID");
		// Outside a Chinese locale the update and search entries are hidden and a plain title
		// shows in their place.
		if (!isCHNLanguage()) {
			mAppUpdateClick.setVisibility(View.GONE);
			mSearchClick.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
			folder_header_title_view.setVisibility(View.VISIBLE);
		}
		folder_update_tip_txt = (TextView) findViewById(R.id.folder_box_update_tip);
		mListView = (CustomListView) findViewById(R.id.folder_box_main_listview);
		folder_update_tip_txt.setOnClickListener(this);
		// Inflated with a null parent, so these views get list-compatible layout params later
		// before they are used as headers.
		mFolderView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.folder_header_appstart_gridview_layout, null);
		mGridViewForFolder = (DynamicGridView) mFolderView
				.findViewById(R.id.folder_add_appstart_gridview);
		mRecommendView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.folder_header_recommend_gridview_layout, null);
		mRecommend_relative_layout = (LinearLayout) mRecommendView
				.findViewById(R.id.folder_recommend_relative_layout);
		mGridViewForRecommend = (FitGridView) mRecommendView
				.findViewById(R.id.folder_recommend_gridview);
		folder_refresh = (ImageView) mRecommendView
				.findViewById(R.id.folder_refresh_change);
		mRefreshGridViewForRecommend = (TextView) mRecommendView
				.findViewById(R.id.folder_app_recommend_tip);
		mRefreshGridViewForRecommend.setOnClickListener(this);
		mGridViewForRecommend
				.setOnItemClickListener(new RecommendItemClickListener());
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.folder_refresh_change_anim);
		LinearInterpolator lin = new LinearInterpolator();
		// Linear interpolation keeps the refresh icon spinning at an even speed instead of easing
		// at each turn.
		operatingAnim.setInterpolator(lin);

		mHotAppView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.folder_single_recommend_headerview_layout, null);
		mSingle_recommend_header_layout = (LinearLayout) mHotAppView
				.findViewById(R.id.folder_single_recommend_header_layout);
		mDetailImageForHotApp = (ImageView) mHotAppView
				.findViewById(R.id.folder_recommend_single_detail_imageview);
		mTitleForHotApp = (TextView) mHotAppView
				.findViewById(R.id.folder_list_item_view_title);
		mAdWordForHotApp = (TextView) mHotAppView
				.findViewById(R.id.folder_list_item_view_size);
		mAppIconForHotApp = (ImageView) mHotAppView
				.findViewById(R.id.folder_list_item_view_icon);
		mHotAppDownload = (Button) mHotAppView
				.findViewById(R.id.folder_list_item_view_button);

		mloadMoreLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.folder_loadmore_app_layout, null);
		mLoadMoreAppLayout = (LinearLayout) mloadMoreLayout
				.findViewById(R.id.folder_loadmore_app_layout);
		mTipTextForListViewFoot = (TextView) mloadMoreLayout
				.findViewById(R.id.folder_loadmore_app_tip_text);
		mProgressForListViewFoot = (ProgressBar) mloadMoreLayout
				.findViewById(R.id.folder_loadmore_app_progressbar);
	}

	/**
	 * 得到当前的类型ID
	 * 
	 * @param intent
	 */
	public void initModuleClass(Intent intent) {
		try {
			ArrayList<FolderAppStartBean> addAppStartList = intent
					.getParcelableArrayListExtra("addAppStartList");
			// An intent carrying addAppStartList returns from the add screen. The new apps go in
			// before the add tile, which is re-added last, no reload happens, and the return skips
			// the category update.
			if (addAppStartList != null) {
				mFolderGridViewAdapter.remove(mAddButton);
				ArrayList<FolderAppStartBean> mFolderAppStartBeans = intent
						.getParcelableArrayListExtra("addAppStartList");
				mFolderGridViewAdapter
						.add(initListDataDrawable(mFolderAppStartBeans));
				mFolderGridViewAdapter.add(mAddButton);
				isNeedReload = false;
				appStartDc(mFolderAppStartBeans, current_module_class);
				return;
			}
			// Category id chosen by whoever started the activity.
			module_class = IntentUtil.getExtraStringToActivity(intent, "module");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No category means launcher entry: it falls back to "0" and allows default-tool seeding.
		if (TextUtils.isEmpty(module_class)) {
			module_class = "0";
			isFromLauncher = true;
		} else {
			isFromLauncher = false;
		}
		// Reload only on change. For example, two intents both with module "5" set isNeedReload
		// true then false, so the second initData does nothing.
		if (!module_class.equals(current_module_class)) {
			current_module_class = module_class;
			isNeedReload = true;
		} else {
			isNeedReload = false;
		}
	}

	/**
	 * Resets the screen before a reload: hides both recommend headers, leaves edit mode and
	 * empties both recommend lists. The list part only runs once the headers and list adapter
	 * exist.
	 */
	public void clearData() {
		mSingle_recommend_header_layout.setVisibility(View.GONE);
		mRecommend_relative_layout.setVisibility(View.GONE);
		if (mListViewAdapter != null) {
			if (mGridViewForFolder.isEditMode()) {
				// Same exit steps as MSG_DATA_DEL_BACK_APPSTART, but without saving, since the
				// grid is refilled right after.
				mGridViewForFolder.stopEditMode();
				mFolderGridViewAdapter.setShowDelIcon(false);
				mListView.setIntercept(true);
			}
			mRecommendGridViewData.clear();
			mRecommendListData.clear();
			mListViewAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}

	public void initData() {
		if (isNeedReload) {
			isLoadLast = false;
			// Seeds an empty launcher folder once with up to four installed apps from the TOOL
			// asset list; after that the category is no longer empty, so this does not repeat.
			if (isFromLauncher
					&& AppStartDB.getAppStartList(module_class).size() == 0) {
				List<FolderAppStartBean> folderAppStartBeans = initFilterStartApp("TOOL");
				if (folderAppStartBeans != null
						&& folderAppStartBeans.size() > 0) {
					AppStartDB.insertAppStart(folderAppStartBeans, module_class);
				}
			}
			// The receiver is registered once and stays until onDestroy, so later reloads do not
			// register it again.
			if (mAddAppSuccessReceiver == null) {
				mAddAppSuccessReceiver = new AddAppSuccessReceiver();
				IntentFilter intentFilter = new IntentFilter(
						"com.app.myfolder.add_success");
				registerReceiver(mAddAppSuccessReceiver, intentFilter);
			}
			// Logs the folder opening for the current category through both event trackers.
			ActionEvent.onClickEvent(ActionEvent.EVENT_CLICK_SHORTCUT_OPEN, current_module_class);
			DCEvent.onEvent("\u684c\u9762\u6587\u4ef6\u5939\u5165\u53e3\u70b9\u51fb", current_module_class);
			mFolderTask = FolderAppDB.getFolderTask(current_module_class);
			// Category "0" uses the app name as title; other categories use their task title, or
			// an empty hint if no task is stored.
			if (!current_module_class.equals("0")) {
				if (mFolderTask != null) {
					mBoxTitle.setHint(mFolderTask.title);
					folder_header_title_view.setText(mFolderTask.title);
				} else {
					mBoxTitle.setHint("");
				}
			} else {
				mBoxTitle.setHint(R.string.folder_app_name);
				folder_header_title_view.setText(R.string.folder_app_name);
			}
			clearData();
			// On the first pass the four-column grid adapter is built; later passes clear and
			// refill it. In both cases the add tile is appended last, after loadFolderLocalApp has
			// pruned uninstalled apps.
			if (mFolderGridViewAdapter == null) {
				mLocalFolderAppData = loadFolderLocalApp(String
						.valueOf(current_module_class));
				initAddButtonData();
				mLocalFolderAppData.add(mAddButton);
				// 本地APP
				mFolderGridViewAdapter = new FoldersHeaderAddAppStartGridAdapter(
						this, initListDataDrawable(mLocalFolderAppData), 4);
				mGridViewForFolder.setAdapter(mFolderGridViewAdapter);
			} else {
				mFolderGridViewAdapter.clear();
				mFolderGridViewAdapter.add(loadFolderLocalApp(String
						.valueOf(current_module_class)));
				initAddButtonData();
				mFolderGridViewAdapter.add(mAddButton);
			}
			// Shows the footer spinner and marks a load as running while the first content request
			// is in flight.
			if (mProgressForListViewFoot.getVisibility() != View.VISIBLE) {
				mProgressForListViewFoot.setVisibility(View.VISIBLE);
				isLoading = true;
				mTipTextForListViewFoot
						.setText(R.string.folder_common_loading);

			}
			// Header count is zero only on the first pass, so the listeners, the three headers,
			// the footer and the list adapter are set up once.
			if (mListView.getHeaderViewsCount() == 0) {
				mGridViewForFolder.setOnDragListener(new DynamicGridView.OnDragListener() {
					@Override
					public void onDragStarted(int position) {
						if (mGridViewForFolder.isEditMode()) {
							mPosition = position;
						} else {
							mPosition = -1;
						}
					}

					@Override
					public void onDragPositionsChanged(int oldPosition,
							int newPosition) {
					}
				});
				mGridViewForFolder
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								FolderAppStartBean mFolderAppStartBean = (FolderAppStartBean) parent
										.getAdapter().getItem(position);
								// A long press on any tile except the add tile starts edit mode.
								// The list stops intercepting touches so the grid can drag, and
								// the add tile is removed so it cannot move.
								if (mFolderAppStartBean.new_flag != 3) {
									mListView.setIntercept(false);
									mGridViewForFolder
											.startEditMode(position);
									mFolderGridViewAdapter.setShowDelIcon(true);
									mFolderGridViewAdapter.remove(mAddButton);
								}
								return true;
							}
						});
				mGridViewForFolder
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								FolderAppStartBean mFolderAppStartBean = (FolderAppStartBean) parent
										.getAdapter().getItem(position);
								// The add tile opens the add screen for this category. Edit mode
								// is left first so the current order is saved.
								if (mFolderAppStartBean.new_flag == 3) {
									// 这里添加APP
									Intent mIntent = new Intent(
											FoldersBoxActivity.this,
											FoldersAddAppActivity.class);
									mIntent.putExtra("module",
											current_module_class);
									if (mGridViewForFolder.isEditMode()) {
										mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
									}
									startActivity(mIntent);
								} else {
									// Any exception from the launch, such as a package with no
									// launch intent, is caught, so the tap does nothing.
									try {
										PackageManager pm = FoldersBoxActivity.this
												.getPackageManager();
										Intent intent = pm
												.getLaunchIntentForPackage(mFolderAppStartBean.package_name);
										if (mGridViewForFolder.isEditMode()) {
											mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
										}
										startActivity(intent);
									} catch (Exception e) {
									}
								}
							}
						});
				// In edit mode this tells a tap from a drag: under 10 px of movement on both axes
				// and release within 200 ms deletes the tile at mPosition. For example, a press at
				// (100,100) released at (104,97) after 150 ms deletes; the same release after 250
				// ms only clears mPosition.
				mGridViewForFolder.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mGridViewForFolder.isEditMode()) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mDownX = (int) event.getX();
								mDownY = (int) event.getY();
								mActivePointerId = event.getPointerId(0);
								deltaX = 0;
								deltaY = 0;
								pressDownTime = System.currentTimeMillis();
							} else if (MotionEvent.ACTION_UP == event
									.getAction() && mPosition > -1) {
								pressUpTime = System.currentTimeMillis();
								if ((Math.abs(deltaX) < 10)
										&& (Math.abs(deltaY) < 10)
										&& (pressUpTime
												- pressDownTime < 200)) {
									mFolderAppStartBeanForDel = (FolderAppStartBean) mFolderGridViewAdapter
											.getItem(mPosition);
									mPosition = -1;
									if (mGridViewForFolder.isEditMode()) {
										mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_REFRESH_APPSTART);
									}
								} else {
									mPosition = -1;
								}
							} else if (MotionEvent.ACTION_MOVE == event
									.getAction()) {
								// Reads coordinates for the pointer tracked since ACTION_DOWN, so
								// deltas stay relative to that finger.
								if (mActivePointerId != INVALID_ID) {
									final int pointerIndex = event
											.findPointerIndex(mActivePointerId);
									mLastEventY = (int) event
											.getY(pointerIndex);
									mLastEventX = (int) event
											.getX(pointerIndex);
									deltaY = mLastEventY - mDownY;
									deltaX = mLastEventX - mDownX;
								}
							}
						}
						// Returning false leaves the event to the grid, so dragging still works.
						return false;
					}
				});
				// Header views need AbsListView params; without them the list cannot lay out views
				// inflated with no parent.
				layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				mFolderView.setLayoutParams(layoutParams);
				// Header order is local grid, recommend grid, hot app. ListItemClickListener
				// subtracts this header count to map a row to its data index.
				mListView.addHeaderView(mFolderView, null, false);
				mListView.addHeaderView(mRecommendView, null, false);
				mListView.addHeaderView(mHotAppView, null, false);
				mListViewAdapter = new FoldersAppCommonListAdapter(this,
						mRecommendListData, null, false);
				mListView.addFooterView(mloadMoreLayout, null, false);
				mListView.setAdapter(mListViewAdapter);
			}
			// The fetch carries the category it was started for, so FolderContentThread can drop
			// its result if the category changes before the reply.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new FolderContentThread(current_module_class).start();// 线程启动
				}
			});
			Intent intent = getIntent();// 获取传过来的intent对象
			// An intent with the update-check action shows the update popup at once with its
			// extras. Otherwise a check is scheduled 3 s later, and any pending check is removed
			// first so repeated reloads do not stack checks.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals(Const.FOLDER_INTENT_CHECK_APK_UPDATE_ACTION)) {
				if (mGridViewForFolder.isEditMode()) {
					mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
				}
				Message msg = mHandler.obtainMessage();
				msg.what = MessageID.MSG_SELF_UPDATE_NEW;
				msg.setData(intent.getExtras());
				mHandler.sendMessage(msg);
			} else {
				if (mHandler.hasMessages(MessageID.MSG_SELF_UPDATE_CHECK)) {
					mHandler.removeMessages(MessageID.MSG_SELF_UPDATE_CHECK);
				}
				mHandler.sendEmptyMessageDelayed(MessageID.MSG_SELF_UPDATE_CHECK, 3000); // 延迟3s执行
			}
		}
	}
/**
 * 判断语言
 * @return
 */
	private boolean isCHNLanguage() {
		// Any language code that starts with "zh" counts as Chinese, whatever the region.
		MobileInfo info = MobileInfo.getInstance(this);
		String language = info.getLanguage();
		return language.startsWith("zh");
	}
	/**
	 * 初始化添加按钮的信息
	 */
	private void initAddButtonData() {
		// new_flag 3 is the marker the click, long-click and grid code use to recognise the add
		// tile.
		mAddButton.new_flag = 3;
	}

	/**
	 * Fetches the three recommendation sections off the UI thread and reports only through
	 * MSG_INIT_FINISH or MSG_INIT_FAIL.
	 */
	public class FolderContentThread extends Thread {
		private String moduleClass = "";

		public FolderContentThread(String moduleClass) {
			this.moduleClass = moduleClass;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// localpkg lists the apps that need updates, countId is the category, and
			// recommendType comes from the task or is null.
			params.put("localpkg", ApkUtil.getPackageNameInfo(ApkUtil
					.getNeedUpdateApp(FoldersBoxActivity.this)));
			params.put("countId", moduleClass);
			if (mFolderTask != null) {
				params.put("recommendType", mFolderTask.recommendType);
			} else {
				params.put("recommendType", null);
			}
			String result = HttpTools.doPost(FoldersBoxActivity.this, Const.getServerURL() +
					Const.FOLDER_REFRESH_SHORTCUT, params);
			// Stale guard. A fetch started for "2" after the user switched to "5" sends no
			// message, so the new screen keeps its own data.
			if (moduleClass.equals(current_module_class)) {
				if (!TextUtils.isEmpty(result)) {
					mCategoryData = DataCacher.instail(FoldersBoxActivity.this)
							.jsonToCategoryBean(result);
					// A fresh category load resets both paging indexes, so "change batch" and
					// "load more" start again from page 1.
					mRecommendPageindex = 1;
					mListPageIndex = 1;
					if (mCategoryData != null) {
						mHandler.sendEmptyMessage(MessageID.MSG_INIT_FINISH);
					} else {
						mHandler.sendEmptyMessage(MessageID.MSG_INIT_FAIL);
					}
				} else {
					mHandler.sendEmptyMessage(MessageID.MSG_INIT_FAIL);
				}
			}
		}
	}

	/**
	 * Loads the stored tiles for a category and drops those whose package is not installed or has
	 * no icon. Example: for [A, B(uninstalled), C], B is removed, i steps back so C is still
	 * checked, and the pruned [A, C] is written back.
	 */
	private List<FolderAppStartBean> loadFolderLocalApp(String category_id) {
		List<FolderAppStartBean> temp = AppStartDB.getAppStartList(category_id);
		boolean isSaveDataBases = false;
		for (int i = 0; i < temp.size(); i++) {
			FolderAppStartBean appItem = temp.get(i);
			if (ApkUtil.appIsInstalled(this, appItem.package_name)) {
				appItem.drawable = ApkUtil.getStateListDrawable(ApkUtil
						.getAppIconDrawable(this, appItem.package_name));
				if (appItem.drawable == null) {
					isSaveDataBases = true;
					temp.remove(i);
					i--;
				}
			} else {
				temp.remove(i);
				i--;
				isSaveDataBases = true;
			}
		}
		// The database is only rewritten when something was removed.
		if (isSaveDataBases) {
			updateAppstartList(temp, category_id);
		}
		return temp;
	}

	/**
	 * Replaces every row of the category with the given list, so the list order becomes the stored
	 * order.
	 */
	private void updateAppstartList(List folderAppStartBeans, String categoryId) {
		AppStartDB.deleteDataByCategoryId(categoryId);
		AppStartDB.insertAppStart(folderAppStartBeans, categoryId);
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode (saving the order) and does not close the
		// screen.
		if (mGridViewForFolder.isEditMode()) {
			mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Fills icons in place and returns the same list; entries with no package name, such as the
	 * add tile, keep their drawable.
	 */
	private List<FolderAppStartBean> initListDataDrawable(
			List<FolderAppStartBean> mAppStartBeans) {
		for (FolderAppStartBean mAppStartBean : mAppStartBeans) {
			if (mAppStartBean.package_name != null) {
				mAppStartBean.drawable = ApkUtil.getStateListDrawable(ApkUtil
						.getAppIconDrawable(this, mAppStartBean.package_name));
			}
		}
		return mAppStartBeans;
	}

	/**
	 * 刷新GridViewRecommend
	 */
	private void refreshGridViewRecommend() {
		// Fetches the next "change batch" page of the recommend grid on a worker thread, starting
		// from mRecommendPageindex. On a non-empty page the server's index is stored for the next
		// tap; with no network, the spinner is stopped through MSG_NETWORK_DISCONNECTED.
		new Thread(new Runnable() {
			public void run() {
				if (HttpTools.isNetWorkAvailable(FoldersBoxActivity.this)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put(
							"localpkg",
							ApkUtil.getPackageNameInfo(ApkUtil
									.getNeedUpdateApp(FoldersBoxActivity.this)));
					params.put("countId", current_module_class);
					if (mFolderTask != null) {
						params.put("recommendType", mFolderTask.recommendType);
					} else {
						params.put("recommendType", null);
					}
					params.put("index", mRecommendPageindex + "");
					String jsonData = HttpTools.doPost(FoldersBoxActivity.this,
							Const.getServerURL() +
							Const.FOLDER_REFRESH_RECOMMEND, params);
					if (!TextUtils.isEmpty(jsonData)) {
						FolderBean.FListRefreshBean temp = DataCacher
								.instail(FoldersBoxActivity.this)
								.josnToListRefreshBean(jsonData);
						if (temp != null && temp.data != null
								&& temp.data.size() > 0) {
							mRecommendPageindex = temp.index;
							Message message = new Message();
							message.obj = temp;
							message.what = MessageID.MSG_DATA_REFRESH_SUCCESS;
							mHandler.sendMessage(message);
						}
						mHandler.sendEmptyMessage(MessageID.MSG_DATA_REFRESH_FAIL);
					}
					mHandler.sendEmptyMessage(MessageID.MSG_DATA_REFRESH_FAIL);
				} else {
					mHandler.sendEmptyMessage(MessageID.MSG_NETWORK_DISCONNECTED);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View arg0) {
		// Each navigation branch leaves edit mode first, so grid changes are saved before another
		// screen opens.
		if (arg0 == mSearchClick || arg0 == mSearchLayout) {
			DCEvent.onEvent("\u5e94\u7528\u641c\u7d22", "\u9996\u9875\u5e94\u7528\u641c\u7d22\u70b9\u51fb");
			if (mGridViewForFolder.isEditMode()) {
				mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
			}
			startActivity(new Intent(this, FoldersSearchActivity.class));
		} else if (arg0 == mAppUpdateClick || arg0 == folder_update_tip_txt) {
			DCEvent.onEvent("\u5e94\u7528\u66f4\u65b0", "\u9996\u9875\u5e94\u7528\u66f4\u65b0\u70b9\u51fb");
			if (mGridViewForFolder.isEditMode()) {
				mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
			}
			startActivity(new Intent(this, FoldersAppUpdateActivity.class));
		}  else if (arg0 == mAppstoreClick) {
			if (mGridViewForFolder.isEditMode()) {
				mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
			}
			DCEvent.onEvent("\u5546\u5e97\u5165\u53e3", "\u9996\u9875\u5546\u5e97\u5165\u53e3\u56fe\u6807\u70b9\u51fb");
			// Only active when the openAppstore preference is above 0. It launches the first
			// installed package from the semicolon list, or else offers the stored "spread" app in
			// the download popup. Example: "a.b;;c.d" splits into three entries and the empty one
			// is skipped.
			if (getSharedPreferOpenAppstore() > 0) {
				boolean isExistApp = false;
				String recommendPackageNames = getSharedPreferRecommendAppPackageNames();
				String[] recommendPackageName = recommendPackageNames.split(";");
				if (recommendPackageName != null
						&& recommendPackageName.length > 0) {
					for (int i = 0; i < recommendPackageName.length; i++) {
						if (!recommendPackageName[i].equals("")
								&& ApkUtil.appIsInstalled(this,
										recommendPackageName[i])) {
							ApkUtil.RunApp(this, recommendPackageName[i]);
							isExistApp = true;
							break;
						}
					}
					if (!isExistApp) {
						AppBean appBean = FolderAppDB.getAppInfo("spread");
						if (appBean != null) {
							showEditPopupWindowDownloadApp(mContentLayout, appBean);
						}
					}
				}
			}
		} else if (arg0 == mRefreshGridViewForRecommend) {
			// 换一批刷新接口
			DCEvent.onEvent("\u731c\u4f60\u559c\u6b22", "\u731c\u4f60\u559c\u6b22\u6362\u4e00\u6279\u70b9\u51fb");
			// isAnim blocks a second request until the handler stops the spinner.
			if (operatingAnim != null && isAnim == false) {
				isAnim = true;
				folder_refresh.startAnimation(operatingAnim);
				refreshGridViewRecommend();
			}
		} else if (arg0 == mHotAppView) {
		} else if (arg0 == folder_colse_pop) {//关闭
			if (mPopup != null) {
				mPopup.dismiss();
				mPopup = null;
			}
		} else if (arg0 == folder_colse_pop_app) {//关闭
			if (mPopup_downloadapp != null) {
				mPopup_downloadapp.dismiss();
				mPopup_downloadapp = null;
			}
		} else if (arg0 == folder_dialog_apkupdate) {//自更新
			DCEvent.onEvent("应用自更新", "应用自更新点击下载");
			// Starts the self-update download with the apkUrl stored by MSG_SELF_UPDATE_NEW.
			mPopup.dismiss();
			mPopup = null;
			FolderApkUpdateCheck apkUpdateCheck = new FolderApkUpdateCheck(
					this);
			apkUpdateCheck.apkUpdateForDownload(2, "",
					getString(R.string.folder_app_name), apkUrl);
		} else if (arg0 == folder_dialog_download_app) {//下载的时候
			// Downloads the app assigned to spreadAppBean when the popup was built.
			mPopup_downloadapp.dismiss();
			mPopup_downloadapp = null;
			FolderApkUpdateCheck apkUpdateCheck = new FolderApkUpdateCheck(
					this);
			DCEvent.onEvent("商店入口下载", spreadAppBean.app_name + "_"
					+ spreadAppBean.app_id);
			apkUpdateCheck.apkUpdateForDownload(2, "", spreadAppBean.app_name,
					spreadAppBean.fileUrl);
		} else if (arg0 == folder_pop_layout_top) {//更新提示
			if (mPopup != null) {//appupate的时候
				mPopup.dismiss();
				mPopup = null;
			}
		} else if (arg0 == folder_pop_layout_bottom) {
			if (mPopup != null) {//appupate的时候
				mPopup.dismiss();
				mPopup = null;
			}
		} else if (arg0 == folder_pop_layout_top_2) {
			if (mPopup_downloadapp != null) {
				mPopup_downloadapp.dismiss();
				mPopup_downloadapp = null;
			}
		} else if (arg0 == folder_pop_layout_bottom_2) {
			if (mPopup_downloadapp != null) {
				mPopup_downloadapp.dismiss();
				mPopup_downloadapp = null;
			}
		}
	}

	/**
	 * Acts on a recommend-grid tile by its download state: idle or ongoing opens the detail
	 * screen, paused resumes, finished opens the file, and installed runs the app if it is
	 * enabled, else shows a toast.
	 */
	private class RecommendItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AppBean app = mRecommendGridViewData.get(position);
			app.position = position;
			// Looked up by download URL; only the paused and finished branches use the task.
			DownloadTask task = DownloadTaskManager.getInstance()
					.getDownloadTask(app.fileUrl);
			if (app != null) {
				switch (app.state) {
				case DownloadStatus.STATE_IDLE:
					// Position is logged 1-based, so the first tile is reported as "1".
					ActionEvent.onClickEvent(ActionEvent.EVENT_CLICK_APP_DETAIL, ActionEvent.creatHashMap(
							app.positioncode, app.positionapp, app.app_id,
							"3", String.valueOf(position + 1)));
					HashMap rmap = new HashMap();
					rmap.put("应用名", app.positionapp + "_" + app.app_name);
					rmap.put("位置", app.position);
					DCEvent.onEvent("首页猜你喜欢点击", rmap);
					if (mGridViewForFolder.isEditMode()) {
						mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
					}
					IntentUtil.putExtraParcelableToActivity(
							FoldersBoxActivity.this,
							FoldersAppDetailActivity.class, "item", app);
					break;
				case DownloadStatus.STATE_ONGOING:
					if (mGridViewForFolder.isEditMode()) {
						mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
					}
					IntentUtil.putExtraParcelableToActivity(
							FoldersBoxActivity.this,
							FoldersAppDetailActivity.class, "item", app);
					break;
				case DownloadStatus.STATE_PAUSE:
					DownloadTaskManager.getInstance().goOnDownloadTask(task);
					break;
				case DownloadStatus.STATE_DOWNLOAD_FINISH:
					DownloadTaskManager.getInstance()
							.openDownloadFile(task, false);
					break;
				case DownloadStatus.STATE_NEED_UPDATE:
				case DownloadStatus.STATE_INSTALLED_NEW:
					if (ApkUtil.isEnable(FoldersBoxActivity.this,
							app.package_name)) {
						ApkUtil.RunApp(FoldersBoxActivity.this,
								app.package_name);
					} else {
						Toast.makeText(FoldersBoxActivity.this,
								getString(R.string.folder_app_disable_tip), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			}
		}
	}

	private class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions include the three headers, so position 5 maps to data index 2. The
			// logged position keeps the raw list index.
			AppBean app = mRecommendListData.get(position
					- mListView.getHeaderViewsCount());
			app.position = position;
			ActionEvent.onClickEvent(ActionEvent.EVENT_CLICK_APP_DETAIL, ActionEvent.creatHashMap(
					app.positioncode, app.positionapp, app.app_id, "1",
					String.valueOf(position)));
			HashMap rmap = new HashMap();
			rmap.put("应用名", app.app_name + "_" + app.positionapp);
			rmap.put("位置", app.position);
			DCEvent.onEvent("首页列表推荐点击", rmap);
			if (mGridViewForFolder.isEditMode()) {
				mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
			}
			IntentUtil.putExtraParcelableToActivity(FoldersBoxActivity.this,
					FoldersAppDetailActivity.class, "item", app);
		}
	}

	/**
	 * doInBackground does nothing. The work is in onPostExecute on the UI thread, which checks the
	 * network and either starts the next page load or shows the network-failure footer and toast.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (HttpTools.isNetWorkAvailable(FoldersBoxActivity.this)) {
				mTipTextForListViewFoot.setVisibility(View.VISIBLE);
				mProgressForListViewFoot.setVisibility(View.VISIBLE);
				isLoading = true;
				mTipTextForListViewFoot
						.setText(R.string.folder_common_loading);
				loadMoreListViewRecommend();
			} else {
				if (mListView.getFooterViewsCount() > 0) {
					mTipTextForListViewFoot.setVisibility(View.GONE);
					mProgressForListViewFoot.setVisibility(View.GONE);
				}
				mHandler.sendEmptyMessage(MessageID.MSG_NETWORK_DISCONNECTED);
				Toast.makeText(FoldersBoxActivity.this,
						getText(R.string.folder_text_toast_network_failure), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	};

	/**
	 * listView更多刷新
	 */
	private void loadMoreListViewRecommend() {
		// Requests list page mListPageIndex on a worker thread. On success it stores the server's
		// next index and posts the page; an empty or failed reply sets isLoadLast and posts
		// MSG_DATA_LOAD_END.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"localpkg",
						ApkUtil.getPackageNameInfo(ApkUtil
								.getNeedUpdateApp(FoldersBoxActivity.this)));
				params.put("countId", current_module_class);
				if (mFolderTask != null) {
					params.put("recommendType", mFolderTask.recommendType);
				} else {
					params.put("recommendType", null);
				}
				params.put("index", mListPageIndex + "");
				String jsonData = HttpTools.doPost(FoldersBoxActivity.this,
						Const.getServerURL() + Const.FOLDER_DROPDOWN_LIST,
						params);
				if (!TextUtils.isEmpty(jsonData)) {
					FolderBean.FListRefreshBean temp = DataCacher.instail(
							FoldersBoxActivity.this).josnToListRefreshBean(
							jsonData);
					if (temp != null && temp.data != null && temp.data.size() > 0) {
						mListPageIndex = temp.index;
						Message message = new Message();
						message.obj = temp;
						message.what = MessageID.MSG_DATA_LOAD_LISTVIEW_SUCCESS;
						mHandler.sendMessage(message);
					} else {
						isLoadLast = true;
						mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_END);
					}
				} else {
					isLoadLast = true;
					mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_END);
				}
				// Cleared only after the request and its message are done, so the scroll listener
				// cannot start an overlapping page.
				isLoading = false;
			}
		}).start();
	}

	/**
	 * 初始化工作
	 */
	private void initFinish() {
		// Fills the three sections at 0, 50 and 100 ms, in the order recommend grid, hot app,
		// list, so the work is spread over several frames.
		mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_FIRST_SUCCESS);
		mHandler.sendEmptyMessageDelayed(MessageID.MSG_DATA_LOAD_SECOND_SUCCESS, 50);
		mHandler.sendEmptyMessageDelayed(MessageID.MSG_DATA_LOAD_THREE_SUCCESS, 100);
	}

	/**
	 * Created when the activity is constructed on the main thread, so every case below runs on the
	 * UI thread. This is why worker threads and listeners only send messages here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MessageID.MSG_NOTIFY_DATA_CHANGED:
				// While the list scrolls, only toChange is set, and the download states are
				// applied once scrolling stops.
				if (onScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mRecommendGridViewAdapter != null
							&& mRecommendGridViewData != null) {
						DownloadTaskManager.getInstance().fillAppStates(
								mRecommendGridViewData, 0);
						mRecommendGridViewAdapter.notifyDataSetChanged();
					}
					if (mCategoryData != null
							&& mCategoryData.dataSecond != null) {
						DownloadTaskManager.getInstance().fillStatus(
								mCategoryData.dataSecond);
						DownloadTaskManager.getInstance().updateAppByState(
								FoldersBoxActivity.this,
								mCategoryData.dataSecond, mHotAppDownload, 0);
					}
					if (mListViewAdapter != null
							&& mRecommendListData.size() > 0) {// 刷新数据
						DownloadTaskManager.getInstance().fillAppStates(
								mRecommendListData, 0);
						mListViewAdapter.notifyDataSetChanged();
					}
				} else {
					// 列表滚动中，标志改变
					toChange = true;
				}
				break;

			case MessageID.MSG_INIT_FINISH:
				initFinish();
				break;
			case MessageID.MSG_INIT_FAIL:
				mProgressForListViewFoot.setVisibility(View.GONE);
				mTipTextForListViewFoot.setVisibility(View.GONE);
				break;
			case MessageID.MSG_DATA_NULL:
				if (folder_refresh != null) {
					isAnim = false;
					folder_refresh.clearAnimation();
				}
				break;
			case MessageID.MSG_NETWORK_DISCONNECTED:
				if (folder_refresh != null) {
					isAnim = false;
					folder_refresh.clearAnimation();
				}
				mTipTextForListViewFoot
						.setText(R.string.folder_text_toast_network_failure);
				mProgressForListViewFoot.setVisibility(View.GONE);
				break;
			case MessageID.MSG_SELF_UPDATE_CHECK:
				checkFolderIsUpdate();
				break;
			case MessageID.MSG_SELF_UPDATE_NEW:
				// stopStat is set in onDestroy, so no popup is shown on a destroyed window.
				if (!stopStat) {
					Bundle bundle = msg.getData();
					apkUrl = bundle.getString("downloadurl");
					updateContent = bundle.getString("content");
					showEditPopupWindow(mContentLayout, updateContent);
				}
				break;
			case MessageID.MSG_DATA_LOAD_FIRST_SUCCESS:
				// Replaces the grid contents with the first section of mCategoryData.
				mRecommendGridViewData.clear();
				mRecommendGridViewData.addAll(mCategoryData.dataFirst);
				if (mCategoryData != null && mRecommendGridViewData != null
						&& mRecommendGridViewData.size() > 0) {
					DownloadTaskManager.getInstance().fillAppStates(
							mRecommendGridViewData, 0);
					mRecommend_relative_layout.setVisibility(View.VISIBLE);
					if (mRecommendGridViewAdapter != null) {
						mRecommendGridViewAdapter.notifyDataSetChanged();
					} else {
						mRecommendGridViewAdapter = new FoldersHeaderRecommendGridAdapter(
								FoldersBoxActivity.this,
								mRecommendGridViewData, 4);
						mGridViewForRecommend
								.setAdapter(mRecommendGridViewAdapter);
						// The recommend header is given list params once, when its adapter is
						// first built.
						mRecommendView.setLayoutParams(layoutParams);
					}
				}
				break;
			case MessageID.MSG_DATA_LOAD_SECOND_SUCCESS:
				if (mCategoryData != null && mCategoryData.dataSecond != null) {
					// 单个
					mSingle_recommend_header_layout.setVisibility(View.VISIBLE);
					mTitleForHotApp.setText(mCategoryData.dataSecond.app_name);
					mAdWordForHotApp
							.setText(mCategoryData.dataSecond.app_adWord);
					mHotAppView.setLayoutParams(layoutParams);
					
					mImageLoader.displayImage(mCategoryData.dataSecond.iconUrl, mAppIconForHotApp, options);

					
					LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The banner is the screen width minus 56dp, at a 2:1 ratio. Example: a 1080
					// px screen at density 3 gives 1080-168=912 px wide and 456 px high.
					mDetailBitmapWidth = ApkUtil
							.getWindowWidth(FoldersBoxActivity.this)
							- UtilTool.dip2px(FoldersBoxActivity.this, 56.0f);
					mDetailBitmapHeight = (int) (mDetailBitmapWidth / 2.0f);
					if (DefaultIconBitmap == null) {
						DefaultIconBitmap = PhotoUtil.scaleImg(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.folder_default_hot_icon),
								mDetailBitmapWidth, mDetailBitmapHeight, 0, 0);
					}
					laParams.height = mDetailBitmapHeight;
					laParams.width = mDetailBitmapWidth;
					mDetailImageForHotApp.setLayoutParams(new LinearLayout.LayoutParams(
							laParams.width, laParams.height));
					// The placeholder shows until the loader replaces it with the subject image.
					mDetailImageForHotApp.setImageBitmap(DefaultIconBitmap);
					
					mImageLoader.displayImage(mCategoryData.dataSecond.subjectIconUrl,mDetailImageForHotApp);
					
					DownloadTaskManager.getInstance().fillStatus(
							mCategoryData.dataSecond);
					DownloadTaskManager.getInstance().updateAppByState(
							FoldersBoxActivity.this,
							mCategoryData.dataSecond,
							mHotAppDownload,
							0);
					// The button's listener holds the same hot-app bean, so a tap starts or
					// controls that app's download.
					mHotAppDownload
							.setOnClickListener(new DownloadBtnClickListener(
									mCategoryData.dataSecond, String.valueOf(1),
									0));
				}
				break;
			case MessageID.MSG_DATA_LOAD_THREE_SUCCESS:
				if (mCategoryData != null && mCategoryData.dataThird != null
						&& mCategoryData.dataThird.size() > 0) {
					mRecommendListData.clear();
					mRecommendListData.addAll(mCategoryData.dataThird);
					DownloadTaskManager.getInstance().fillAppStates(
							mRecommendListData, 0);
					mListViewAdapter.notifyDataSetChanged();
					mListView
							.setOnItemClickListener(new ListItemClickListener());
					// The scroll listener is installed only once list content has arrived.
					mListView
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView v,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									// 计算最后可见条目的索引
									lastItem = firstVisibleItem
											+ visibleItemCount - 1;
								}

								@Override
								public void onScrollStateChanged(
										AbsListView v, int state) {
									onScrollState = state;
									if (state == SCROLL_STATE_IDLE) {
										if (toChange) {// 刷新数据
											mHandler.sendEmptyMessage(MessageID.MSG_NOTIFY_DATA_CHANGED);
											toChange = false;
										}
										// The footer sits at index adapter count plus header
										// count, so reaching it starts paging. Example: 3 headers
										// and 20 rows put the footer at 23; a scroll showing rows
										// 18 to 23 gives lastItem 23.
										if (!isLoadLast
												&& lastItem == mListViewAdapter
														.getCount()
														+ mListView
																.getHeaderViewsCount()) {
											if (!isLoading) {// 防止多次加载
												new GetDataTask().execute();
											}
										}
									}
								}
							});
				}
				// With no list data, the footer's spinner and text are hidden.
				if (mRecommendListData.size() < 1) {// 判断是否有数据
					mProgressForListViewFoot.setVisibility(View.GONE);
					mTipTextForListViewFoot.setVisibility(View.GONE);
				}
				break;
			case MessageID.MSG_DATA_REFRESH_SUCCESS:
				FolderBean.FListRefreshBean tempFListRefreshBean = (FolderBean.FListRefreshBean) msg.obj;
				mRecommendGridViewData.clear();
				mRecommendGridViewData.addAll(tempFListRefreshBean.data);
				DownloadTaskManager.getInstance().fillAppStates(
						mRecommendGridViewData, 0);
				if (folder_refresh != null) {
					isAnim = false;
					folder_refresh.clearAnimation();
				}
				mRecommendGridViewAdapter.notifyDataSetChanged();
				break;
			case MessageID.MSG_DATA_LOAD_LISTVIEW_SUCCESS:
				FolderBean.FListRefreshBean temp = (FolderBean.FListRefreshBean) msg.obj;
				DownloadTaskManager.getInstance().fillAppStates(temp.data, 0);
				mRecommendListData.addAll(temp.data);
				// A page with fewer than 10 items is treated as the last one.
				if (temp.data.size() < 10) {
					isLoadLast = true;
					mProgressForListViewFoot.setVisibility(View.GONE);
					mTipTextForListViewFoot
							.setText(R.string.folder_text_no_more_apps);
				}
				mListViewAdapter.notifyDataSetChanged();
				break;
			case MessageID.MSG_DATA_LOAD_END:
				mProgressForListViewFoot.setVisibility(View.GONE);
				mTipTextForListViewFoot
						.setText(R.string.folder_text_no_more_apps);
				mListViewAdapter.notifyDataSetChanged();
				break;
			// Builds a tile for the package from the add broadcast. In edit mode the add tile is
			// absent, so the new tile is appended; otherwise it goes in just before the add tile.
			case MessageID.MSG_DATA_PACKAGE_ADD_APPSTART:
				String pkn = msg.obj.toString();
				FolderAppStartBean mAddFolderAppStartBean = new FolderAppStartBean();
				mAddFolderAppStartBean.app_name = ApkUtil.getAppName(
						FoldersBoxActivity.this, pkn);
				mAddFolderAppStartBean.package_name = pkn;
				mAddFolderAppStartBean.drawable = ApkUtil.getStateListDrawable(ApkUtil
						.getAppIconDrawable(FoldersBoxActivity.this,
								pkn));
				if (mGridViewForFolder.isEditMode()) {
					mFolderGridViewAdapter.add(mAddFolderAppStartBean);
				} else {
					mFolderGridViewAdapter.remove(mAddButton);
					mFolderGridViewAdapter.add(mAddFolderAppStartBean);
					mFolderGridViewAdapter.add(mAddButton);
				}
				HashMap mapInstall = new HashMap();
				mapInstall.put("应用名", ApkUtil.getAppName(
						FoldersBoxActivity.this,
						mAddFolderAppStartBean.package_name));
				DCEvent.onEvent("本机应用入口安装", mapInstall);
				break;
			// Deletes the tapped tile from the database and the grid. When the grid is left empty,
			// edit mode ends and the add tile returns.
			case MessageID.MSG_DATA_DEL_REFRESH_APPSTART:
				AppStartDB.deleteDataByPackageNameAndCategoryId(
						mFolderAppStartBeanForDel.package_name,
						current_module_class);
				mFolderGridViewAdapter.remove(mFolderAppStartBeanForDel);
				if (mFolderGridViewAdapter.getCount() == 0) {
					mGridViewForFolder.stopEditMode();
					mFolderGridViewAdapter.setShowDelIcon(false);
					mListView.setIntercept(true);
					if (mFolderGridViewAdapter.getCount() > 0) {
						updateAppstartList(mFolderGridViewAdapter.getItems(),
								current_module_class);
					}
					mFolderGridViewAdapter.add(mAddButton);
					HashMap mapdel = new HashMap();
					mapdel.put("应用名", ApkUtil.getAppName(
							FoldersBoxActivity.this,
							mFolderAppStartBeanForDel.package_name));
					DCEvent.onEvent("本机应用入口删除", mapdel);
				}
				break;
			// Every sender checks edit mode first, so the add tile is absent when items are saved.
			// It is re-added only after saving, so the sentinel never reaches the database.
			case MessageID.MSG_DATA_DEL_BACK_APPSTART:
				mGridViewForFolder.stopEditMode();
				mFolderGridViewAdapter.setShowDelIcon(false);
				mListView.setIntercept(true);
				if (mFolderGridViewAdapter.getCount() > 0) {
					updateAppstartList(mFolderGridViewAdapter.getItems(),
							current_module_class);
				}
				mFolderGridViewAdapter.add(mAddButton);
				break;
			// Removes the uninstalled package from every category in the database, but only from
			// this grid on screen.
			case MessageID.MSG_DATA_PACKAGE_REMOVE_APPSTART:
				String packageName = msg.obj.toString();
				AppStartDB.deleteDataByPackageName(packageName);
				removeAppUpdateAppstart(mFolderGridViewAdapter.getItems(),
						packageName);
				HashMap hMap = new HashMap();
				hMap.put("应用名",
						ApkUtil.getAppName(FoldersBoxActivity.this, packageName));
				DCEvent.onEvent("本机应用入口卸载", hMap);
				break;
			case MessageID.MSG_DATA_REFRESH_FAIL:
				if (folder_refresh != null) {
					isAnim = false;
					folder_refresh.clearAnimation();
				}
				break;
			}
		};
	};

	/**
	 * Ignores adds for other categories and passes the package name to the handler, so the grid
	 * changes on the UI thread.
	 */
	public class AddAppSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.app.myfolder.add_success")
					&& intent.getStringExtra("category_id").equals(
							current_module_class)) {// 添加类型
				Message message = mHandler.obtainMessage();
				message.obj = intent.getStringExtra("package_name");
				message.what = MessageID.MSG_DATA_PACKAGE_ADD_APPSTART;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Builds the full-screen update popup once and reuses it while it stays open. Its text is read
	 * from the updateContent field set by MSG_SELF_UPDATE_NEW, not from the content parameter.
	 */
	private synchronized void showEditPopupWindow(View view,
			final String content) {
		if (mPopup == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.folder_update_apk_dialog, null);
			folder_colse_pop = (LinearLayout) contentView
					.findViewById(R.id.folder_colse_pop);
			folder_dialog_apkupdate_title = (TextView) contentView
					.findViewById(R.id.folder_dialog_apkupdate_title);
			folder_dialog_apkupdate_content = (TextView) contentView
					.findViewById(R.id.folder_dialog_apkupdate_content);
			folder_dialog_apkupdate = (Button) contentView
					.findViewById(R.id.folder_positiveButton);
			folder_pop_layout_bottom = (LinearLayout) contentView
					.findViewById(R.id.folder_pop_layout_bottom);
			folder_pop_layout_top = (LinearLayout) contentView
					.findViewById(R.id.folder_pop_layout_top);
			folder_pop_layout_bottom.setOnClickListener(this);
			folder_pop_layout_top.setOnClickListener(this);
			folder_colse_pop.setOnClickListener(this);
			folder_dialog_apkupdate.setOnClickListener(this);
			mPopup = new PopupWindow(contentView,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, true);
			// A background drawable is set together with outside-touchable and focusable, so
			// outside taps and back can dismiss the popup.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
		}
		folder_dialog_apkupdate_content.setText(updateContent);
		mPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * spreadAppBean is only assigned when the popup is built. Because each dismiss sets
	 * mPopup_downloadapp to null, the next call builds it again with the new bean, and the fields
	 * are refreshed on each show.
	 */
	private synchronized void showEditPopupWindowDownloadApp(View view,
			final AppBean appBean) {
		if (mPopup_downloadapp == null) {
			spreadAppBean = appBean;
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.folder_recommend_app_dialog, null);
			folder_colse_pop_app = (LinearLayout) contentView
					.findViewById(R.id.folder_colse_pop);
			folder_dialog_apkupdate_title = (TextView) contentView
					.findViewById(R.id.folder_dialog_apkupdate_title);
			folder_dialog_apkupdate_content = (TextView) contentView
					.findViewById(R.id.folder_dialog_apkupdate_content);
			folder_dialog_icon = (ImageView) contentView
					.findViewById(R.id.folder_dialog_app_icon);
			folder_dialog_app_title = (TextView) contentView
					.findViewById(R.id.folder_dialog_app_name);
			folder_dialog_app_size = (TextView) contentView
					.findViewById(R.id.folder_dialog_app_version);
			folder_dialog_download_app = (Button) contentView
					.findViewById(R.id.folder_positiveButton);
			folder_pop_layout_bottom_2 = (LinearLayout) contentView
					.findViewById(R.id.folder_pop_layout_bottom);
			folder_pop_layout_top_2 = (LinearLayout) contentView
					.findViewById(R.id.folder_pop_layout_top);
			folder_pop_layout_bottom_2.setOnClickListener(this);
			folder_pop_layout_top_2.setOnClickListener(this);
			folder_colse_pop_app.setOnClickListener(this);
			folder_dialog_download_app.setOnClickListener(this);
			mPopup_downloadapp = new PopupWindow(contentView,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, true);
			mPopup_downloadapp.setBackgroundDrawable(new BitmapDrawable());
			mPopup_downloadapp.setOutsideTouchable(true);
			mPopup_downloadapp.setFocusable(true);
		}
		folder_dialog_apkupdate_content.setText(spreadAppBean.app_adWord);
		folder_dialog_app_title.setText(spreadAppBean.app_name);
		folder_dialog_app_size.setText(UtilTool
				.formatSize(spreadAppBean.fileSize));
		
		mImageLoader.displayImage(spreadAppBean.iconUrl, folder_dialog_icon, options);

		mPopup_downloadapp.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Finds the last tile whose package matches and removes it from the grid adapter.
	 */
	private synchronized void removeAppUpdateAppstart(
			List folderAppStartBeans, String packageName) {
		FolderAppStartBean mFolderAppBean = null;
		for (int i = 0; i < folderAppStartBeans.size(); i++) {
			FolderAppStartBean molderAppStartBeanItem = (FolderAppStartBean) folderAppStartBeans
					.get(i);
			if (molderAppStartBeanItem.package_name != null && molderAppStartBeanItem.package_name.equals(packageName)) {
				mFolderAppBean = molderAppStartBeanItem;
			}
		}
		mFolderGridViewAdapter.remove(mFolderAppBean);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the update badge from the stored count and listens for download changes only
		// while the screen is in front; onPause stops listening.
		updateFolderTipeView(getSharedPreferAppUpdateCount());
		DownloadTaskManager.getInstance().addListener(FoldersBoxActivity.this);
	}

	/**
	 * Badge rule: 1 to 99 shows the number, 100 or more shows "N", and 0 or less shows a plain
	 * background. Example: 120 gives "N".
	 */
	public static void updateFolderTipeView(int size) {
		if (folder_update_tip_txt != null) {
			if (size > 0) {
				folder_update_tip_txt
						.setBackgroundResource(R.drawable.folder_update_button_tip_selector);
				if (size < 100) {
					folder_update_tip_txt.setText("" + size);
				} else {
					folder_update_tip_txt.setText("N");
				}
			} else {
				folder_update_tip_txt
						.setBackgroundResource(R.drawable.folder_update_button_selector);
				folder_update_tip_txt.setText("");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadTaskManager.getInstance()
				.removeListener(FoldersBoxActivity.this);
		// Leaving the screen in edit mode saves the grid order and ends editing.
		if (mGridViewForFolder.isEditMode()) {
			mHandler.sendEmptyMessage(MessageID.MSG_DATA_DEL_BACK_APPSTART);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConnectionMonitor.unregisterConnectionMonitor(this);
		if (mAddAppSuccessReceiver != null) {
			unregisterReceiver(mAddAppSuccessReceiver);
		}
		// From here on MSG_SELF_UPDATE_NEW no longer shows a popup.
		stopStat = true;
	}

	public boolean stopStat = false;
	/**
	 * Tile pressed in edit mode, or -1; it is set on drag start and read on release to pick the
	 * tile to delete.
	 */
	private int mPosition = -1;// 点击的位置
	private int mActivePointerId = INVALID_ID;
	private int mDownX = -1;
	private int mDownY = -1;
	private int mLastEventY = -1;
	private int mLastEventX = -1;
	private int deltaY = -1;
	private int deltaX = -1;
	/**
	 * Tile chosen by a tap in edit mode; MSG_DATA_DEL_REFRESH_APPSTART deletes it.
	 */
	FolderAppStartBean mFolderAppStartBeanForDel = new FolderAppStartBean();
	private long pressDownTime = 0;
	private long pressUpTime = 0;
	private static final int INVALID_ID = -1;
	private Animation operatingAnim;

	/**
	 * 状态
	 */
	private void tryNotifyChange() {
		// Frequent events such as progress are sent 100 ms later. State changes use
		// doNotifyChange, which sends the refresh at once.
		mHandler.sendEmptyMessageDelayed(MessageID.MSG_NOTIFY_DATA_CHANGED, 100);
	}

	private void doNotifyChange() {
		mHandler.sendEmptyMessage(MessageID.MSG_NOTIFY_DATA_CHANGED);
	}

	@Override
	public void downloadEnded(DownloadTask task, int totalTask, int progressTask) {
		doNotifyChange();
	}

	@Override
	public void downloadProgress(DownloadTask task, int totalTask,
			int progressTask, long progressSize, long totalSize) {
		tryNotifyChange();
	}

	@Override
	public void downloadStarted(DownloadTask task, int totalTask,
			int progressTask, long totalSize) {
		doNotifyChange();
	}

	@Override
	public void downloadTaskDone(int totalTask, int progressTask,
			boolean downloadCompleted) {
	}

	@Override
	public void endConnecting(DownloadTask task, int totalTask,
			int progressTask, DownloadException result) {
		doNotifyChange();
	}

	@Override
	public void startConnecting(DownloadTask task, int totalTask,
			int progressTask) {
		doNotifyChange();
	}

	@Override
	public void refreshUI() {
		tryNotifyChange();
	}

	@Override
	public void addNewTask(DownloadTask task, int totalTask, int progressTask) {
		tryNotifyChange();
	}

	@Override
	public void connectionStateChanged(int state) {
	}

	/**
	 * 应用卸载
	 */
	@Override
	public void onPackageChanged(String pkn, int action) {
		// Only removals are handled; the handler drops that package's tiles and rows.
		if (action == ACTION_PACKAGE_REMOVED) {
			Message message = mHandler.obtainMessage();
			message.obj = pkn;
			message.what = MessageID.MSG_DATA_PACKAGE_REMOVE_APPSTART;
			mHandler.sendMessage(message);
		}
	}

	private int getSharedPreferAppUpdateCount() {
		// Number of pending app updates, 0 if never stored; it drives the badge.
		return getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getInt("appupdate_count", 0);
	}

	private String getSharedPreferRecommendAppPackageNames() {
		// Semicolon-separated package list for the store button, empty by default.
		return getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString("recommend_packagenames", "");
	}

	private int getSharedPreferOpenAppstore() {
		return getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getInt("openAppstore", 0);
	}

	/**
	 * Time of the last self-update check, 0 if it has never been stored.
	 */
	public static long getAppSelfUpdateLastTime(Context context) {
		return context.getSharedPreferences(Const.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE).getLong("appSelfUpdateLastTime", 0);
	}

	/**
	 * Runs the self-update check on a worker thread only when the network is up, and passes
	 * mHandler so the checker can report back to the UI thread. Exceptions from the check are
	 * caught.
	 */
	private void checkFolderIsUpdate() {
		if (HttpTools.isNetWorkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FolderApkUpdateCheck apkUpdateCheck = new FolderApkUpdateCheck(
								FoldersBoxActivity.this);
						apkUpdateCheck.startAppUpdateChcek(1, mHandler, false);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Reads a newline-separated package list from an asset chosen by type (GAME, SOFT or TOOL) and
	 * keeps at most four packages that ApkUtil finds. An unknown type or empty asset gives an
	 * empty list.
	 */
	private List<FolderAppStartBean> initFilterStartApp(String recommendType) {
		List<FolderAppStartBean> folderAppStartBeans = new ArrayList<FolderAppStartBean>();
		if (recommendType != null) {
			String[] name_array = null;
			String filterName = "";
			if (recommendType.equals("GAME")) {
				filterName = FileUtil.getFromAss(this, "folder_local_package_game");
			} else if (recommendType.equals("SOFT")) {
				filterName = FileUtil.getFromAss(this, "folder_local_package_soft");
			} else if (recommendType.equals("TOOL")) {
				filterName = FileUtil.getFromAss(this, "folder_local_package_tool");
			}
			if (!TextUtils.isEmpty(filterName)) {
				name_array = filterName.split("\n");
			}
			if (name_array != null && name_array.length > 0) {
				for (String name : name_array) {
					FolderAppStartBean folderAppStartBean = ApkUtil.queryIsExistAppInfo(this, name);
					if (folderAppStartBean != null
							&& folderAppStartBeans.size() < 4) {
						folderAppStartBeans.add(folderAppStartBean);
					}
				}
			}
		}
		return folderAppStartBeans;
	}

	/**
	 * Logs the added apps as one string with each name prefixed by "#", e.g. "#A#B", together with
	 * the category id.
	 */
	private void appStartDc(List<FolderAppStartBean> folderAppStartBeans,
			String folderCountId) {
		StringBuffer stringBuffer = new StringBuffer();
		for (FolderAppStartBean fAppStartBean : folderAppStartBeans) {
			stringBuffer.append("#" + fAppStartBean.app_name);
		}
		HashMap map = new HashMap();
		map.put("文件夹countID", folderCountId);
		map.put("应用名", stringBuffer);
		DCEvent.onEvent("本机应用入口添加", map);
	}
}
