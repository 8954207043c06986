/*
 * Integer message codes grouped by thousands digit: 1001-1004, 2001-2030, 3001-3060, 4001-4003,
 * 5001-5005, 6001, 7001 and 8001-8011. Each value shown is distinct, so they can share one switch.
 * The declarations are not in numeric order, so check the whole list before adding a value.
 */
package com.app.myfolder.util;

public class MessageID {

	public final static int MSG_OK = 1001;

	public final static int MSG_FAIL = 1002;

	public final static int MSG_SEND_SUCCESS = 1003;

	public final static int MSG_SEND_FAIL = 1004;

	public final static int MSG_NOTIFY_DATA_CHANGED = 2001;

	public final static int MSG_EXIT_TIMEOUT = 2002;

	public final static int MSG_LIST_ITEM_CLICK = 2003;

	public final static int MSG_APP_DOWNLOAD_FINISH = 2004;

	public final static int MSG_APP_DOWNLOAD_NEW_TASK = 2005;

	public final static int MSG_APP_DOWNLOAD_FAIL = 2006;

	public final static int MSG_NETWORK_WIFI_SWITCH = 2014;

	public final static int MSG_SCREEN_SWITCH = 2015;

	/**
	 * 2010 to 2012 are declared after 2014 and 2015, and 2016 appears only at the very end of the
	 * class.
	 */
	public final static int MSG_SEARCH_APP = 2010;

	public final static int MSG_SEARCH_APP_RESULT = 2011;

	public final static int MSG_UPDATE_DOWNLOAD_TIP = 2012;
  //快捷箱更新关键字
	public final static int MSG_UPDATE_KEYWORD = 2017;
	public final static int MSG_DETAILIMG_LOAD_SUCCESS = 2030;

	public final static int MSG_DATA_LOAD_FROMSTROE = 3020;

	public final static int MSG_INIT_DATA = 3001;

	public final static int MSG_INIT_FINISH = 3003;

	public final static int MSG_INIT_FAIL = 3004;

	public final static int MSG_DATA_LOADING = 3005;
	
	public final static int MSG_DATA_LOAD_SUCCESS = 3006;

	public final static int MSG_DATA_LOAD_FAIL = 3007;

	public final static int MSG_DATA_NULL = 3008;
	
	public final static int MSG_DATA_LOAD_FIRST_RECOMMENT_FROMURL = 3021;
	
	public final static int MSG_DATA_LOAD_FIRST_RECOMMENT_SUBJECT_COLUMN_FROMURL = 3033;
	
	public final static int MSG_DATA_LOAD_FIRST_APPLIST_FROMURL = 3022;

	public final static int MSG_DATA_LOAD_FIRST_APPLIST_FROMURL_NULL = 3024;

	public final static int MSG_DATA_REFRESH_LOAD_APPLIST_FROMURL = 3023;

	public final static int MSG_DATA_REFRESH_LOAD_APPDATA_COMMON_FROMURL = 3050;

	public final static int MSG_DATA_REFRESH_CHANGE_COMMON_FROMURL = 3051;

	public final static int MSG_DATA_REFRESH_APPUPDATE_COUNT = 3060;


	/**
	 * 2018 and 2019 belong to the 2xxx group though declared among the 3xxx codes.
	 */
	public final static int MSG_SEARCH_REALTIME = 2018;
	public final static int MSG_SEARCH_NORESULT = 2019;
	public final static int MSG_SEARCH_APP_FIRST_RESULT = 3030;
	
	public final static int MSG_LOAD_DATA_RECOMMEND = 3031;
	
	public final static int MSG_LOAD_DATA_CONTENT = 3032;
	
	public final static int MSG_DATA_ISEND = 3041;
	
	public final static int MSG_DATA_NETWORK_ERROR = 3042;
	
	public final static int MSG_DATA_LOAD_RECOMMEND_SUCCESS = 3043;


	/**
	 * 8001 to 8011 form one unbroken run, so 8012 is the next free value in this group.
	 */
	public final static int MSG_DATA_LOAD_FIRST_SUCCESS = 8001;

	public final static int MSG_DATA_LOAD_SECOND_SUCCESS = 8002;

	public final static int MSG_DATA_LOAD_THREE_SUCCESS = 8003;
	
	public final static int MSG_DATA_REFRESH_SUCCESS = 8004;

	public final static int MSG_DATA_LOAD_LISTVIEW_SUCCESS = 8005;

	public final static int MSG_DATA_LOAD_END = 8006;

	public final static int MSG_DATA_PACKAGE_ADD_APPSTART = 8007;

	public final static int MSG_DATA_DEL_REFRESH_APPSTART = 8008;

	public final static int MSG_DATA_DEL_BACK_APPSTART = 8009;

	public final static int MSG_DATA_PACKAGE_REMOVE_APPSTART = 8010;

	public final static int MSG_DATA_REFRESH_FAIL = 8011;

	/**
	 * 6001 and 7001 are the only codes in their thousands.
	 */
	public final static int MSG_SHORTCUT_DELETE = 6001;

    //添加成功
	public final static int MSG_DATA_ADD_SUCCESS = 7001;

	/*
	 * self check for update version
	 */
	public final static int MSG_SELF_UPDATE_CHECK = 5001;

	public final static int MSG_SELF_UPDATE_NEW = 5002;

	public final static int MSG_SELF_UPDATE_NULL = 5003;
	
	public final static int MSG_SELF_AUTO_UPDATE_NULL = 5004;

	/**
	 * 4001 to 4003 are consecutive, and 5005 below continues the 5xxx group declared earlier.
	 */
	public final static int MSG_NO_NETWORK = 4001;

	public final static int MSG_NETWORK_DISCONNECTED = 4002;

	public final static int MSG_NETWORK_CONNECTED = 4003;
	
	public final static int MSG_SELF_UPDATE_IN_TIME = 5005;
	
	public final static int MSG_SEARCH_APP_URI = 2016;
}
