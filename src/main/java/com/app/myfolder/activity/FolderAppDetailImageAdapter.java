/*
 * Pager adapter that shows a list of screenshot URLs, about two per screen. Each page is a
 * FolderViewPagerItemView whose image is loaded by the shared ImageLoader, with a placeholder,
 * disk caching, exact scaling and a 500 ms fade-in.
 */
package com.app.myfolder.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.pickbox.R;
import com.app.myfolder.util.ApkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class FolderAppDetailImageAdapter extends PagerAdapter {

    private int desiredMinimumWidth;
    private int desiredMinimumHight;
    private List imageUrlList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private HashMap<Integer, FolderViewPagerItemView> mHashMap;
    private int mChildCount = 0;

    public FolderAppDetailImageAdapter(Context mContext, List mImageUrlList) {
        // Width is half the window width less 30, and height is 1.66 times that. For a 1080-pixel
        // window this gives 510 and (int) 846.6 = 846.
        desiredMinimumWidth = ApkUtil.getWindowWidth(mContext) / 2 - 30;
        desiredMinimumHight = (int) (desiredMinimumWidth * 1.66);
        this.mContext = mContext;
        this.imageUrlList = mImageUrlList;
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.folder_app_detail_default_screen_cut).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).displayer(new FadeInBitmapDisplayer(500)).build();
        mHashMap = new HashMap<Integer, FolderViewPagerItemView>();
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public float getPageWidth(int position) {
        // Each page takes 49% of the pager width, so two fit side by side.
        return 0.49f;
    }

    @Override
    public Object instantiateItem(View view, final int position) {
        FolderViewPagerItemView itemView = new FolderViewPagerItemView(mContext);
        try{
               // Each entry is passed through toString, so the list may hold any object whose
               // string form is the URL. If displayImage throws, for example because ImageLoader
               // was never initialised, the page is still added, without an image.
               mImageLoader.displayImage(imageUrlList.get(position).toString(), itemView.mAlbumImageView, options);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Keyed by position, so re-creating a page replaces its earlier entry.
        mHashMap.put(position, itemView);
        ((ViewPager) view).addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((FolderViewPagerItemView) object).recycle();
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();   
        super.notifyDataSetChanged();   
    }
    
    // forces the pager to rebuild every page after a data change
    @Override 
    public int getItemPosition(Object object) {   
        // notifyDataSetChanged sets this countdown to the item count, and each call returns
        // POSITION_NONE until it reaches zero. With 3 images, the next 3 calls return
        // POSITION_NONE and later calls return the default.
        if ( mChildCount > 0) {   
            mChildCount --;   
            return POSITION_NONE;   
        }   
        return super.getItemPosition(object);   
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null here, and ignoring restoreState, means no pager state survives
        // re-creation.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void finishUpdate(View arg0) {
    }

}
