/*
 * Each cell shows one AppBean from the list: getView reuses a recycled cell when one is given,
 * sets the app name, and has the shared ImageLoader fill the icon from iconUrl using the options
 * built once in the constructor. The list is kept by reference, not copied, so changes made to it
 * appear after notifyDataSetChanged.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The search screen's recommended apps, a cell each with icon and name. The search's handler is
 * handed in, but the cells send it nothing.
 */
public class FoldersAppSearchRecommentGridAdapter extends BaseAdapter {

	private Context ctx;
	private List<AppBean> list;
	private DisplayImageOptions options;

	public FoldersAppSearchRecommentGridAdapter(Context context, List<AppBean> items, Handler handler) {
		this.ctx = context;
		this.list = items;
		// The default icon shows while loading, and icons are cached in memory and on disk, so
		// scrolling back redraws a cell without downloading it again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.folder_app_default_icon)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.folder_search_recommend_list_item, parent, false);
		}
		AppBean item = list.get(position);
		((TextView) convertView.findViewById(R.id.folder_gridview_item_appname_textview)).setText(item.app_name);
		// This runs on every bind, recycled cell or not, so a reused cell gets the icon of its new
		// item.
		ImageLoader.getInstance().displayImage(item.iconUrl, (ImageView) convertView.findViewById(R.id.folder_gridview_item_icon_imageview), options);
		return convertView;
	}
}
