package com.app.myfolder.check;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.pickbox.R;
import com.app.myfolder.activity.FoldersBoxActivity;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.db.FolderAppDB;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.DataCacher;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.Trace;
import com.app.myfolder.util.UtilTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the store which desktop folders to make, keeps them and the store settings, and makes the
 * desktop shortcut of each displayed folder that has none yet.
 */
public class FolderTask {

	private Context mContext;

	public FolderTask(Context context) {
		mContext = context;
	}

	public void check() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("localpkg", ApkUtil.getPackageNameInfo(ApkUtil.getNeedUpdateApp(mContext)));
		String result = HttpTools.doPost(mContext, Const.getServerURL() + Const.FOLDER_SCHEDULE_QUERY, params);
		if (TextUtils.isEmpty(result)) {
			return;
		}
		FolderBean.FTaskBean task = DataCacher.instail(mContext).jsonToTaskBean(result);
		if (task == null) {
			return;
		}
		FolderAppDB.updateFolderTasks(task.data);
		SharedPreferences config_pref = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		config_pref.edit().putInt("openAppstore", task.openAppstore).putString("recommend_packagenames", task.storeClass).commit();
		if (task.spreadAppBean != null) {
			// The box's store icon offers the app whose developer is "spread".
			task.spreadAppBean.developer = "spread";
			FolderAppDB.updateApp(task.spreadAppBean);
		}
		for (FolderBean.FTaskItemBean item : task.data) {
			if (item.display == 1 && !ApkUtil.hasShortCut(mContext, item.title)) {
				Intent intent = new Intent(mContext, FoldersBoxActivity.class);
				intent.putExtra("module", item.countId);
				UtilTool.createDesktopShortCut(mContext, item.title, getIcon(item.iconUrl), intent);
			}
		}
	}

	/**
	 * The folder's icon from the store, or the app's own when it can't be had.
	 */
	private Bitmap getIcon(String iconUrl) {
		Bitmap icon = null;
		try {
			if (!TextUtils.isEmpty(iconUrl)) {
				icon = ImageLoader.getInstance().loadImageSync(iconUrl);
			}
		} catch (Exception e) {
			Trace.wtf(e);
		}
		return icon != null ? icon : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.folder_launcher);
	}
}
