package com.app.myfolder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that can be told not to steal touches from its children, so a grid in one of its
 * headers gets the whole of a drag.
 */
public class CustomListView extends ListView {

	private boolean mIntercept = true;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** False keeps every touch with the child under it; true (the default) is normal scrolling. */
	public void setIntercept(boolean intercept) {
		mIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIntercept) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
