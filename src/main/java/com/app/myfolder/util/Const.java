/*
 * Shared constants: the external storage root and subfolder names, request codes and timings,
 * request names for server calls, the list of server base addresses, and keys for request
 * parameters and preferences. getServerURL holds the only logic; it picks a base address by the
 * index that FolderConfig reports.
 */
package com.app.myfolder.util;

import android.os.Environment;

import com.app.myfolder.FolderConfig;

public class Const {
    /**
     * Read once when the class loads, so a later change of the storage root is not picked up.
     */
    public final static String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();

    /**
     * APP_FOLDER has a slash on both sides, while CACHE_FOLDER and APK_FOLDER have no leading
     * slash and end with one.
     */
    public static final String APP_FOLDER = "/Folders/";// 应用图片存放文件夹名

    public static final String CACHE_FOLDER = "cache/";// 缓存图片

    public static final String APK_FOLDER = "apks/";// 安装包

    public static final int ADD_DATA_FOR_RESULT = 101;

    public static final int MAX_FORUM_PIC_WIDTH = 300; // 压缩大图最大宽度

    /**
     * 一天的毫秒数
     */
    public final static long FIRST_UP_TIME = 24 * 60 * 60 * 1000;


    /**
     * 扫描卡是否存在应用相关数据
     */
    public final static String FOLDER_SCHEDULE_QUERY ="queryShortcutInfoASIF.do";

    /**
     * 刷新快捷方式推荐
     */
    public static final String FOLDER_REFRESH_SHORTCUT = "queryShortcutSingleASIF.do";
    /**
     * 缓存重新推荐和下拉订阅的字段
     */
    public static final String FOLDER_REFRESH_RECOMMEND = "refreshRecommendASIF.do";
    /**
     * 统计安装包名
     */
    public static final String FOLDER_REPORT_INSTALL = "uploadInstallAppASIF.do";

    // 模块声明  正式环境
    //---------------------------主Store---------------------------
    public static String[] domains = new String[]{
            "http://folder." + "store-one.example" + "/appStore/",
            "http://folder." + "store-two.example" + "/appStore/",
            "http://folder." + "store-three.example" + "/appStore/"
    };
    //---------------------------安装包Update---------------------------
    public static final String FOLDER_APK_UPDATE_RQ = "folderapkupdateASIF.do";
    public static final String FOLDER_DROPDOWN_LIST = "queryShortcutDropdownASIF.do";
    public static final String FOLDER_APP_UPDATE_RQ = "appUpdateASIF.do";

    public static String getServerURL() {
        // An index at or past the end falls back to the first address; with three domains, index 1
        // gives the second address and index 3 gives domains[0]. Each address ends with '/', while
        // the request names such as FOLDER_APK_UPDATE_RQ have no leading slash.
        int index = FolderConfig.getValidDomainIndex();
        return (index >= domains.length) ? domains[0] : domains[index];
    }


    // 测试开关
    public final static boolean PRINT_LOG = false;



    /**
     * Name of the SharedPreferences file used for folder settings.
     */
    public final static String SHARED_PREFS_NAME = "folder_config";

    /**
     * 检查安装包更新的广播
     */
    public static final String FOLDER_INTENT_CHECK_APK_UPDATE_ACTION = "com.check.folderapkupdate";

    public final static int MSG_DELAY_TIME = 500;


    // 应用相关信息 个体统计 数据快捷方式未推荐前调用（iconId图片地址 packageName包名）
    public static final String APP_SEARCH_SPREAD_RQ = "searchSpreadASIF.do"; // 搜索引导词推荐
    public static final String APP_SEARCH_RQ = "searchRequestASIF.do"; // 根据关键字搜索
    public static final String APP_SHORTCUT_RQ = "homeShortcutASIF.do";

    // 首页(预览页面)内容推荐
    public static final String APP_SHORTCUT_RECOMMEND_RQ = "homeShortcutRecommendedASIF.do";
    public static final float IMAGE_WH_RATE1 = 1.6f;// 图片宽高比1.6
    public static final float IMAGE_WH_RATE2 = 2f;// 图片宽高比2
    public static final float IMAGE_WH_RATE3 = 1.6f;// 图片宽高比1.6
    public static final float IMAGE_WH_RATE4 = 2f;// 图片宽高比2

    public static final String SRC_FROM = "from"; // 来源识别标志
    public static final String APP_SHORTCUT_RANDOM_RQ = "homeAppRandomASIF.do"; // 换一批
    public static final String APP_DETAIL_PIC_RQ = "appDetailScreenASIF.do"; // 图集
    public static final String STATE_ID = "state";
    public static final String MODULE_ID = "module";
    public static final String MODULE_SHORTCUT = "shortcut";
    public static final String MODULE_FOLDER = "folder";
    public static final String APP_ITEM_ID = "item"; // 应用信息请求配置
    public static final String APP_ID = "app_id"; // 应用信息请求配置
    public static final String CATEGORY_ID = "category"; // 应用模块信息请求配置

    public static final int PAGE_COUNT = 15; // 每页加载15条数据
    public static final String REAL_TIME_SEARCH_RQ = "realTimeSearchASIF.do"; // 根据关键字搜索
    // 终端数据接收地址
    public static final String APP_STATUS_REPORT_RQ = "appCountImmTwoASIF.do";// 终端启动统计
    public static final String APP_UPLOAD_DC_RQ = "appCountFileUploadASIF.do";// 文件数据统计
    public static final String KEY = String.valueOf(new char[]{'Y', 'O', 'U', 'R', '_', 'K', 'E', 'Y'});

}
