/*
 * getView inflates a row only when no recycled one is passed in, then sets the string at that
 * position as the row's text. The row layout's root must be a TextView, because getView casts it
 * to one.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pickbox.R;

import java.util.List;

/**
 * The search suggestions, one row each, in the list's order.
 */
public class FoldersSearchRecordAdapter extends BaseAdapter {

	private Context ctx;
	private List<String> list;

	public FoldersSearchRecordAdapter(Context context, List<String> items) {
		this.ctx = context;
		this.list = items;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place in the list and not its
		// string.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.folder_search_record_list_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
