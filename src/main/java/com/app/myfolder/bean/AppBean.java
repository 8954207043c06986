/*
 * Carries one app record's identity, version, download, ranking and subject fields, and lets
 * Android pass it between components as a Parcelable. writeToParcel flattens the fields in a fixed
 * order, and CREATOR builds a new bean by reading them back in that same order, so the two lists
 * must always change together.
 */
package com.app.myfolder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppBean implements Parcelable {
	public String app_id;
	public String package_name;
	public String app_name;
	public String app_adWord;
	public String versionName;
	public String oldversionName;
	public String iconUrl;
	public String fileUrl;
	public String description;
	public String updateInfo;
	public String screen_cut;
	public String developer;
	public long fileSize;
	public int versionCode;
	public int oldVersionCode;
	public int footer;
	public int app_type;
	public int type;
	public int priority;
	public int position;
	public int state;
	public float grade;
	public long downloadCount;
	public long update_time;
	public String subjectId;
	public String subjectTitle;
	public String subjectIconUrl;
	public String subjectDataUrl;
	public String positionapp;
	public String positioncode;

	/**
	 * No flags are needed because the parcel holds only strings and numbers, not file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes twelve strings, then the numeric fields, then the six subject and position strings. A
	 * parcel has no field names, so any added field must be written and read at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(app_id);
		dest.writeString(package_name);
		dest.writeString(app_name);
		dest.writeString(app_adWord);
		dest.writeString(versionName);
		dest.writeString(oldversionName);
		dest.writeString(iconUrl);
		dest.writeString(fileUrl);
		dest.writeString(description);
		dest.writeString(updateInfo);
		dest.writeString(screen_cut);
		dest.writeString(developer);
		dest.writeLong(fileSize);
		dest.writeInt(versionCode);
		dest.writeInt(oldVersionCode);
		dest.writeInt(footer);
		dest.writeInt(app_type);
		dest.writeInt(type);
		dest.writeInt(priority);
		dest.writeInt(position);
		dest.writeInt(state);
		dest.writeFloat(grade);
		dest.writeLong(downloadCount);
		dest.writeLong(update_time);
		dest.writeString(subjectId);
		dest.writeString(subjectTitle);
		dest.writeString(subjectIconUrl);
		dest.writeString(subjectDataUrl);
		dest.writeString(positionapp);
		dest.writeString(positioncode);
	}

	/**
	 * Rebuilds beans from parcels. Android looks up this static field by name, so it must stay
	 * public and named CREATOR.
	 */
	public static final Parcelable.Creator<AppBean> CREATOR = new Creator<AppBean>() {

		@Override
		public AppBean[] newArray(int size) {
			return new AppBean[size];
		}

		// Reads each value with the matching typed call in the exact write order. Reading a long
		// where an int was written would shift every later field.
		@Override
		public AppBean createFromParcel(Parcel in) {
			AppBean data = new AppBean();
			data.app_id = in.readString();
			data.package_name = in.readString();
			data.app_name = in.readString();
			data.app_adWord = in.readString();
			data.versionName = in.readString();
			data.oldversionName = in.readString();
			data.iconUrl = in.readString();
			data.fileUrl = in.readString();
			data.description = in.readString();
			data.updateInfo = in.readString();
			data.screen_cut = in.readString();
			data.developer = in.readString();
			data.fileSize = in.readLong();
			data.versionCode = in.readInt();
			data.oldVersionCode = in.readInt();
			data.footer = in.readInt();
			data.app_type = in.readInt();
			data.type = in.readInt();
			data.priority = in.readInt();
			data.position = in.readInt();
			data.state = in.readInt();
			data.grade = in.readFloat();
			data.downloadCount = in.readLong();
			data.update_time = in.readLong();
			data.subjectId = in.readString();
			data.subjectTitle = in.readString();
			data.subjectIconUrl = in.readString();
			data.subjectDataUrl = in.readString();
			data.positionapp = in.readString();
			data.positioncode = in.readString();
			return data;
		}
	};

}
