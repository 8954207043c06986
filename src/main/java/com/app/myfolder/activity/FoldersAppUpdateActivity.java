/*
 * Shows the installed apps that the update server reports as having newer versions, and starts
 * their downloads. onCreate checks the network, then a background thread posts the local version
 * info, parses the reply into mAppUpdateData, drops entries no longer installed or already
 * current, and reports through mHandler. The handler switches between the loading, no-network,
 * no-update and list panels. While resumed, DownloadTaskManager events become adapter refreshes,
 * and connectivity events retry a load while the no-network panel shows. onDestroy stores the
 * remaining count in shared preferences and passes it to FoldersBoxActivity.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.download.ConnectionListener;
import com.app.myfolder.download.ConnectionMonitor;
import com.app.myfolder.download.DownloadException;
import com.app.myfolder.download.DownloadTask;
import com.app.myfolder.download.DownloadTaskListener;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.DataCacher;
import com.app.myfolder.util.DownloadStatus;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.MessageID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each download and connection callback only posts to mHandler, so the view work it causes runs on
 * the main thread.
 */
public class FoldersAppUpdateActivity extends Activity implements View.OnClickListener,DownloadTaskListener,ConnectionListener {
	private FoldersAppUpdateListAdapter mAppUpdateApapter;
	/**
	 * Assigned by the fetch thread on a successful parse and null until then, which onDestroy and
	 * onPackageChanged check. The adapter holds this same list object, so removals made by
	 * updateAppStates change what the rows show.
	 */
	private List<FolderBean.FAppUpdateBean> mAppUpdateData;
	
	private ListView mListView;
	private TextView mTitle,mClickUpdateAll;
	private RelativeLayout mClickBack,loadingLayout,rl_no_network,update_all_layout,noupdate_layout;

	/**
	 * Codes: MSG_NOTIFY_DATA_CHANGED re-reads download states, MSG_LIST_ITEM_CLICK row tap (arg1 =
	 * position), MSG_NETWORK_WIFI_SWITCH connection back, MSG_DATA_LOADING start fetch,
	 * MSG_DATA_LOAD_SUCCESS success, MSG_DATA_LOAD_FAIL failure, MSG_DATA_NULL server says nothing
	 * to update, MSG_DATA_REFRESH_APPUPDATE_COUNT retitle with arg1.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MessageID.MSG_NOTIFY_DATA_CHANGED:
				// The adapter exists only after refreshAppData has run on a loaded list, so
				// mAppUpdateData is non-null whenever the size check is reached.
				if (null != mAppUpdateApapter && mAppUpdateData.size()>0) {
					DownloadTaskManager.getInstance().fillAppStates(mAppUpdateData, 0);
					mAppUpdateApapter.notifyDataSetChanged();
				}
				break;
			case MessageID.MSG_LIST_ITEM_CLICK:
				onClickItem(msg.arg1);
				break;
			case MessageID.MSG_NETWORK_WIFI_SWITCH:
				// A successful or in-progress load hides this panel, so connectivity changes then
				// do not start a second fetch.
				if(rl_no_network.getVisibility() == View.VISIBLE){
					onClickNetworkRefresh();
				}
				break;
			case MessageID.MSG_DATA_LOADING:
				getUpdateAppData();
				break;
			case MessageID.MSG_DATA_LOAD_SUCCESS:
				getAppDataSuccess();
				break;
				case MessageID.MSG_DATA_LOAD_FAIL:
					getAppDataFail();
					break;
				// The "0" reply path shows the empty panel and sets the title, the folder badge
				// and the stored count to zero.
				case MessageID.MSG_DATA_NULL:
					closeLoadingView();
					noupdate_layout.setVisibility(View.VISIBLE);
					refreshTitle(0);
					FoldersBoxActivity.updateFolderTipeView(0);
					setSharedPreferAppUpdateCount(0);
					break;
			case MessageID.MSG_DATA_REFRESH_APPUPDATE_COUNT:
				refreshTitle(msg.arg1);
				mAppUpdateApapter.notifyDataSetChanged();
				break;
			default:
				super.handleMessage(msg);
			}
			
		}
	};

	/**
	 * initViews must run before initData, because initData toggles panels that initViews looks up;
	 * the monitor registered here is released in onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_appupdate);
		initViews();
		initData();
		ConnectionMonitor.registerConnectionMonitor(this);
	}
	private void initViews(){
		mClickBack=(RelativeLayout) findViewById(R.id.folder_layout_title_back);
		mClickBack.setOnClickListener(this);
		
		mTitle=(TextView) findViewById(R.id.folder_title_label);
		mTitle.setText(getString(R.string.folder_text_tab_appupdate));
		
		loadingLayout=(RelativeLayout) findViewById(R.id.folder_app_loading_layout);
		mListView=(ListView) findViewById(R.id.folder_list_view);
		mClickUpdateAll=(TextView)findViewById(R.id.folder_appupdate_tv_update_all);
		update_all_layout=(RelativeLayout)findViewById(R.id.folder_common_layout_bottom);
		rl_no_network = (RelativeLayout) findViewById(R.id.folder_network_error_layout);
		noupdate_layout=(RelativeLayout)findViewById(R.id.folder_noupdate_layout);
		mClickRefreshNetwork = (Button) findViewById(R.id.folder_network_error_retry);
		mClickRefreshNetwork.setOnClickListener(this);
	}
	
	private void showLoadingView(){
		update_all_layout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);	
	}
	
	private void closeLoadingView(){
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * With no network no request is made; the retry button or a connectivity event
	 * (MSG_NETWORK_WIFI_SWITCH) starts it later.
	 */
	private void initData() {
		if (!HttpTools.isNetWorkAvailable(this)) {
			rl_no_network.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			showLoadingView();
			mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOADING);
		}
	}
	
	/**
	 * Builds a new adapter over the current list on each successful load, so a retry after a
	 * failure gets fresh rows. The update-all click is wired only here, so that view does nothing
	 * before the first successful load.
	 */
	private void refreshAppData() {
		int update_app_count = mAppUpdateData.size();
		refreshTitle(update_app_count);
		rl_no_network.setVisibility(View.GONE);	
		if(update_app_count>0){
			refreshTitle(update_app_count);
		}		
		mClickUpdateAll.setOnClickListener(this);
		mListView.setVisibility(View.VISIBLE);
		mAppUpdateApapter = new FoldersAppUpdateListAdapter(this,mAppUpdateData,mHandler,0);
		mListView.setAdapter(mAppUpdateApapter);
	}
	
	/**
	 * Html.fromHtml lets the string resource carry markup; with size 3 the text becomes the label
	 * followed by "(3)".
	 */
	private void refreshTitle(int size){
		String title = getString(R.string.folder_text_tab_appupdate)+"("+size+")";
		mTitle.setText(Html.fromHtml(title));
	}

	/**
	 * Iterates the live list in order and hands each eligible app to
	 * DownloadTaskManager.onDownloadBtnClick; the states it tests were filled in by fillStatus and
	 * fillAppStates.
	 */
	private synchronized void updateAllApps() {
		for (AppBean app : mAppUpdateData) {
			// skip apps that are downloading, waiting or in STATE_INSTALLED_NEW
			if (app.state != DownloadStatus.STATE_ONGOING
					&& app.state != DownloadStatus.STATE_WAIT
					&& app.state != DownloadStatus.STATE_INSTALLED_NEW) {
				DownloadTaskManager.getInstance().onDownloadBtnClick(app);
			}
		}
	}

	/**
	 * 实现点击事件的监听
	 */
	public void onClick(View v) {
		if(v == mClickUpdateAll){
			updateAllApps();
		}else if(v==mClickRefreshNetwork){
			 onClickNetworkRefresh();
		}else if(v==mClickBack){
			finish();
		}
	}
	

	/**
	 * Package name to local AppBean, written by the fetch thread and read by updateAppStates for
	 * the installed version name.
	 */
	private HashMap<String,AppBean> mapLocalApp;
	/**
	 * Both the first load and every retry come through here, and each call starts a new fetch
	 * thread.
	 */
	private void getUpdateAppData(){
		getUpdateAppDataFromUrl();
	}
	
	/**
	 * The request runs off the main thread and reports only through MSG_DATA_LOAD_SUCCESS,
	 * MSG_DATA_LOAD_FAIL or MSG_DATA_NULL. mapLocalApp is filled here before updateAppStates reads
	 * it.
	 */
	private void getUpdateAppDataFromUrl(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The same map supplies the request's apk parameter and, later, the
					// old-version labels.
					mapLocalApp = ApkUtil.getNeedUpdateApp(FoldersAppUpdateActivity.this);
					params.put("apk", ApkUtil.getAppVersionInfo(mapLocalApp));
					params.put("module","folder");
					String jsonData = HttpTools.doPost(FoldersAppUpdateActivity.this, Const.getServerURL()+Const.FOLDER_APP_UPDATE_RQ,params);//获得需要升级的应用集合
					if (!TextUtils.isEmpty(jsonData)) {
						// A non-empty reply starting with "0" ends the fetch with MSG_DATA_NULL;
						// any other non-empty reply is parsed as a list of FAppUpdateBean.
						if(jsonData.startsWith("0")){
							mHandler.sendEmptyMessage(MessageID.MSG_DATA_NULL);
							return;
						}
						mAppUpdateData=DataCacher.instail(FoldersAppUpdateActivity.this).jsonToAppBean(jsonData,FolderBean.FAppUpdateBean.class);
						// An empty parsed list counts as a failure, not as nothing to update.
						// Filtering happens after this check, so if updateAppStates removes every
						// entry the success path still runs and shows an empty list titled (0).
						if(mAppUpdateData.size()>0){
							updateAppStates(mAppUpdateData);
							for (int i = 0; i < mAppUpdateData.size(); i++) {						
								DownloadTaskManager.getInstance().fillStatus(mAppUpdateData.get(i));
							}
							mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_SUCCESS);
						}else{
							mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_FAIL);
						}
					}else{
						mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_FAIL);
					}
				} catch (Exception e) {
					// Any exception, including a parse failure, shows the retry panel.
					mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_FAIL);
				}
			}
		}).start();
		
	}
	/**
	 * Removes in place while walking by index; the i-- after each remove re-checks the element
	 * that shifted into slot i. Example: with [A, B, C] and A uninstalled, A is removed, i returns
	 * to -1, and the next pass reads B at index 0. An entry stays only if the installed
	 * versionCode is lower than the server's.
	 */
	private void updateAppStates(List<FolderBean.FAppUpdateBean> info) {
		PackageInfo pkgInfo;
		for (int i = 0; i < info.size(); i++) {
			pkgInfo = ApkUtil.getPackageInfo(this, info.get(i).package_name);
			if(pkgInfo==null){
				info.remove(i);//如果本地应用已经不存在就删除
				i--;
			}else{//本地应用存在的情况
				 if(pkgInfo.versionCode>=info.get(i).versionCode){//如果已经升级就删除,并刷新角标
					 info.remove(i);
					 i--;
					 // This runs on the fetch thread, and the title is a view of the main thread.
					 final int size = info.size();
					 runOnUiThread(new Runnable() {
						 public void run() {
							 refreshTitle(size);
						 }
					 });
				}else if(mapLocalApp.get(info.get(i).package_name)!=null && !TextUtils.isEmpty(mapLocalApp.get(info.get(i).package_name).versionName)){//显示本地应用的版本号
					 info.get(i).oldversionName=mapLocalApp.get(info.get(i).package_name).versionName;
				 }else{
					 // When the local map lacks the package or its version name, the old-version
					 // label falls back to "1.0.0".
					 info.get(i).oldversionName="1.0.0";
				 }
			}			 
		}	 
	} 
	
	private void onClickNetworkRefresh(){
		// Taps with no network only show a toast. Otherwise the retry button is made unclickable
		// until getAppDataFail re-enables it, so further taps during one fetch don't start
		// another.
		if (!HttpTools.isNetWorkAvailable(this)) {
			Toast.makeText(
					this,
					getString(R.string.folder_text_toast_network_failure),
					Toast.LENGTH_SHORT).show();

		} else {
			rl_no_network.setVisibility(View.GONE);
			showLoadingView();
			mClickRefreshNetwork.setClickable(false);
			getUpdateAppData();
		}
	}
	
	private void getAppDataSuccess(){
		closeLoadingView();
		refreshAppData();
	}
	
	private void getAppDataFail(){
		closeLoadingView();
		rl_no_network.setVisibility(View.VISIBLE);
		mClickRefreshNetwork.setClickable(true);
	}
	private void onClickItem(int pos){
		
	}

	private Button mClickRefreshNetwork;

	/**
	 * Stores the final count and updates the folder badge only if a list was parsed; a destroy
	 * before that leaves the stored count unchanged.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(mAppUpdateData!=null){
			int update_app_count = mAppUpdateData.size();
			setSharedPreferAppUpdateCount(update_app_count);
			FoldersBoxActivity.updateFolderTipeView(update_app_count);
		}
		
		ConnectionMonitor.unregisterConnectionMonitor(this);
	}

	protected void onResume() {
		super.onResume();
		// The download listener is held only between onResume and onPause, so rows are not
		// refreshed from download events while the activity is in the background.
		DownloadTaskManager.getInstance().addListener(this);
	}

	protected void onPause() {
		super.onPause();
		DownloadTaskManager.getInstance().removeListener(this);
	}

	/**
	 * Frequent events share one pending MSG_NOTIFY_DATA_CHANGED, sent 500 ms later, so progress
	 * ticks do not redraw every row each time.
	 */
	private void tryNotifyChange() {
		if (!mHandler.hasMessages(MessageID.MSG_NOTIFY_DATA_CHANGED))
			mHandler.sendEmptyMessageDelayed(
					MessageID.MSG_NOTIFY_DATA_CHANGED, 500);
	}

	/**
	 * Unlike tryNotifyChange it ignores any pending refresh, so start, connect and end events show
	 * at once.
	 */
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
	public void downloadTaskDone(int totalTask, int totalProgress,
			boolean stopped) {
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
	public void addNewTask(final DownloadTask task, final int totalTask,
			final int progressTask) {
		tryNotifyChange();
	}
	@Override
	public void connectionStateChanged(int state) {
		// CONN_NONE and CONN_GPRS are ignored; any other asks for a retry through
		// MSG_NETWORK_WIFI_SWITCH.
		switch(state){
		case CONN_NONE:
		case CONN_GPRS:
			
			break;
		default:
			mHandler.sendEmptyMessage(MessageID.MSG_NETWORK_WIFI_SWITCH);
			break;
		}
		
	}
	@Override
	public void onPackageChanged(String pkn, int action) {
		// Removals and replacements re-run the filter so an app changed elsewhere drops out; this call does
		// not notify the adapter.
		if ((action == ACTION_PACKAGE_REPLACED
				|| action == ACTION_PACKAGE_REMOVED) && mAppUpdateData != null) {
			updateAppStates(mAppUpdateData);
		}		
	}
	private void setSharedPreferAppUpdateCount(int count){
		// commit() writes synchronously on the main thread before returning, under the key
		// "appupdate_count".
		SharedPreferences sp = getSharedPreferences(Const.SHARED_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor =  sp.edit();
		editor.putInt("appupdate_count", count);
		editor.commit();	
	}
}
