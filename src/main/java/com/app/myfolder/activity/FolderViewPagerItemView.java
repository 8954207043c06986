package com.app.myfolder.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.pickbox.R;

/**
 * One screenshot page of the app detail.
 */
public class FolderViewPagerItemView extends FrameLayout {

	public ImageView mAlbumImageView;

	public FolderViewPagerItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.folder_appdetail_viewpager_itemview, this);
		mAlbumImageView = (ImageView) findViewById(R.id.folder_appdetail_preview_image);
	}

	/**
	 * Leaves the pager and lets go of the image.
	 */
	public void recycle() {
		mAlbumImageView.setImageDrawable(null);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
