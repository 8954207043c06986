/*
 * Binds each update entry to a row with icon, name, old and new version, size, a collapsible
 * update note and a download button whose look DownloadTaskManager sets from the app's state. Rows
 * are recycled through a ViewHolder, and flags on each bean (isFormat, isMultiLines, isExpand)
 * keep layout decisions across rebinds. Tapping the expand area toggles isExpand and redraws,
 * tapping the row posts MSG_LIST_ITEM_CLICK to the activity's handler, and the button gets a
 * DownloadBtnClickListener for its bean.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.download.DownloadBtnClickListener;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.util.MessageID;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoldersAppUpdateListAdapter extends BaseAdapter {

	public static final int SOURCE_TYPE_IGNORE = 2;

	public static final int SOURCE_TYPE = 1;
	protected int pagetag;

	protected LayoutInflater m_inflater;
	protected TextView m_tvLoadingHint;
	protected ProgressBar m_progressBar;
	protected View m_ignoreView;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private String appDescribeHead, appSizeHead;

	private Context ctx;
	/**
	 * The activity's list itself, so entries removed there vanish on the next
	 * notifyDataSetChanged.
	 */
	private List<FolderBean.FAppUpdateBean> list;
	private Handler mHandler;

	/**
	 * Icons show a placeholder while loading, are cached in memory and on disk, and are decoded as
	 * RGB_565, which uses half the memory of ARGB_8888.
	 */
	public FoldersAppUpdateListAdapter(Context ctx, List<FolderBean.FAppUpdateBean> apps, Handler handler,int pagetag) {
		this.ctx = ctx;
		this.list = apps;
		mHandler = handler;
		this.pagetag = pagetag;
		appDescribeHead = ctx.getString(R.string.folder_text_appupdate_update_describe);
		mImageLoader = ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.folder_app_default_icon).cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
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
		// Positions serve as ids, so an id points to a different entry after a removal shifts the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.folder_appupdate_list_item, null);
			holder = new ViewHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.folder_list_item_view_icon);
			holder.appLabel = (TextView) convertView.findViewById(R.id.folder_list_item_view_title);
			holder.appOldVersion=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_old_version);			
			holder.appNewVersion=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_new_version);	
			holder.appSize=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_pkgsize);
			holder.appUpdate = (Button) convertView.findViewById(R.id.folder_list_item_view_button);
			holder.rl_expand = (RelativeLayout) convertView.findViewById(R.id.folder_list_item_layout_expand);
			holder.rl_item=(RelativeLayout) convertView.findViewById(R.id.folder_list_item_layout_content_item);
			
			holder.appArrow = (ImageView) convertView.findViewById(R.id.folder_appupdate_iv_arrow);
			holder.appUpdateDescribeTitle=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_update_info_title);
			holder.appUpateDescribeContent=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_update_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			// A recycled view that carries no ViewHolder tag is replaced by a fresh inflation
			// instead of being reused.
			if (holder == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.folder_appupdate_list_item, null);
				holder = new ViewHolder();
				holder.appIcon = (ImageView) convertView.findViewById(R.id.folder_list_item_view_icon);
				holder.appLabel = (TextView) convertView.findViewById(R.id.folder_list_item_view_title);
				holder.appOldVersion=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_old_version);			
				holder.appNewVersion=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_new_version);	
				holder.appSize=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_pkgsize);
				holder.appUpdate = (Button) convertView.findViewById(R.id.folder_list_item_view_button);
				holder.rl_expand = (RelativeLayout) convertView.findViewById(R.id.folder_list_item_layout_expand);
				holder.rl_item=(RelativeLayout) convertView.findViewById(R.id.folder_list_item_layout_content_item);
				
				holder.appArrow = (ImageView) convertView.findViewById(R.id.folder_appupdate_iv_arrow);
				holder.appUpdateDescribeTitle=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_update_info_title);
				holder.appUpateDescribeContent=(TextView) convertView.findViewById(R.id.folder_appupdate_tv_update_info);
				convertView.setTag(holder);
			}
		}
		final FolderBean.FAppUpdateBean appBean = (FolderBean.FAppUpdateBean) getItem(position);
		holder.appLabel.setText(appBean.app_name);
		mImageLoader.displayImage(appBean.iconUrl, holder.appIcon, options);
		holder.appOldVersion.setText(appBean.oldversionName);
		holder.appNewVersion.setText(" - " + appBean.versionName);
		holder.appSize.setText(FileUtil.formatFileSize(appBean.fileSize));
		//更新信息的展示
		if (!appBean.isFormat) {
			Paint pt = holder.appUpdateDescribeTitle.getPaint();// 当Textview的显示总宽度大于本身的宽度时，显示2行
			int screen_width = ApkUtil.getWindowWidth(ctx);
			int textWidth = (int) pt.measureText(appDescribeHead + appBean.updateInfo);
			if (textWidth > screen_width - 70) {
				appBean.isMultiLines = true;
			}
			appBean.isFormat = true;
		}
		//应用的更新信息
		if (!appBean.isMultiLines) {
			//更新信息单行的情况
			holder.appArrow.setVisibility(View.GONE);
			holder.appUpateDescribeContent.setVisibility(View.GONE);
			holder.appUpdateDescribeTitle.setText(Html.fromHtml(appDescribeHead
					+ appBean.updateInfo));
		} else {
			//更新信息多行的情况
			holder.appArrow.setVisibility(View.VISIBLE);
			// Expanded rows move the note into its own view below a head-only title; collapsed
			// rows keep head and note together in the title line.
			if (appBean.isExpand) {
				holder.appArrow.setBackgroundResource(R.drawable.folder_up);
				holder.appUpdateDescribeTitle.setText(appDescribeHead);
				holder.appUpateDescribeContent.setVisibility(View.VISIBLE);
				holder.appUpateDescribeContent.setText(Html.fromHtml(appBean.updateInfo));
			} else {
				holder.appArrow.setBackgroundResource(R.drawable.folder_down);
				holder.appUpdateDescribeTitle.setText(Html.fromHtml(appDescribeHead
						+ appBean.updateInfo));
				holder.appUpateDescribeContent.setVisibility(View.GONE);
			}
		}
		
		// Listeners are recreated on every bind, so a recycled row reports the position it now
		// shows, not the one it was inflated for.
		final int pos = position;
		// Runs on every bind, so the button follows each refresh that MSG_NOTIFY_DATA_CHANGED
		// triggers in the activity.
		DownloadTaskManager.getInstance().updateAppByState(ctx, appBean, holder.appUpdate,0);
		//展开更新项
		holder.rl_expand.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {				
				expandItem(pos);
			}});
		//进入详情页面
		holder.rl_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// Handled by the activity as MSG_LIST_ITEM_CLICK, with the row position in arg1.
				mHandler.sendMessage(mHandler.obtainMessage(MessageID.MSG_LIST_ITEM_CLICK, pos, 0));
			}});
		//监听下载按钮
		holder.appUpdate.setOnClickListener(new DownloadBtnClickListener(appBean, String.valueOf(pos+1)));
		return convertView;
	}
	//更新信息展开与关闭
	private void expandItem(int pos){
		// The flag lives on the bean rather than on the view, so the expanded state survives
		// recycling; the full redraw rebinds every visible row.
		FolderBean.FAppUpdateBean appInfo = (FolderBean.FAppUpdateBean) getItem(pos);
		appInfo.isExpand = !appInfo.isExpand;
		notifyDataSetChanged();
	}


	
	public void clearCache() {
	}


	static class ViewHolder {
		TextView appLabel,appOldVersion,appNewVersion,appSize,appUpdateDescribeTitle,appUpateDescribeContent;
		ImageView appIcon,appArrow;
		Button appUpdate;
		RelativeLayout rl_expand,rl_item;
	}
}
