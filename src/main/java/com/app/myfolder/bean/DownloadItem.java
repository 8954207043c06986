/*
 * Extends an app record with download progress values. fillData copies all thirty AppBean fields
 * from another bean into this one and leaves the four download fields as they are.
 */
package com.app.myfolder.bean;

public class DownloadItem extends AppBean{
	public int download_type;
	public int percent;
	public String speed;
	public long downSize;
	
	/**
	 * Copies by plain assignment, so string fields end up shared with the source bean. A field
	 * later added to AppBean is not copied unless it is also listed here.
	 */
	public void fillData(AppBean bean){
		app_adWord = bean.app_adWord;
		app_id = bean.app_id;
		app_name = bean.app_name;
		app_type = bean.app_type;
		description = bean.description;
		developer = bean.developer;
		downloadCount = bean.downloadCount;
		fileSize = bean.fileSize;
		fileUrl = bean.fileUrl;
		footer = bean.footer;
		grade = bean.grade;
		iconUrl = bean.iconUrl;
		package_name = bean.package_name;
		position = bean.position;
		priority = bean.priority;
		positionapp = bean.positionapp;
		positioncode = bean.positioncode;
		state = bean.state;
		screen_cut = bean.screen_cut;
		subjectId = bean.subjectId;
		type = bean.type;
		update_time = bean.update_time;
		updateInfo = bean.updateInfo;
		versionName = bean.versionName;
		versionCode = bean.versionCode;
		oldversionName = bean.oldversionName;
		oldVersionCode = bean.oldVersionCode;
		subjectTitle = bean.subjectTitle;
		subjectIconUrl = bean.subjectIconUrl;
		subjectDataUrl = bean.subjectDataUrl;
	}
}
