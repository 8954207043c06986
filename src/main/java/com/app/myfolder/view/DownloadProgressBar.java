/*
 * The constructor fixes the horizontal style, a maximum of 100 and one centred paint. setText
 * stores the text and redraws, and onDraw paints the bar first, then the text over it.
 */
package com.app.myfolder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.pickbox.R;

/**
 * A horizontal progress bar (0-100) that writes a text over its middle.
 */
public class DownloadProgressBar extends ProgressBar {

	private String mText = "";
	private Paint mPaint;

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.folder_view_myprogressbar_text_color));
		mPaint.setTextSize(getResources().getDimension(R.dimen.folder_view_myprogressbar_text_size));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the text vertically. Ascent is negative, so with height 40, ascent -12 and
		// descent 4 the baseline is 20 - (4 - 12) / 2 = 24.
		float y = getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(mText, getWidth() / 2, y, mPaint);
	}
}
