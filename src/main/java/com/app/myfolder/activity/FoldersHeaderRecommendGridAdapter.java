/*
 * Grid adapter that shows recommended apps from an AppBean list, each cell with its name, icon and
 * download state. The constructor keeps the caller's list and builds one DisplayImageOptions for
 * the shared ImageLoader. These options show a default icon while loading and cache in memory and
 * on disk. getView reuses cells through a ViewHolder tag, then hands the cell's progress bar,
 * frame and name to DownloadTaskManager to reflect the app's download state.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.view.DownloadProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoldersHeaderRecommendGridAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context ctx;
	private List<AppBean> list;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
    public FoldersHeaderRecommendGridAdapter(Context context, List<AppBean> items,
            int columnCount) {
        this.ctx = context;
        this.list = items;
        mImageLoader = ImageLoader.getInstance();  
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.folder_app_default_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
    }
    
	@Override
	public int getCount() {
		// The list is used as given, with no null check, so the items passed in must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are positions, so they change when the list changes.
		return arg0;
	}

	public List<AppBean> getItems() {
		return list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		final ViewHolder mViewHolder;
	    if (convertView == null) {
	    	convertView = LayoutInflater.from(ctx).inflate(R.layout.folder_header_recommend_gridview_item_layout,null);
	    	mViewHolder = new ViewHolder();
	    	mViewHolder.appIcon = (ImageView)convertView.findViewById(R.id.folder_gridview_item_icon_imageview);
	    	mViewHolder.appName = (TextView)convertView.findViewById(R.id.folder_gridview_item_appname_textview);
	    	mViewHolder.appFrame = (TextView)convertView.findViewById(R.id.folder_item_icon_install_frame);
	    	mViewHolder.appClick = (LinearLayout)convertView.findViewById(R.id.folder_recommend_gridview_item_layout);
	    	mViewHolder.progress = (DownloadProgressBar)convertView.findViewById(R.id.folder_gridview_item_download_progress);
	    	
	    	convertView.setTag(mViewHolder);
	    }else{
	    	mViewHolder = (ViewHolder)convertView.getTag(); 
	    }
	    
	    AppBean item = (AppBean)getItem(position) ;
	    mViewHolder.appName.setText(item.app_name);
	    // This runs on every bind, so a recycled cell gets the icon for its new item.
	    mImageLoader.displayImage(item.iconUrl, mViewHolder.appIcon, options);

	    // This also runs on every bind, so cells show the current download state after each data
	    // change. It receives the name view, which is already filled above.
	    DownloadTaskManager.getInstance().updateDataByState(ctx, item, mViewHolder.progress, mViewHolder.appFrame, mViewHolder.appName);
	    
	    return convertView;
	}

	static class ViewHolder {
		ImageView appIcon;
		TextView appName;
		TextView appFrame;
	    DownloadProgressBar progress;
	    LinearLayout appClick;
	}
}
