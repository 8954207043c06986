/*
 * Runs an app search screen with three views: a grid of recommended apps, a list of keyword
 * suggestions shown while typing, and a paged list of search results. Typing schedules a
 * RealTimeSearchTask on a Timer 500 ms later. Submitting a keyword through the search icon, the
 * keyboard action or a suggestion goes through searchKey, which sends MSG_SEARCH_APP;
 * sendSearchAppRequest then fetches the first page. Scrolling to the last row runs GetDataTask and
 * loadSearchData to append further pages. Network calls run on plain threads or the Timer thread
 * and report back through mHandler, which changes the lists and views on the main thread. Between
 * onResume and onPause the screen listens to DownloadTaskManager, and MSG_NOTIFY_DATA_CHANGED
 * refreshes download states.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.FolderStoreCache;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.CustomDialog;
import com.app.myfolder.util.DataCacher;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.IntentUtil;
import com.app.myfolder.util.MessageID;
import com.app.myfolder.view.RefreshListView;
import com.dataeye.channel.DCEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FoldersSearchActivity extends FoldersBaseListActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Suggestion strings from the live search. MSG_SEARCH_REALTIME clears and refills this list,
	 * and it backs mSearchRecordAdapter.
	 */
	private List<String> mSearchRecordData = new ArrayList<String>();
	/**
	 * Stays null until initData runs. It is then filled from FolderStoreCache, or from the network
	 * through MSG_DATA_LOAD_SUCCESS.
	 */
	private List<AppBean> mRecommendData = null;
	/**
	 * Rows shown in the result list, which the adapter shares. Its size is sent as the index of
	 * the next page.
	 */
	private List<AppBean> mSearchAppData = new ArrayList<AppBean>();
	/**
	 * A batch parsed on a worker thread and read by the handler when the matching result message
	 * arrives. Each new first-page or next-page request overwrites it.
	 */
	private List<AppBean> mAddSearchData;

	private FoldersSearchRecordAdapter mSearchRecordAdapter;
	private SearchRecordItemClickListener mSearchRecordItemClickListener;
	private FoldersAppSearchRecommentGridAdapter mRecommentGridAdapter;
	private FoldersAppCommonListAdapter mSearchAppAdapter;
	/**
	 * Keyword from the "key" intent extra. It becomes the field hint and the search term when the
	 * field is empty.
	 */
	private String mkeyWordFromIntent;
	/**
	 * Value of the "from" intent extra, sent as the "type" of the suggestion request.
	 */
	private int src_from_type = 1;
	/**
	 * Current keyword. The text watcher and searchKey write it on the main thread, and worker
	 * threads read it when they build requests.
	 */
	private String mSearchKeyWordString;

	private RelativeLayout iv_back;
	private ImageView mClickSearch;
	private ImageView search_back;
	private EditText mEditSearch;
	private TextView mClickRecommendChange;
	private ListView mListViewSearchKeyWord;
	private GridView folder_recomment_gridview;
	/**
	 * Holds at most one pending suggestion request. Each text change replaces it.
	 */
	Timer mTimer;
	private RelativeLayout recommend_layout;
	private RelativeLayout search_content_layout;
	FoldersKeyboardLayout mKeyboardLayout;
	private RelativeLayout rl_search_null_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_app_search_layout);
		initViews();
		initHandler();
		// Posting delays initData until onCreate has returned, and it then runs on the handler's
		// thread.
		mHandler.post(new Runnable(){
			public void run() {
				initData();
			}
		});
	}

	private void initViews() {
		loadingLayout = (RelativeLayout) findViewById(R.id.folder_app_loading_layout);
		iv_back = (RelativeLayout) findViewById(R.id.folder_common_title_view_back);
		search_back = (ImageView) findViewById(R.id.folder_search_back);
		mClickSearch = (ImageView) findViewById(R.id.folder_common_title_view_search);
		mEditSearch = (EditText) findViewById(R.id.folder_search_view_edit);
		mEditSearch.setOnEditorActionListener(this);
		mEditSearch.setOnClickListener(this);
		search_back.setOnClickListener(this);
		mKeyboardLayout = (FoldersKeyboardLayout) findViewById(R.id.folder_keyboardLayout);
		// The listener reacts only to the hide state, and that case does nothing.
		mKeyboardLayout.setOnkbdStateListener(new FoldersKeyboardLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
		        switch (state) {
		        case FoldersKeyboardLayout.KEYBOARD_STATE_HIDE:
		            break;
		        }
			}
		});
		mEditSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Cancelling the old Timer drops its pending suggestion request. If "map" is typed
				// one key at a time within 500 ms, only "map" is queried.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer();

				// An empty field hides suggestions and results and brings back the grid when
				// recommendations exist.
				if (s == null || s.length() == 0) {
					mKeyboardLayout.setVisibility(View.GONE);
					search_content_layout.setVisibility(View.GONE);
					if (mRecommendData.size() > 0)
						recommend_layout.setVisibility(View.VISIBLE);
				} else if (s.length() > 0) {
					recommend_layout.setVisibility(View.GONE);
					search_content_layout.setVisibility(View.VISIBLE);
					mKeyboardLayout.setVisibility(View.VISIBLE);
					mSearchKeyWordString = s.toString();
					mTimer.schedule(new RealTimeSearchTask(), 500);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The suggestion adapter is made on the first text change. By then initViews has
				// finished, so mSearchRecordItemClickListener is already assigned.
				if (mSearchRecordAdapter == null) {
					mSearchRecordAdapter = new FoldersSearchRecordAdapter(FoldersSearchActivity.this,mSearchRecordData);
					mListViewSearchKeyWord.setAdapter(mSearchRecordAdapter);
					mListViewSearchKeyWord.setOnItemClickListener(mSearchRecordItemClickListener);
				}
			}
		});
		
		iv_back.setOnClickListener(this);
		mClickSearch.setOnClickListener(this);
		recommend_layout = (RelativeLayout) findViewById(R.id.folder_search_recommend_layout);
		search_content_layout = (RelativeLayout) findViewById(R.id.folder_search_content_layout);
		mClickRecommendChange = (TextView) findViewById(R.id.folder_search_view_recommend_refresh_button);
		mListViewSearchKeyWord = (ListView) findViewById(R.id.folder_list_view_search);
		folder_recomment_gridview = (GridView) findViewById(R.id.folder_list_search_recommend);

		mPullRefreshListView = (RefreshListView) findViewById(R.id.folder_refresh_list_view);
		mPullRefreshListView.setOnItemClickListener(mSearchRecordItemClickListener);
		mPullRefreshListView.setOnItemClickListener(new ListItemClickListener());
		// The adapter holds mSearchAppData itself, so changes the handler makes to the list appear
		// after notifyDataSetChanged.
		mSearchAppAdapter = new FoldersAppCommonListAdapter(this,mSearchAppData, mHandler, false);
		mPullRefreshListView.setAdapter(mSearchAppAdapter);
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPullRefreshListView.onScrollStateChanged(view, scrollState);
				// Download-state refreshes that came in during scrolling
				// (toChange set by MSG_NOTIFY_DATA_CHANGED) are applied here, and reaching the last
				// row asks for the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mPullRefreshListView.toChange) {
						if (mSearchAppData.size() > 0	&& mSearchAppAdapter != null) {
							mSearchAppAdapter.notifyDataSetChanged();
						}
						mPullRefreshListView.toChange = false;
					}
					// Example: with 20 rows, a last visible position of 19 starts a next-page
					// load.
					if (mPullRefreshListView.getLastVisiblePosition() == mPullRefreshListView.getCount() - 1)
						new GetDataTask().execute();
				} else {
					mPullRefreshListView.setVerticalScrollBarEnabled(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mPullRefreshListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		rl_search_null_tip = (RelativeLayout) findViewById(R.id.folder_common_view_hline);
		mSearchRecordItemClickListener = new SearchRecordItemClickListener();
	}

	private void initData() {
		mRecommendData = new ArrayList<AppBean>();
		// The network is asked only when the cache has no rows and a connection is available.
		List<AppBean> temp = FolderStoreCache.init().getFolderSearchAppCache();
		if (temp != null && temp.size() > 0) {
			mRecommendData.addAll(temp);
			updateRecommendData();
		} else {
			if (HttpTools.isNetWorkAvailable(this)) {
				sendRecommendUpdateRequest();
			}
		}
		// The intent extras are read after the recommendations are set up. They only affect the
		// hint and later searches.
		mkeyWordFromIntent = IntentUtil.getExtraStringToActivity(getIntent(),"key");
		src_from_type = IntentUtil.getExtraIntToActivity(getIntent(), "from");

		if (!TextUtils.isEmpty(mkeyWordFromIntent))
			mEditSearch.setHint(mkeyWordFromIntent);
	}

	public void onClick(View v) {
		if (v == iv_back || v == search_back) {
			finish();
		} else if (v == mClickSearch) {
			// Records an analytics event carrying the typed keyword before the search runs.
			DCEvent.onEvent("应用搜索", "搜索关键字: "+mEditSearch.getText().toString());
			searchKey(mEditSearch.getText().toString());
		} else if (v == mEditSearch) {
			
		} else if (v == mClickRecommendChange) {
			DCEvent.onEvent("应用搜索", "换一批点击");
			sendRecommendUpdateRequest();
		}
	}

	private void updateRecommendData() {
		// Recommendations are rebuilt only while no search results are held; otherwise
		// MSG_NOTIFY_DATA_CHANGED refreshes the grid built before. The change button is enabled
		// again either way, and gets its click listener only once there is data to show.
		mClickRecommendChange.setClickable(true);
		if (mSearchAppData.size() <= 0) {
			if (mRecommendData.size() > 0) {
				recommend_layout.setVisibility(View.VISIBLE);
				// A new grid adapter is built on each update. fillAppStates sets the download
				// states of the rows before the grid shows them.
				mRecommentGridAdapter = new FoldersAppSearchRecommentGridAdapter(this, mRecommendData, mHandler);
				DownloadTaskManager.getInstance().fillAppStates(mRecommendData, 0);
				folder_recomment_gridview.setAdapter(mRecommentGridAdapter);
				folder_recomment_gridview.setOnItemClickListener(new RecommendItemClickListener());
				mClickRecommendChange.setOnClickListener(this);
			}else{
				recommend_layout.setVisibility(View.GONE);
			}
		} else {
			doNotifyChange();
		}
	}

	private void updateRecommendDataFail() {
		mClickRecommendChange.setClickable(true);
	}

	private void searchKey(String key) {
		// Empty input falls back to the intent keyword. If that is empty too, a toast asks for
		// search content.
		if (TextUtils.isEmpty(key))
			key = mkeyWordFromIntent;
		// The network check comes before the empty check, so with no connection even empty input
		// shows the network toast.
		if (!HttpTools.isNetWorkAvailable(this)) {
			Toast.makeText(this,getText(R.string.folder_text_toast_network_failure), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(this,getString(R.string.folder_text_no_search_content), Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the window token of the view that has focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			mSearchKeyWordString = key;
			// The search itself starts 600 ms later through message MSG_SEARCH_APP.
			mHandler.sendEmptyMessageDelayed(MessageID.MSG_SEARCH_APP, 600);
		}
	}

	private void sendRecommendUpdateRequest() {
		// The change button stays disabled until MSG_DATA_LOAD_SUCCESS or MSG_DATA_LOAD_FAIL
		// enables it again, so only one recommendation request runs at a time.
		mClickRecommendChange.setClickable(false);
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Asks for the first page (index 0, type 0) of the "folder" module's
				// recommendations.
				params.put("index", "0");
				params.put("type", "0");
				params.put("module", "folder");
				String result = HttpTools.doPost(FoldersSearchActivity.this, Const.getServerURL()+ Const.APP_SEARCH_SPREAD_RQ, params);
				if (!TextUtils.isEmpty(result)) {
					List<AppBean> tmp = DataCacher.instail(FoldersSearchActivity.this).jsonToAppBean(result);
					// A parsed list with no rows keeps the previous recommendations and cache, and
					// MSG_DATA_LOAD_SUCCESS is still sent.
					if (tmp.size() > 0) {
						FolderStoreCache.init().setFolderSearchAppCache(tmp);
					}
					// The grid reads mRecommendData on the main thread, so MSG_DATA_LOAD_SUCCESS
					// fills it there.
					mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_DATA_LOAD_SUCCESS, tmp));
				} else {
					mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_FAIL);
				}
			}
		}).start();
	}

	private void sendSearchAppRequest() {
		// The progress dialog opens on the main thread before the request starts. Both branches of
		// MSG_SEARCH_APP_FIRST_RESULT close it.
		CustomDialog.Builder.showProgressDialog(FoldersSearchActivity.this);
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("index", "0");
				// Type "3" marks an app search request. loadSearchData sends the same type with a
				// nonzero index.
				params.put("type", "3");
				params.put("key", mSearchKeyWordString);
				String result = HttpTools.doPost(FoldersSearchActivity.this, Const.getServerURL()+ Const.APP_SEARCH_RQ, params);
				// An empty reply, or one starting with "0", counts as no result
				// (MSG_SEARCH_APP_FIRST_RESULT with arg1 0).
				if (TextUtils.isEmpty(result) || result.startsWith("0")) {
					mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_SEARCH_APP_FIRST_RESULT, 0, 0));
				} else {
					mAddSearchData = DataCacher.instail(FoldersSearchActivity.this).jsonToAppBean(result);
					// Clearing the at-last flag lets scrolling request more pages for the new
					// keyword.
					mPullRefreshListView.setAtLast(false);
					mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_SEARCH_APP_FIRST_RESULT, 1,0));
				}
			}
		}).start();

	}

	private void searchAppFail() {
		// Closes the dialog, hides the results, shows the empty-result tip and brings back the
		// grid when recommendations exist.
		CustomDialog.Builder.closeProgressDialog();
		if (mRecommendData.size() > 0) {
			recommend_layout.setVisibility(View.VISIBLE);
		}
		search_content_layout.setVisibility(View.GONE);
		rl_search_null_tip.setVisibility(View.VISIBLE);
	}

	private void showSearchResult() {
		recommend_layout.setVisibility(View.GONE);
		// Resets the adapter state that GetDataTask sets with setState(true, true) before loading
		// the next page.
		mSearchAppAdapter.setState(false, false);
		mSearchAppAdapter.notifyDataSetChanged();
	}

	private class SearchRecordItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Puts the suggestion in the field with the cursor at its end. setText also fires
			// afterTextChanged, which schedules another suggestion request. MSG_SEARCH_APP_URI
			// then searches the field text.
			mEditSearch.setText(mSearchRecordData.get(position));
			mEditSearch.setSelection(mSearchRecordData.get(position).length());
			mHandler.sendEmptyMessage(MessageID.MSG_SEARCH_APP_URI);
		}
	}

	private class ListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is stored 0-based and reported with source code "1".
			// RecommendItemClickListener uses 1-based positions and "3".
			AppBean app = mSearchAppData.get(position);
			app.position = position;
			ActionEvent.onClickEvent(ActionEvent.EVENT_CLICK_APP_DETAIL,ActionEvent.creatHashMap(app.positioncode, app.positionapp,app.app_id,  "1", String.valueOf(position)));
			
			HashMap map = new HashMap();
			map.put("应用名", app.app_name+"_"+app.app_id);
			map.put("位置", app.position);
			DCEvent.onEvent("搜索列表点击",map);
			
			// Opens FoldersAppDetailActivity with the tapped AppBean as the "item" extra.
			IntentUtil.putExtraParcelableToActivity(FoldersSearchActivity.this, FoldersAppDetailActivity.class, "item", app);
		}
	}

	private class RecommendItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AppBean app = mRecommendData.get(position);
			// Positions are 1-based here, so the first grid cell is reported as 1.
			app.position = position+1;
			ActionEvent.onClickEvent(ActionEvent.EVENT_CLICK_APP_DETAIL,ActionEvent.creatHashMap(app.positioncode, app.positionapp, app.app_id,"3", String.valueOf(position + 1)));
			
			HashMap map = new HashMap();
			map.put("应用名", app.app_name+"_"+app.positionapp);
			map.put("位置", app.position);
			DCEvent.onEvent("搜索应用推荐点击",map);
			
			IntentUtil.putExtraParcelableToActivity(FoldersSearchActivity.this,FoldersAppDetailActivity.class, "item", app);
		}
	}

	/**
	 * doInBackground does nothing; the task only moves the page-load decision to onPostExecute on
	 * the main thread. The pull-loading flag stops a second page load from starting until
	 * MSG_SEARCH_APP_RESULT, MSG_SEARCH_APP_FIRST_RESULT or MSG_SEARCH_APP clears it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		protected String[] doInBackground(Void... params) {
			return null;
		}

		protected void onPostExecute(String[] result) {
			// While a page is loading, further bottom-of-list scrolls do nothing.
			if (!mSearchAppAdapter.isPullloading()) {
				if (!mPullRefreshListView.isAtLast()) {
					mSearchAppAdapter.setPullloading(true);
					mSearchAppAdapter.setState(true, true);
					// The current row count is the offset, so with 20 rows held the request sends
					// index "20".
					loadSearchData(mSearchAppData.size());
				} else {
					// At the last page nothing more is requested. A toast appears only when there
					// is no network.
					if (!HttpTools.isNetWorkAvailable(FoldersSearchActivity.this)) 
						Toast.makeText(FoldersSearchActivity.this, FoldersSearchActivity.this.getText(R.string.folder_text_toast_network_failure), Toast.LENGTH_SHORT).show();
				}
			} 
			super.onPostExecute(result);
		}
	}

	private void loadSearchData(final int size) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Each page request starts at the offset passed in by GetDataTask.
				params.put("index", "" + size);
				params.put("type", "3");
				params.put("key", mSearchKeyWordString);
				String result = HttpTools.doPost(FoldersSearchActivity.this,Const.getServerURL()+ Const.APP_SEARCH_RQ, params);
				// An empty reply is a failure (MSG_SEARCH_APP_RESULT with arg1 0). A reply starting
				// with "0" means there are no more results (MSG_DATA_ISEND). Anything else is
				// parsed and appended.
				if (TextUtils.isEmpty(result)) {
					mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_SEARCH_APP_RESULT, 0, 0));
				} else if(!TextUtils.isEmpty(result) && result.startsWith("0")) {
					mHandler.sendEmptyMessage(MessageID.MSG_DATA_ISEND);
				}else {
					mAddSearchData = DataCacher.instail(FoldersSearchActivity.this).jsonToAppBean(result);
					mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_SEARCH_APP_RESULT, 1, 0));
				}
			}
		}).start();
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// IME_NULL covers the Enter key as well as the keyboard's search action.
		case EditorInfo.IME_NULL:
		case EditorInfo.IME_ACTION_SEARCH:
			searchKey(mEditSearch.getText().toString());
			break;
		default:
			break;
		}
		// Returning true consumes every editor action, including those that start no search.
		return true;
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageID.MSG_NOTIFY_DATA_CHANGED:
					// While the list scrolls, the refresh is put off by setting toChange, and the
					// idle scroll state applies it later.
					if (mPullRefreshListView.listviewScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (mSearchAppData.size() > 0	&& mSearchAppAdapter != null) {
							DownloadTaskManager.getInstance().fillAppStates(mSearchAppData, 0);
							mSearchAppAdapter.notifyDataSetChanged();
						}
						if (mRecommendData.size() > 0 && mRecommentGridAdapter != null) {
							DownloadTaskManager.getInstance().fillAppStates(mRecommendData, 0);
							mRecommentGridAdapter.notifyDataSetChanged();
						}
					} else {
						mPullRefreshListView.toChange = true;
					}
					break;
				case MessageID.MSG_SEARCH_APP_FIRST_RESULT:
					mSearchAppAdapter.setPullloading(false);
					if (msg.arg1 == 0) {
						searchAppFail();
					} else {
						CustomDialog.Builder.closeProgressDialog();
						search_content_layout.setVisibility(View.VISIBLE);
						mKeyboardLayout.setVisibility(View.GONE);
						if (mAddSearchData != null&& mAddSearchData.size() > 0) {
							// Removes every old row from the end backwards, then adds the new
							// batch. If the batch is null or empty, the old rows stay and
							// showSearchResult still runs.
							for(int i=mSearchAppData.size()-1;i>=0;i--){
								mSearchAppData.remove(i);
							}
							DownloadTaskManager.getInstance().fillAppStates(mAddSearchData, 0);
							mSearchAppData.addAll(mAddSearchData);
						}
						showSearchResult();
					}
					break;
				case MessageID.MSG_DATA_ISEND:
					setViewDataIsEnd();
					break;
				case MessageID.MSG_SEARCH_APP_RESULT:
					mSearchAppAdapter.setPullloading(false);
					if (msg.arg1 == 0) {
						searchAppFail();
					} else {
						CustomDialog.Builder.closeProgressDialog();
						mKeyboardLayout.setVisibility(View.GONE);
						// Next pages are appended. An empty batch adds nothing, but the adapter is
						// still reset and refreshed.
						if (mAddSearchData != null
								&& mAddSearchData.size() > 0) {
							DownloadTaskManager.getInstance().fillAppStates(mAddSearchData, 0);
							mSearchAppData.addAll(mAddSearchData);
						}
						showSearchResult();
					}
					break;
				case MessageID.MSG_SEARCH_APP:
					// Clears the page-load flag so a fresh search is not blocked by an earlier
					// page load.
					mSearchAppAdapter.setPullloading(false);
					sendSearchAppRequest();
					break;
				case MessageID.MSG_SEARCH_APP_URI:
					searchKey(mEditSearch.getText().toString());
					break;
				case MessageID.MSG_DATA_LOAD_SUCCESS:
					// An empty batch keeps the current recommendations. updateRecommendData still
					// runs and enables the change button again.
					List<AppBean> batch = (List<AppBean>) msg.obj;
					if (batch.size() > 0) {
						mRecommendData.clear();
						mRecommendData.addAll(batch);
					}
					updateRecommendData();
					break;
				case MessageID.MSG_DATA_LOAD_FAIL:
					updateRecommendDataFail();
					break;
				case MessageID.MSG_SEARCH_REALTIME:
					// Splits on '#' and keeps every piece except the last. For "x#y#z" the
					// suggestions become x and y.
					String[] temp = ((String) msg.obj).split("#");
					mSearchRecordData.clear();
					for (int i = 0; i < temp.length - 1; i++)
						mSearchRecordData.add(temp[i]);
					if (mSearchRecordAdapter != null)
						mSearchRecordAdapter.notifyDataSetChanged();
					break;
				case MessageID.MSG_SEARCH_NORESULT:
					// With no suggestions, the suggestion and result areas are hidden and the grid
					// is shown if recommendations exist.
					mKeyboardLayout.setVisibility(View.GONE);
					search_content_layout.setVisibility(View.GONE);
					if (mRecommendData.size() > 0)
						recommend_layout.setVisibility(View.VISIBLE);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	}

	/**
	 * Runs on the Timer's own thread, once per schedule, with the keyword held when it fires.
	 */
	class RealTimeSearchTask extends TimerTask {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("index", "0");
			// The suggestion request carries src_from_type, which defaults to 1 and is replaced by
			// the "from" extra in initData.
			params.put("type", "" + src_from_type);
			params.put("key", mSearchKeyWordString);
			String result = HttpTools.doPost(FoldersSearchActivity.this, Const.getServerURL()+ Const.REAL_TIME_SEARCH_RQ, params);
			// This runs on the Timer thread, so results go back through mHandler. An empty reply,
			// or one starting with "0" or a newline, hides the suggestions and brings back the
			// recommendations (MSG_SEARCH_NORESULT).
			if (TextUtils.isEmpty(result) || result.startsWith("0") || result.startsWith("\n")) {
				mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_SEARCH_NORESULT, 1,0));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_SEARCH_REALTIME, 1, 0, result));
			}
		}
	}

	public void setViewDataIsEnd() {
		// The end-of-data reply with no rows means the search found nothing, so the empty-result
		// tip is shown. With rows already held, the list is marked at last, and GetDataTask then
		// stops asking for pages.
		if (mSearchAppData.size() == 0) {
			CustomDialog.Builder.closeProgressDialog();
			if (mRecommendData.size() > 0) {
				recommend_layout.setVisibility(View.VISIBLE);
			}
			search_content_layout.setVisibility(View.GONE);
			rl_search_null_tip.setVisibility(View.VISIBLE);
		} else {
			CustomDialog.Builder.closeProgressDialog();
			mPullRefreshListView.setAtLast(true);
			mSearchAppAdapter.setState(false, false);
			mSearchAppAdapter.notifyDataSetChanged();
		}
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The Back key press finishes the screen. The event is still passed on to super
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer discards a suggestion request that is still scheduled. A task that
		// is already running may still finish and post to mHandler.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers for download updates only while the screen is in the foreground. onPause
		// removes the listener.
		DownloadTaskManager.getInstance().addListener(this);
		doNotifyChange();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		DownloadTaskManager.getInstance().removeListener(this);
	}
}
