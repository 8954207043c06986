/*
 * Records user-action events as rows in the "dc_app" table and reads them back as JSON. Init must
 * run before onClickEvent or getEventAllData, because the private constructor fills the static
 * Gson and date-format fields those methods use. Each onClickEvent call stamps an event code with
 * the current time, adds a payload, and hands the bean to insertData. The payload is either a map
 * serialized by Gson or a raw string. creatHashMap builds the payload maps, and getAllData,
 * clearAllData and deleteDataByLimit read or prune the same table.
 */
package com.app.myfolder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.app.myfolder.bean.AppActionBean;
import com.app.myfolder.util.Trace;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionEvent {
	/**
	 * Event codes are grouped by hundreds by area: 1xx main screen, 2xx ad and app clicks, 3xx
	 * float, 4xx shortcut, 5xx ad, 6xx slide menu, 8xx download and install, and 999 for self
	 * update.
	 */
	public static final int EVENT_APP_OPEN = 100;
	public static final int EVENT_MAIN_UPDATE = 101;
	public static final int EVENT_MAIN_SEARCH = 102;
	public static final int EVENT_CLICK_AD_BANNER = 200;
	public static final int EVENT_CLICK_AD_COLUMN = 201;
	public static final int EVENT_CLICK_APP_DOWNLOAD = 202;
	public static final int EVENT_CLICK_DETAIL_DOWNLOAD = 203;
	public static final int EVENT_CLICK_APP_DETAIL = 204;
	
	public static final int EVENT_CLICK_FLOAT_OPEN = 300;
	public static final int EVENT_CLICK_FLOAT_REFRESH = 301;
	public static final int EVENT_CLICK_FLOAT_GAME = 302;
	public static final int EVENT_CLICK_FLOAT_SOFT = 303;
	public static final int EVENT_CLICK_FLOAT_CLOSE = 304;
	public static final int EVENT_CLICK_FLOAT_SEARCH = 305;
	
	public static final int EVENT_AD_OPEN = 501;
	public static final int EVENT_AD_CLICK = 502;	
	public static final int EVENT_CLICK_SHORTCUT_OPEN = 400;
	public static final int EVENT_CLICK_SHORTCUT_ADD = 401;
	public static final int EVENT_CLICK_SHORTCUT_CHANGE = 402;
	public static final int EVENT_CLICK_SHORTCUT_MORE = 403;
	public static final int EVENT_CLICK_SHORTCUT_DOWNLOAD = 405;
	
	public static final int EVENT_APP_DOWNLOAD_FINISH = 801;
	public static final int EVENT_APP_INSTALL_FINISH = 802;
	
	public static final int EVENT_CLICK_SLIDMENU_POS = 601;	
	public static final int EVENT_APP_SELF_UPDATE = 999;
 
	public static final String value_event = "event";
	public static final String value_time = "time";
	public static final String value_result = "value";
	
	public static final int FROM_SRC_DETAIL = 1;
	public static final int FROM_SRC_APPLIST = 2;
	
	/**
	 * value_module, value_category, value_id, value_state and value_position are the keys that
	 * creatHashMap writes into payload maps.
	 */
	public static final String value_module = "module";
	public static final String value_category = "category";
	public static final String value_id = "id";
	public static final String value_state = "state";
	public static final String value_apn = "apn";	
	public static final String value_action = "action";	
	public static final String value_position = "appposition";	
	
	private static Gson gson = null; 

	private static ActionEvent self;
	
	/**
	 * Only the first call constructs the instance, so later calls leave the shared Gson and
	 * formatter in place.
	 */
	public static void Init(){
		if(self == null){
			self = new ActionEvent();
		}
	}
	
	private ActionEvent() {
		ActionEvent.gson = new Gson();
		// The formatter uses the device's default locale and time zone, and the resulting text is
		// what goes into the time column.
		ActionEvent.sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式	
	}	
	
	private static SimpleDateFormat sdf;
	
	/**
	 * The map is stored as Gson JSON, so a map holding only module=a is stored as {"module":"a"}.
	 * A null map is stored as the text "null". Returns the value that SqliteDataBase.insertData
	 * returns.
	 */
	public static long onClickEvent(int event ,Map hashMap){
		AppActionBean bean = new AppActionBean();
		bean.event = event;
		bean.time = sdf.format(new Date());
		bean.value = gson.toJson(hashMap);
		return insertData(bean);
	}
	/**
	 * Unlike the Map overload, the value string is stored as given, with no JSON encoding.
	 */
	public static long onClickEvent(int event_id ,String value){
		AppActionBean bean = new AppActionBean();
		bean.event = event_id;
		bean.time = sdf.format(new Date());
		bean.value = value;
		return insertData(bean);
	}
	/**
	 * Serializes every stored row as a JSON array, so an empty table gives "[]".
	 */
	public static String getEventAllData(){
		List<AppActionBean> list = getAllData();
		return gson.toJson(list);
	}
	
	/**
	 * module, category and id are always put, even when null. state is added only when it is
	 * non-empty, so creatHashMap("m","c","7","") yields just the three keys.
	 */
	public static Map creatHashMap(String module,String category,String id,String state){
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put(ActionEvent.value_module, module);
		hashMap.put(ActionEvent.value_category, category);
		hashMap.put(ActionEvent.value_id, id);
		if(!TextUtils.isEmpty(state)){
			hashMap.put(ActionEvent.value_state, state);
		}

		return hashMap;
	}
	/**
	 * Same as the four-argument form, except that a non-empty position is also stored under the
	 * "appposition" key.
	 */
	public static Map creatHashMap(String module,String category,String id,String state,String position){
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put(ActionEvent.value_module, module);
		hashMap.put(ActionEvent.value_category, category);
		hashMap.put(ActionEvent.value_id, id);

		if(!TextUtils.isEmpty(state)){
			hashMap.put(ActionEvent.value_state, state);
		}
		if(!TextUtils.isEmpty(position)){
			hashMap.put(ActionEvent.value_position, position);
		}
		return hashMap;
	}
	class EventValue{
		String module;
		String category;
		String id;
		String apn;
		int state;
	}
	
	
	public static List<AppActionBean> getAllData(){
		List<AppActionBean> actionList = new ArrayList<AppActionBean>();
		
		// Reads every row with no filter or ordering.
		Cursor cursor = SqliteDataBase.query("dc_app", null, null, null, null);
		try {
			if(cursor == null){
				return actionList;
			}
			// Column indexes are looked up once by name before the loop instead of once per row.
			int event_Id = cursor.getColumnIndex("event_id");
			int timeId = cursor.getColumnIndex("time");
			int valueId = cursor.getColumnIndex("value");
			while(cursor.moveToNext()){
				AppActionBean aaBean = new AppActionBean();
				aaBean.event = cursor.getInt(event_Id);
				aaBean.time = cursor.getString(timeId);
				aaBean.value = cursor.getString(valueId);
				actionList.add(aaBean);
			}
		} catch (Exception e) {
			Trace.wtf(e.getCause());
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return actionList;
	}
	
	/**
	 * Maps bean.event to the event_id column, which is the column getAllData reads back.
	 */
	public static long insertData(AppActionBean bean) {
		ContentValues values = new ContentValues();
		values.put("event_id", bean.event);
		values.put("time", bean.time);
		values.put("value", bean.value);
		return SqliteDataBase.insertData("dc_app", values);
	}
	
	public static void clearAllData(){
		// A null where clause removes every row.
		SqliteDataBase.delete("dc_app", null, null);
	}
	public static void deleteDataByLimit(long lastId){
		// Deletes rows whose id is at most lastId. For example, lastId 50 gives "id < 51", which
		// removes ids up to and including 50.
		SqliteDataBase.deleteByLimit("delete from dc_app where id < " + (lastId+1));
	}
	
}
