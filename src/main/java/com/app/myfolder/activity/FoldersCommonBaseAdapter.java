package com.app.myfolder.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pickbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one tail row (progress bar and loading hint) after the data whenever mHasMore is true.
 */
@SuppressWarnings("rawtypes")
public abstract class FoldersCommonBaseAdapter<T> extends BaseAdapter
{
	protected List<T> mDataList;
	protected int desiredMinimumWidth;
	protected int desiredMinimumHight;
	protected int desiredBannerMinimumWidth;
	protected int desiredBannerMinimumHight;
	protected View m_tailView;
	protected ProgressBar m_progressBar;
	protected TextView m_tvLoadingHint;
	protected boolean mHasMore;
	public boolean mIsLoading;
	protected LayoutInflater m_inflater;
	protected Activity mContext;
	protected Handler mHandler;
	
	protected boolean pullloading; //下拉刷新状态
	protected boolean firstLoaded; //是否第一次加载
	
	public static final int DATA_SOURCE_TYPE_TAILVIEW = 0;
	
	//是否包含头部广告 ，游戏栏目，专题栏目
	public boolean hasHead; //是否有头部
	public int recommendSize; //头部滚动APP个数
	public int recommendColumnSize; //头部普通栏目个数
	public int recommendAdSize; //头部广告个数
	
	public boolean hasGameAd;
	public boolean hasGameColumn;
	public boolean hasSubjectColumn;
	
	public FoldersCommonBaseAdapter(Context context, List<T> data, Handler handler) {
		mDataList = data;
		mContext = (Activity) context;
		m_inflater = LayoutInflater.from(mContext);
		// The tail view is inflated once per adapter and reused. Its empty click listener makes
		// the row clickable, so tapping it does nothing.
		m_tailView = m_inflater.inflate(R.layout.folder_item_list_tailview, null);
		m_tailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		m_progressBar = (ProgressBar) m_tailView.findViewById(R.id.folder_progressbar_load);
		// Starts hidden; only setState(true) shows it.
		m_progressBar.setVisibility(View.GONE);
		m_tvLoadingHint = (TextView)m_tailView.findViewById(R.id.folder_tailview_text);
	}
	
	@Override
	public int getCount() {
		// A null list counts as 0. mHasMore adds the tail row, so 20 items give a count of 21.
		int count = 0;
		if (mDataList == null) {
			count = 0;
		} else {
			count = mHasMore ? mDataList.size() + 1 : mDataList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		Object object = null;
		if(mDataList == null) {
			object = null;
		} else {
			int size = mDataList.size();
			// A position at or past the end, such as the tail row at index size, maps to the last
			// data item, or to none when there is no data.
			if (arg0 >= size) {
				object = size > 0 ? mDataList.get(size - 1) : null;
			} else {
				object = mDataList.get(arg0);
			}
		}
		return object;
	}
	
	/**
	 * 设置数据
	 * @param list
	 */
	public void setDataList(ArrayList<T> list) {
		// Only swaps the reference and does not notify the list.
		this.mDataList = list;
	}
	
	public void setState(boolean aIsLoading, boolean aHasMore) {
		// Loading state is applied first, then mHasMore.
		setState(aIsLoading);
		mHasMore = aHasMore;
	}
	
	public void setState(boolean aIsLoading) {
		mIsLoading = aIsLoading;
		// Only true updates the views; false leaves the progress bar and hint text as they were.
		if (mIsLoading) {
			m_progressBar.setVisibility(View.VISIBLE);
			m_tvLoadingHint.setText(R.string.folder_common_loading);
		}
	}
	
	
	public boolean isPullloading() {
		return pullloading;
	}

	public void setPullloading(boolean pullloading) {
		this.pullloading = pullloading;
	}

	public boolean isFirstLoaded() {
		return firstLoaded;
	}

	public void setFirstLoaded(boolean firstLoaded) {
		this.firstLoaded = firstLoaded;
	}
	

	public void hasHead(boolean bool) {
		hasHead = bool;
	}
	
	public void clearCache() {
	}
	
	/**
	 * @return the recommendSize
	 */
	public int getRecommendSize() {
		return recommendSize;
	}

	/**
	 * @param recommendSize the recommendSize to set
	 */
	public void setRecommendSize(int recommendSize) {
		this.recommendSize = recommendSize;
	}

	/**
	 * @return the recommendColumnSize
	 */
	public int getRecommendColumnSize() {
		return recommendColumnSize;
	}

	/**
	 * @param recommendColumnSize the recommendColumnSize to set
	 */
	public void setRecommendColumnSize(int recommendColumnSize) {
		this.recommendColumnSize = recommendColumnSize;
	}

	/**
	 * @return the recommendAdSize
	 */
	public int getRecommendAdSize() {
		return recommendAdSize;
	}

	/**
	 * @param recommendAdSize the recommendAdSize to set
	 */
	public void setRecommendAdSize(int recommendAdSize) {
		this.recommendAdSize = recommendAdSize;
	}

	/**
	 * @param bool the hasGameAd to set
	 */
	public void hasGameAd(boolean bool) {
		this.hasGameAd= bool;
	}
	

	/**
	 * @param bool the hasGameColumn to set
	 */
	public void hasGameColumn(boolean bool) {
		this.hasGameColumn = bool;
	}
	
	/**
	 * @return the hasSubjectColumn
	 */
	public boolean isHasSubjectColumn() {
		return hasSubjectColumn;
	}

	/**
	 * @param hasSubjectColumn the hasSubjectColumn to set
	 */
	public void setHasSubjectColumn(boolean hasSubjectColumn) {
		this.hasSubjectColumn = hasSubjectColumn;
	}
}
