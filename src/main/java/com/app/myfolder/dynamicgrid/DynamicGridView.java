package com.app.myfolder.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be dragged to a new place while it is in edit mode. The dragged
 * cell follows the finger, and the adapter (a DynamicGridAdapterInterface) is reordered each
 * time the finger reaches another cell. Outside edit mode it is a plain GridView. It measures
 * all its rows, because it sits in a ListView header.
 */
public class DynamicGridView extends GridView {

	/** Told when a cell starts being dragged and each time it moves to another position. */
	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private OnDragListener mDragListener;
	private boolean mEditMode;
	// Adapter position of the dragged cell, or INVALID_POSITION when nothing is dragged.
	private int mDragPosition = INVALID_POSITION;
	// Where the finger is, and where it held the dragged cell (relative to the cell's corner).
	private int mTouchX;
	private int mTouchY;
	private int mGrabX;
	private int mGrabY;

	public DynamicGridView(Context context) {
		this(context, null);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Lets the dragged cell be drawn over the others.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnDragListener(OnDragListener listener) {
		mDragListener = listener;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	/** Enters edit mode and, if position is a shown cell, starts dragging it. */
	public void startEditMode(int position) {
		mEditMode = true;
		if (position >= 0 && position < getCount()) {
			startDrag(position);
		}
	}

	/** Leaves edit mode and drops any drag. */
	public void stopEditMode() {
		mEditMode = false;
		stopDrag();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Cells are rebound after a reorder, so the offset is put on whichever view now holds it.
		applyDragOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In edit mode the grid takes every touch itself, so no cell can keep it.
		return mEditMode || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		if (!mEditMode) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopDrag();
			int position = cellAt(mTouchX, mTouchY);
			if (position != INVALID_POSITION) {
				startDrag(position);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragPosition != INVALID_POSITION) {
				moveDrag();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			// The gesture may have begun outside edit mode (long press); let GridView drop it.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int dragged = mDragPosition - getFirstVisiblePosition();
		if (mDragPosition == INVALID_POSITION || dragged < 0 || dragged >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return dragged;
		}
		return i < dragged ? i : i + 1;
	}

	private void startDrag(int position) {
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null) {
			return;
		}
		mDragPosition = position;
		mGrabX = mTouchX - cell.getLeft();
		mGrabY = mTouchY - cell.getTop();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		if (mDragListener != null) {
			mDragListener.onDragStarted(position);
		}
		applyDragOffset();
	}

	private void moveDrag() {
		int target = cellAt(mTouchX, mTouchY);
		ListAdapter adapter = getAdapter();
		if (target != INVALID_POSITION && target != mDragPosition
				&& adapter instanceof DynamicGridAdapterInterface) {
			int from = mDragPosition;
			((DynamicGridAdapterInterface) adapter).reorderItems(from, target);
			mDragPosition = target;
			if (mDragListener != null) {
				mDragListener.onDragPositionsChanged(from, target);
			}
		}
		applyDragOffset();
	}

	private void stopDrag() {
		mDragPosition = INVALID_POSITION;
		applyDragOffset();
	}

	/** Moves the dragged cell's view under the finger and puts every other cell back in place. */
	private void applyDragOffset() {
		int dragged = mDragPosition == INVALID_POSITION ? -1
				: mDragPosition - getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i == dragged) {
				child.setTranslationX(mTouchX - mGrabX - child.getLeft());
				child.setTranslationY(mTouchY - mGrabY - child.getTop());
			} else {
				child.setTranslationX(0);
				child.setTranslationY(0);
			}
		}
		invalidate();
	}

	/** The position of the cell laid out under (x, y), ignoring the drag offset. */
	private int cellAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}
}
