package com.app.myfolder.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Adapter base for a DynamicGridView. It keeps its own copy of the items, gives each item object
 * a stable id, and reorders the items when a cell is dragged. Subclasses only implement getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements
		DynamicGridAdapterInterface {

	private final Context mContext;
	private final int mColumnCount;
	private final ArrayList<Object> mItems = new ArrayList<Object>();
	// Ids are kept per object (by identity), so a cell keeps its id when it moves.
	private final IdentityHashMap<Object, Long> mIds = new IdentityHashMap<Object, Long>();
	private long mNextId;

	public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mColumnCount = columnCount;
		if (items != null) {
			for (Object item : items) {
				put(item);
			}
		}
	}

	protected Context getContext() {
		return mContext;
	}

	/** Appends one item. A null item is ignored. */
	public void add(Object item) {
		put(item);
		notifyDataSetChanged();
	}

	/** Appends every item of the list, in order. */
	public void add(List<?> items) {
		if (items != null) {
			for (Object item : items) {
				put(item);
			}
		}
		notifyDataSetChanged();
	}

	/** Removes the first entry that is this very object (==). Null does nothing. */
	public void remove(Object item) {
		if (item == null) {
			return;
		}
		int index = indexOf(item);
		if (index < 0) {
			return;
		}
		mItems.remove(index);
		if (indexOf(item) < 0) {
			mIds.remove(item);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		mIds.clear();
		notifyDataSetChanged();
	}

	/** The live list, in its current order. */
	public List<Object> getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (position < 0 || position >= mItems.size()) {
			return -1;
		}
		Long id = mIds.get(mItems.get(position));
		return id == null ? -1 : id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		int size = mItems.size();
		if (oldPosition == newPosition || oldPosition < 0 || oldPosition >= size
				|| newPosition < 0 || newPosition >= size) {
			return;
		}
		mItems.add(newPosition, mItems.remove(oldPosition));
		notifyDataSetChanged();
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}

	private void put(Object item) {
		if (item == null) {
			return;
		}
		mItems.add(item);
		if (!mIds.containsKey(item)) {
			mIds.put(item, mNextId++);
		}
	}

	private int indexOf(Object item) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i) == item) {
				return i;
			}
		}
		return -1;
	}
}
