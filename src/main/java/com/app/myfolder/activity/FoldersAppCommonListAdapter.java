/*
 * Feeds AppBean rows to a list view, with an optional loading footer as the last row. getCount
 * reads the inherited mDataList and mHasMore and records which position, if any, is the footer.
 * getItemViewType compares positions against that record, so getCount must run before rows are
 * requested. getView reuses recycled rows through a ViewHolder kept in the view tag, and hands
 * each download button to DownloadTaskManager and a DownloadBtnClickListener.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.download.DownloadBtnClickListener;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.UtilTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoldersAppCommonListAdapter extends FoldersCommonBaseAdapter{

	public static final int SOURCE_TYPE=1;
	public static final int SOURCE_TYPE_COUNT=2;
	private int dataSize=0;
	/**
	 * Footer position, rewritten on every getCount call; when there is no footer it is set past
	 * the end, so no position matches it.
	 */
	private int dataPostion=0;


	private Context ctx;
	private List<AppBean> list;
	private Handler mHandler;
	private boolean isSort;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private String appSizeHead;


	public FoldersAppCommonListAdapter(Context context,List<AppBean> list,Handler handler,boolean isSort){
		super(context, list, handler);
		this.ctx=context;
		this.mHandler=handler;
		this.list=list;
		this.isSort=isSort;
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.folder_app_default_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();


		appSizeHead=ctx.getString(R.string.folder_app_size);
	}

	@Override
	public int getCount() {
		int count=0;
		if(mDataList==null){
			count=0;
		}else{
			// Example: 5 items with more to load give count 6, with the footer at position 5.
			if(mHasMore){
				dataSize=mDataList.size()+1;
				count=dataSize;
				dataPostion=dataSize-1;
			}else{
				dataSize=mDataList.size();
				count=dataSize;
				// Example: 5 items and nothing more give count 5 and dataPostion 6, outside
				// positions 0-4, so getItemViewType never reports the footer.
				dataPostion=dataSize+1;
			}
		}
		return count;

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
	public int getViewTypeCount() {
		return SOURCE_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if(position==dataPostion){
			return DATA_SOURCE_TYPE_TAILVIEW;
		}
		return SOURCE_TYPE;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;

	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		switch (type) {

		// The single inherited m_tailView is returned, whatever convertView holds.
		case DATA_SOURCE_TYPE_TAILVIEW://footview
			convertView=m_tailView;
			break;
		case SOURCE_TYPE:
			// Only a fresh row is inflated and searched; a recycled row brings its holder in the
			// tag set below.
			if (convertView == null ) {
				convertView = LayoutInflater
				.from(ctx).inflate(
						R.layout.folder_app_info_list_item_2, null);
				holder = new ViewHolder();

				holder.appIcon= (ImageView) convertView
				.findViewById(R.id.folder_list_item_view_icon);

				holder.appTitle = (TextView) convertView
				.findViewById(R.id.folder_list_item_view_title);

				holder.appSize = (TextView) convertView
				.findViewById(R.id.folder_list_item_view_size);

				holder.appAdWord=(TextView) convertView
				.findViewById(R.id.folder_list_item_adword);


				holder.download = (Button) convertView
				.findViewById(R.id.folder_list_item_view_button);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppBean item = (AppBean) getItem(position);

			mImageLoader.displayImage(item.iconUrl, holder.appIcon, options);

			holder.appTitle.setText(item.app_name);
			holder.appSize.setText(UtilTool.formatSize(item.fileSize));
			holder.appAdWord.setText(item.app_adWord);


			// Runs on every bind, because a recycled button may still show the state of the item
			// it held before.
			DownloadTaskManager.getInstance().updateAppByState(ctx, item, holder.download, 0);
			// The click listener gets a one-based position as text: the row at position 0 is sent
			// as "1".
			final int realPosition = position + 1;
			holder.download
			.setOnClickListener(new DownloadBtnClickListener(
					item, String.valueOf(realPosition), 1));
			break;
		default:
			break;
		}

		return convertView;
	}


	/**
	 * Child views of one row, stored in the row's tag so that findViewById runs once per inflated
	 * row.
	 */
	static class ViewHolder {
		ImageView appIcon; // 应用icon
		public Button download;
		TextView appTitle;
		TextView appSize;
		TextView appAdWord;

	}
}
