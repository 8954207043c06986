package com.app.myfolder.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the search suggestions and tells its listener when the soft keyboard shows (-3) or hides
 * (-2), from the change of its own height.
 */
public class FoldersKeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener mListener;

	public FoldersKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}
}
