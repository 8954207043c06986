package com.app.myfolder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list of pages. The screen that owns it takes its scroll listener and hands both callbacks
 * on to it; it keeps the scroll state, whether a refresh waits for the scrolling to stop
 * (toChange), and whether the last page is held (atLast).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public boolean toChange = false;
	public int listviewScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private volatile boolean atLast = false;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listviewScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * May be called off the main thread: it touches no view.
	 */
	public void setAtLast(boolean last) {
		atLast = last;
	}

	public boolean isAtLast() {
		return atLast;
	}
}
