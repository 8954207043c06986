package com.app.myfolder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside a ListView header where it cannot scroll.
 */
public class FitGridView extends GridView {

	public FitGridView(Context context) {
		super(context);
	}

	public FitGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FitGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
