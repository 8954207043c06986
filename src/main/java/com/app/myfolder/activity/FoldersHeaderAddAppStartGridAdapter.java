/*
 * Grid adapter for the header's app-start items, built on BaseDynamicGridAdapter, which receives
 * the items and column count. getView reuses cells through a ViewHolder stored as the view tag. It
 * draws an add button for items whose new_flag is 3, and the app's own icon and name otherwise.
 * When showDelIcon is set, it shows the delete badge on each cell.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.dynamicgrid.BaseDynamicGridAdapter;
import com.app.myfolder.util.ApkUtil;

import java.util.List;

public class FoldersHeaderAddAppStartGridAdapter extends BaseDynamicGridAdapter{

	private Context ctx;
	public boolean showDelIcon;
	
    public FoldersHeaderAddAppStartGridAdapter(Context context, List<FolderAppStartBean> items,
            int columnCount) {
        super(context, items, columnCount);
        this.ctx = context;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		final ViewHolder mViewHolder;
	    if (convertView == null) {
	    	convertView = LayoutInflater.from(ctx).inflate(R.layout.folder_header_appstart_gridview_item_layout,null);
	    	mViewHolder = new ViewHolder();
	    	mViewHolder.itemDelIcon = (ImageView)convertView.findViewById(R.id.folder_delete_appstart_imageview);
	    	mViewHolder.itemIcon = (ImageView)convertView.findViewById(R.id.folder_gridview_item_icon_imageview);
	    	mViewHolder.itemTitle = (TextView)convertView.findViewById(R.id.folder_gridview_item_appname_textview);
	    	convertView.setTag(mViewHolder);
	    }else{
	    	mViewHolder = (ViewHolder)convertView.getTag(); 
	    }
	    
	    // getItem comes from the base class, and the cast assumes each item passed in is a
	    // FolderAppStartBean.
	    FolderAppStartBean item = (FolderAppStartBean)getItem(position) ;
	
	    // new_flag 3 marks the add cell. Its icon gets a state-list drawable from ApkUtil and a
	    // fixed label instead of app data.
	    if (item.new_flag == 3){
	    	//添加按钮
	    	mViewHolder.itemIcon.setBackgroundDrawable(ApkUtil.getStateListDrawable(ctx.getResources().getDrawable(R.drawable.folder_add_appstart_icon)));
	    	mViewHolder.itemTitle.setText(ctx.getString(R.string.folder_text_btn_add));
	    }else{
	    	mViewHolder.itemIcon.setBackgroundDrawable(item.drawable);
	    	mViewHolder.itemTitle.setText(item.app_name);
	    }
	    
	    // showDelIcon is read on each bind, so after changing it the grid must be redrawn for
	    // cells to update.
	    if (showDelIcon){
	    	mViewHolder.itemDelIcon.setVisibility(View.VISIBLE);
	    }else{
	    	mViewHolder.itemDelIcon.setVisibility(View.GONE);
	    }
	    
	    return convertView;
	}

	static class ViewHolder{
		ImageView itemIcon;
		ImageView itemDelIcon;
		TextView itemTitle;
	}

	public boolean isShowDelIcon() {
		return showDelIcon;
	}

	public void setShowDelIcon(boolean showDelIcon) {
		this.showDelIcon = showDelIcon;
	}
	
}
