/*
 * Describes one app entry in a folder: its id, package, category, sort position, state, new-item
 * flag, name and a state-list drawable. Getters and setters wrap the public fields, and the
 * Parcelable methods let the entry cross component boundaries. Only the seven plain fields travel
 * through the parcel, while the drawable stays in memory with the original object.
 */
package com.app.myfolder.bean;

import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;

public class FolderAppStartBean implements Parcelable {
	public int id;
	public String package_name;
	public String category_id;
	public int order_index;
	public int state;
	public int new_flag;
	public String app_name;
	/**
	 * This field is not written to the parcel, so a bean built by CREATOR has it null until
	 * setDrawable is called.
	 */
	public StateListDrawable drawable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String packageName) {
		this.package_name = packageName;
	}

	public int getOrder_index() {
		return order_index;
	}

	public void setOrder_index(int orderIndex) {
		this.order_index = orderIndex;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getNew_flag() {
		return new_flag;
	}

	public void setNew_flag(int newFlag) {
		this.new_flag = newFlag;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String appName) {
		this.app_name = appName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is id, package, category, order index, state, new flag, name, and
	 * createFromParcel must read in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(id);
		dest.writeString(package_name);
		dest.writeString(category_id);
		dest.writeInt(order_index);
		dest.writeInt(state);
		dest.writeInt(new_flag);
		dest.writeString(app_name);
	}

	public static final Parcelable.Creator<FolderAppStartBean> CREATOR = new Creator<FolderAppStartBean>() {

		@Override
		public FolderAppStartBean[] newArray(int size) {
			return new FolderAppStartBean[size];
		}

		@Override
		public FolderAppStartBean createFromParcel(Parcel in) {
			// Fields are set directly rather than through the setters, and the result is a new
			// bean separate from the one that was written.
			FolderAppStartBean originBean = new FolderAppStartBean();
			originBean.id = in.readInt();
			originBean.package_name = in.readString();
			originBean.category_id = in.readString();
			originBean.order_index = in.readInt();
			originBean.state = in.readInt();
			originBean.new_flag = in.readInt();
			originBean.app_name = in.readString();
			return originBean;
		}
	};

	public StateListDrawable getDrawable() {
		return drawable;
	}

	public void setDrawable(StateListDrawable drawable) {
		this.drawable = drawable;
	}

}
