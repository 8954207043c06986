/*
 * Base screen for paged lists that refreshes its adapter from download and network events.
 * onCreate registers with ConnectionMonitor and onDestroy unregisters, while activityStatusChanged
 * adds the activity as a DownloadTaskManager listener only while it is resumed. Download callbacks
 * and scroll events become messages on mHandler. That handler, mListAdapter, mPullRefreshListView
 * and the layouts must be assigned before use, since most uses skip null checks. Reaching the end
 * of the list runs GetDataTask, which posts a load-next-page message guarded by the adapter's
 * pullloading flag.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.download.ActivityStatusListener;
import com.app.myfolder.download.ConnectionListener;
import com.app.myfolder.download.ConnectionMonitor;
import com.app.myfolder.download.DownloadException;
import com.app.myfolder.download.DownloadTask;
import com.app.myfolder.download.DownloadTaskListener;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.MessageID;
import com.app.myfolder.util.Trace;
import com.app.myfolder.view.RefreshListView;

/**
 * 通用列表页Activity
 */
public class FoldersBaseListActivity extends Activity implements DownloadTaskListener, ConnectionListener{
	private static String TAG = "BaseListActivity";	
	// 通用请求参数
	protected String module;
	protected String module_class;
	protected String category;
	
	//Activity标志
	protected boolean isInitFinish = false;
	/**
	 * Once switchActivity sets this, it stays true, so later calls post nothing.
	 */
	protected boolean isFirstSwitch = false;	
	
	//UI控件
	protected RelativeLayout rl_no_network;
	protected RelativeLayout loadingLayout;
	protected LinearLayout ll_network_click;
	protected RefreshListView mPullRefreshListView;
	
	protected FoldersCommonBaseAdapter mListAdapter;
	
	//Handler,和管理相关
	protected Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//网络连接状态监听器
		ConnectionMonitor.registerConnectionMonitor(this);
	}

	/**
	 * Binds mListAdapter, so call it after the adapter exists; with a null list view it does
	 * nothing. Each scroll event goes to the list view's own handlers before the checks below.
	 */
	protected void initPullRefreshListView(){
		if(mPullRefreshListView!=null){
			mPullRefreshListView.setVerticalScrollBarEnabled(false);
			mPullRefreshListView.setAdapter(mListAdapter);
			mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					mPullRefreshListView.onScrollStateChanged(view, scrollState);
					// The header switch and the next-page check run only once scrolling stops.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if(mPullRefreshListView.toChange) {
							// 切换列表头部
							mHandler.sendEmptyMessage(MessageID.MSG_DATA_REFRESH_CHANGE_COMMON_FROMURL);
							// Cleared after posting, so message
							// MSG_DATA_REFRESH_CHANGE_COMMON_FROMURL goes out once per request.
							mPullRefreshListView.toChange = false;
						}
						// Load-more fires when the last row is visible. The adapter counts a tail
						// row while it has more, so with 20 items the count is 21 and index 20
						// starts GetDataTask.
						if (mPullRefreshListView.getLastVisiblePosition() == mPullRefreshListView.getCount() - 1)
							new GetDataTask().execute();
					} else {
						// The scrollbar starts hidden and is shown from the first scroll onward.
						mPullRefreshListView.setVerticalScrollBarEnabled(true);
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mPullRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Trace.d(TAG, "onStart");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Trace.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Trace.d(TAG, "onDestroy");
		
		//取消注册网络监听器
		ConnectionMonitor.unregisterConnectionMonitor(this);
	}



	protected void showLoadingView(){
		if(loadingLayout!=null)
			loadingLayout.setVisibility(RelativeLayout.VISIBLE);
	}
	 
	protected void closeLoadingView(){
		if(loadingLayout!=null)
			loadingLayout.setVisibility(RelativeLayout.GONE);
	}
	
	/**
	 * 切换到具体列表页
	 */
	protected void switchActivity(){
		// isFirstSwitch limits message MSG_SCREEN_SWITCH to one post per activity, delivered 250 ms
		// later.
		if(!isFirstSwitch){
			isFirstSwitch = true;
			Trace.d(TAG, "switchActivity");
			mHandler.sendEmptyMessageDelayed(MessageID.MSG_SCREEN_SWITCH, 250L);			
		}
	}
	
	/**
	 * The loading view is hidden first. rl_no_network has no null check, so it must be set.
	 */
	protected void showNetworkErrorScreen(boolean isShow){
		closeLoadingView();
		if(isShow){
			rl_no_network.setVisibility(View.VISIBLE);
		}else{
			rl_no_network.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only ACTIVITY_RESUME registers for download events, and it forces an immediate refresh so
	 * rows catch up on events missed while unregistered. Every other status unregisters.
	 */
	protected void activityStatusChanged(int status) {
		// Activity处于前台
		if (status == ActivityStatusListener.ACTIVITY_RESUME) {
			DownloadTaskManager.getInstance().addListener(this);
			doNotifyChange();
		} else {
			DownloadTaskManager.getInstance().removeListener(this);
		}
	}
	
	// 刷新界面（延迟合并）
	public void tryNotifyChange() {
		// Coalesces refreshes: while a MSG_NOTIFY_DATA_CHANGED is queued no new one is added, so a
		// burst of progress callbacks gives at most one refresh per 500 ms.
		if (!mHandler.hasMessages(MessageID.MSG_NOTIFY_DATA_CHANGED)) {
			mHandler.sendEmptyMessageDelayed(MessageID.MSG_NOTIFY_DATA_CHANGED, 500);
		}
	}	
	public void doNotifyChange() {
		// Sends at once even if a delayed MSG_NOTIFY_DATA_CHANGED is already queued.
		mHandler.sendEmptyMessage(MessageID.MSG_NOTIFY_DATA_CHANGED);
	}	
	
	/**
	 * doInBackground does no work and returns null, so the task only moves the page-load decision
	 * to onPostExecute on the main thread.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {	
			return null;
		}

		/**
		 * 这个方法得到的string是doInBackground方法的返回参数
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// While pullloading is true, further end-of-list scrolls post nothing, which prevents
			// duplicate page requests until the flag is cleared.
			if (!mListAdapter.isPullloading()) {
				if (!mPullRefreshListView.isAtLast()) {
					mListAdapter.setPullloading(true);
					// Shows the tail progress bar and keeps the tail row counted by the adapter.
					mListAdapter.setState(true, true);
					Message m = new Message();
					// arg1 tells the handler whether the first page has loaded: 0 before, 1 after.
					if (!mListAdapter.isFirstLoaded())
						m.arg1 = 0;
					else
						m.arg1 = 1;
					// 加载下一页
					m.what = MessageID.MSG_DATA_REFRESH_LOAD_APPDATA_COMMON_FROMURL;
					mHandler.sendMessage(m);
				} else {
					// At the last page the only feedback is a toast, and only when the network is
					// down.
					if(!HttpTools.isNetWorkAvailable(FoldersBaseListActivity.this)){
						//没网提示
						Toast.makeText(FoldersBaseListActivity.this, getText(R.string.folder_text_toast_network_failure), Toast.LENGTH_SHORT).show();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void downloadEnded(DownloadTask task, int total, int count) {
		doNotifyChange();
	}

	/**
	 * Progress fires often, so it uses the coalescing refresh. The start, connect and end states
	 * use doNotifyChange so they show at once.
	 */
	@Override
	public void downloadProgress(DownloadTask task, int total, int count, long current, long size) {
		tryNotifyChange();
	}

	@Override
	public void downloadStarted(DownloadTask task, int total, int count, long size) {
		doNotifyChange();
	}

	@Override
	public void startConnecting(DownloadTask task, int total, int count) {
		doNotifyChange();
	}

	@Override
	public void endConnecting(DownloadTask task, int total, int count, DownloadException de) {
		doNotifyChange();
	}

	/**
	 * Finishing the whole batch triggers no refresh here.
	 */
	@Override
	public void downloadTaskDone(int total, int count, boolean isAllSuccess) {
		
	}

	@Override
	public void refreshUI() {
		tryNotifyChange();
	}

	@Override
	public void addNewTask(DownloadTask task, int total, int count) {
		tryNotifyChange();
	}

	@Override
	public void connectionStateChanged(int type) {
		// Message MSG_NETWORK_WIFI_SWITCH is posted for every connection type except CONN_NONE and
		// CONN_GPRS.
		if(type!=CONN_NONE&&type!=CONN_GPRS){
			mHandler.sendEmptyMessage(MessageID.MSG_NETWORK_WIFI_SWITCH);
		}
	}

	@Override
	public void onPackageChanged(String pkn, int action) {
		
	}
}
