/*
 * Click handler for an app's download button: it drops taps that come too soon after the last one,
 * logs analytics when the item is in STATE_IDLE and the network is connected, then hands the
 * AppBean to DownloadTaskManager. The String constructors parse the position code into the bean's
 * position, and that code is sent with the events. src_from selects which of two events is logged.
 */
package com.app.myfolder.download;

import android.view.View;

import com.app.myfolder.FolderConfig;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.util.DownloadStatus;
import com.dataeye.channel.DCEvent;

import java.util.HashMap;

public class DownloadBtnClickListener implements View.OnClickListener {
	AppBean mItem;
	String pos = "0";
	int src_from;
	int mType;
	private long lastClickTime;

	public DownloadBtnClickListener(AppBean appItem) {
		this.mItem = appItem;
	}
	
	public DownloadBtnClickListener(AppBean appItem, int from_type) {
		this.mItem = appItem;
		this.src_from = from_type;
	}
	public DownloadBtnClickListener(AppBean appItem, int from_type, int type) {
		this.mItem = appItem;
		this.src_from = from_type;
		this.mType = type;
	}
	
	/**
	 * code must parse as an integer, since Integer.valueOf throws NumberFormatException otherwise;
	 * the shared bean's position is overwritten as a side effect.
	 */
	public DownloadBtnClickListener(AppBean appItem, String code) {
		this.mItem = appItem;
		pos = code;
		appItem.position = Integer.valueOf(code);
	}
	
	public DownloadBtnClickListener(AppBean appItem, String code,int type) {
		this.mItem = appItem;
		pos = code;
		appItem.position = Integer.valueOf(code);
		mType = type;
	}

	@Override
	public void onClick(View v) {
		// ignore repeated clicks within 800 ms
		if (Math.abs(System.currentTimeMillis() - lastClickTime) < 800) {
			return;
		}
		
		lastClickTime = System.currentTimeMillis();
		
		// Analytics are recorded only for items in STATE_IDLE and only while connected.
		if (mItem.state == DownloadStatus.STATE_IDLE) {
			int act = ActionEvent.EVENT_CLICK_APP_DOWNLOAD;
			// A click from the detail screen reports the details button; any other source reports
			// the download button.
			if (src_from == ActionEvent.FROM_SRC_DETAIL){
				act = ActionEvent.EVENT_CLICK_DETAIL_DOWNLOAD;
			}
			
			
			if (NetworkStatus.getInstance(FolderConfig.getApplicationContext())
					.isConnected()) {
				ActionEvent.onClickEvent(act, ActionEvent.creatHashMap(
						mItem.positioncode,
						mItem.positionapp, mItem.app_id, "2", pos));
				// The same click is also sent to DCEvent; the last key depends on which button act
				// names, with the item's position as its value.
				HashMap map = new HashMap();
				map.put("应用下载区域", mItem.positioncode);
				map.put("应用名", mItem.app_name + "_" + mItem.positionapp);
				if (act == ActionEvent.EVENT_CLICK_APP_DOWNLOAD){
					map.put("点击下载按钮", mItem.position);
				}else if( act == ActionEvent.EVENT_CLICK_DETAIL_DOWNLOAD){
					map.put("点击应用详情按钮", mItem.position);
				}
				DCEvent.onEvent("应用下载", map);
			}
		}
		// The manager is called on every tap that passes the time check, whatever the state, so
		// skipping analytics above never blocks the download action.
		DownloadTaskManager.getInstance().onDownloadBtnClick(mItem);
	}

	public static void setFolderDownloadListener(FolderSearchDownloadListener listener) {

	}
}
