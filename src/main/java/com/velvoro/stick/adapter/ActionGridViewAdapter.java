/*
 * Shows a list of ActionBean items as grid cells, each with its name and image. Selected items get
 * a selected background and a visible check mark. Cells are reused through a ViewHolder kept in
 * the view tag. getItems returns the same list the adapter reads, so changing isSelected there
 * changes what the next getView draws.
 */
package com.velvoro.stick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvoro.stick.R;
import com.velvoro.stick.bean.ActionBean;

import java.util.List;

public class ActionGridViewAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	private List<ActionBean> list;

	public ActionGridViewAdapter(Context ctx, List<ActionBean> apps) {
		this.ctx = ctx;
		this.list = apps;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id.
		return arg0;
	}

	public List<ActionBean> getItems() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and their children looked up only when no recycled cell is passed in.
		// Later calls reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.action_gridview_item_layout, null);
			holder = new ViewHolder();
			holder.aTitle = (TextView) convertView.findViewById(R.id.action_name);
			holder.aImageView = (ImageView) convertView.findViewById(R.id.action_image);
			holder.aChecked = (ImageView) convertView.findViewById(R.id.action_status);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActionBean ab = (ActionBean) getItem(position);
		holder.aTitle.setText(ab.name);
		holder.aImageView.setImageResource(ab.imageID);

		// Both branches set the background and the check mark, because a recycled cell may still
		// show the previous item's state. INVISIBLE keeps the mark's space, so cells keep the same
		// layout.
		if (ab.isSelected) {
			holder.aImageView.setBackgroundResource(R.drawable.stick_action_gridview_item_selected_selector);
			holder.aChecked.setVisibility(View.VISIBLE);
		} else {
			holder.aImageView.setBackgroundResource(R.drawable.stick_action_gridview_item_selector);
			holder.aChecked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView aTitle;
		ImageView aImageView;
		ImageView aChecked;
	}
}
