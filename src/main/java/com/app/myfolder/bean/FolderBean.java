/*
 * Groups the data holders for folder screens as static nested classes: an update entry with
 * display flags, a timed task with its item list, two paged app lists and a three-part category
 * layout.
 */
package com.app.myfolder.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class FolderBean {

	public static class FAppUpdateBean extends AppBean {
		public Drawable appIcon;
		public boolean isExpand;
		public boolean isFormat;
		public boolean isMultiLines;
	}

	public static class FTaskBean {
		public long activeTime; // 开启时间
		public long period; // 期限时间
		public String storeClass;
		public int openAppstore;
		public AppBean spreadAppBean;
		public ArrayList<FTaskItemBean> data;
	}

	public static class FTaskItemBean {
		public int display;
		public String showType;
		public int shortcutId;
		public String recommendType;
		public String local;
		public String category;
		public String countId;
		public String title;
		public String iconUrl;
		public ArrayList<String> icons;
	}

	/**
	 * Has the same shape as FAppListBean: a list of app records plus an int index.
	 */
	public static class FListRefreshBean {
		public ArrayList<AppBean> data;
		public int index;
	}

	public static class FAppListBean {
		public ArrayList<AppBean> data;
		public int index;
	}

	public static class FCategoryBean {
		public long activeTime; // 开启时间
		public long period; // 期限时间
		public int showAppStore;
		/**
		 * dataFirst and dataThird hold lists, while dataSecond holds a single app record.
		 */
		public ArrayList<AppBean> dataFirst;
		public AppBean dataSecond;
		public ArrayList<AppBean> dataThird;
	}
}
