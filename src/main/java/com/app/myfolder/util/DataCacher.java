/*
 * Turns JSON response strings into lists and holder objects of app beans and folder task beans.
 * Each public parser reads a top-level JSON object and takes its "data", "dataFirst",
 * "dataSecond", "dataThird" or "spread" value. It runs each element through initAppBean or
 * initFTaskBean and keeps only the elements for which that helper returns true. The helpers copy
 * each recognised key into the bean when present and leave absent fields untouched. One shared
 * instance is held statically and handed out by instail; no state is kept between calls, so the
 * parsers can be called in any order. The list parsers return whatever was gathered before a
 * failure, while the category and task parsers return null on any failure.
 */
package com.app.myfolder.util;

import android.content.Context;

import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.FolderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCacher<T> {
	/**
	 * Created when the class loads; its raw type means callers of instail get an unparameterised
	 * DataCacher.
	 */
	private static DataCacher datacacher=new DataCacher();
	
	/**
	 * The context is not used; every call returns the same static instance.
	 */
	public static DataCacher instail(Context context) {
		return datacacher;
	}
	
	/**
	 * Expects a body such as {"data":[{...},{...}]}; getString returns the array's text, which is
	 * parsed again as a JSONArray. A missing "data" key or malformed text is printed and yields an
	 * empty or partial list, never null.
	 */
	public 	List<AppBean> getCategoryListBean(String jsonStr) {
		List<AppBean> list=new ArrayList<AppBean>();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			String jsonData = jobj.getString("data");
			JSONArray array = new JSONArray(jsonData);
			int len = array.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jobject = array.getJSONObject(i);
				AppBean data = new AppBean();
				if (initAppBean(jobject, data)) {
					list.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * Reads "data" as an array of plain values and returns each as a string, e.g.
	 * {"data":["a.png","b.png"]} gives two entries; on failure the entries read so far are
	 * returned.
	 */
	public List<String> getDetailImageList(String jsonStr) {
		List<String> list=new ArrayList<String>();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			String jsonData = jobj.getString("data");
			JSONArray array = new JSONArray(jsonData);
			int len = array.length();
			for (int i = 0; i < len; ++i) {
				String imageUrl = array.getString(i);
				list.add(imageUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds each element with cls.newInstance, so T needs an accessible no-argument constructor
	 * and must be AppBean or a subclass for the cast; any failure, including a failed cast, is
	 * swallowed without logging and the elements parsed so far are returned.
	 */
	public List<T> jsonToAppBean(String jsonStr, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			String jsonData = jobj.getString("data");
			JSONArray array = new JSONArray(jsonData);
			int len = array.length();

			for (int i = 0; i < len; ++i) {
				JSONObject jobject = array.getJSONObject(i);
				T app = cls.newInstance();
				if (initAppBean(jobject, (AppBean) app)) {
					list.add(app);
				}
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * An "index" key sets item.index, otherwise index keeps its default; if "data" is missing,
	 * getString throws before item.data is assigned and the item is still returned rather than
	 * null.
	 */
	public FolderBean.FListRefreshBean josnToListRefreshBean(String jsonStr) {
		FolderBean.FListRefreshBean item=new FolderBean.FListRefreshBean();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			if (jobj.has("index")) {
				item.index=jobj.getInt("index");
			}

			String jsonData = jobj.getString("data");
			JSONArray array = new JSONArray(jsonData);
			int len = array.length();
			item.data=new ArrayList<AppBean>();
			for (int i = 0; i < len; ++i) {
				JSONObject jobject = array.getJSONObject(i);
				AppBean data = new AppBean();
				if (initAppBean(jobject, data)) {
					item.data.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Same parsing as getCategoryListBean; this overload is chosen by passing only the string, the
	 * generic one by also passing a class.
	 */
	public	List<AppBean> jsonToAppBean(final String jsonStr) {
		List<AppBean> list=new ArrayList<AppBean>();
		
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					String jsonData = jobj.getString("data");
		
					JSONArray array = new JSONArray(jsonData);
					int len = array.length();
		
					for (int i = 0; i < len; ++i) {
						JSONObject jobject = array.getJSONObject(i);
						AppBean data = new AppBean();
		
						if (initAppBean(jobject, data)) {
							list.add(data);
						}
					}
		
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			
		return list;
	}
		

	
	/**
	 * The sections are independent: "dataFirst" and "dataThird" are arrays of app beans,
	 * "dataSecond" a single object, and an absent section leaves its field unassigned. Any parse
	 * error, even in one section, discards everything and returns null, so callers must check for
	 * null.
	 */
	public FolderBean.FCategoryBean jsonToCategoryBean(final String jsonStr) {
		FolderBean.FCategoryBean category=new FolderBean.FCategoryBean();
		try {
			JSONObject jobj = new JSONObject(jsonStr);

			if (jobj.has("activeTime")) {
				category.activeTime=jobj.getLong("activeTime");
			}
			if(jobj.has("period")){
				category.period=jobj.getLong("period");
			}

			if (jobj.has("show")) {
				category.showAppStore=jobj.getInt("show");
			}

			String jsonData;
			if (jobj.has("dataFirst")) {
				jsonData=jobj.getString("dataFirst");
				JSONArray array = new JSONArray(jsonData);
				category.dataFirst=new ArrayList<AppBean>();
				int len = array.length();
				for (int i = 0; i < len; ++i) {
					JSONObject jobject = array.getJSONObject(i);
					AppBean data = new AppBean();

					if (initAppBean(jobject, data)) {
						category.dataFirst.add(data);
					}
				}
			}

			if (jobj.has("dataSecond")) {
				category.dataSecond=new AppBean();
				// The boolean result is ignored here, so dataSecond stays set even when
				// initAppBean stopped part way through.
				initAppBean(jobj.getJSONObject("dataSecond"),category.dataSecond);
			}

			if (jobj.has("dataThird")) {
				jsonData=jobj.getString("dataThird");
				JSONArray array = new JSONArray(jsonData);
				category.dataThird=new ArrayList<AppBean>();
				int len = array.length();
				for (int i = 0; i < len; ++i) {
					JSONObject jobject = array.getJSONObject(i);
					AppBean data = new AppBean();

					if (initAppBean(jobject, data)) {
						category.dataThird.add(data);
					}
				}
			}

		} catch (Exception e) {
			category=null;
		}
		
		return category;
	}


	/**
	 * Unlike the category parser, "data" is required: without it getString throws and the whole
	 * task comes back null.
	 */
	public FolderBean.FTaskBean jsonToTaskBean(final String jsonStr) {
		FolderBean.FTaskBean task=new FolderBean.FTaskBean();
		try {
			JSONObject jobj = new JSONObject(jsonStr);

			if (jobj.has("activeTime")) {
				task.activeTime=jobj.getLong("activeTime");
			}
			if (jobj.has("period")) {
				task.period=jobj.getLong("period");
			}

			if (jobj.has("openAppstore")) {
				task.openAppstore=jobj.getInt("openAppstore");
			}
			if (jobj.has("storeClass")) {
				task.storeClass=jobj.getString("storeClass");
			}
			if (jobj.has("spread")) {
				// "spread" is read as a string and parsed again, so it may be a nested object or a
				// JSON string holding one; spreadAppBean is assigned only if initAppBean succeeds.
				JSONObject jsonSpreadData =new JSONObject(jobj.getString("spread"));
				AppBean appBean=new AppBean();
				if(initAppBean(jsonSpreadData,appBean)){
					task.spreadAppBean=appBean;
				}
			}

			String jsonData = jobj.getString("data");
			
			JSONArray array = new JSONArray(jsonData);
			int len = array.length();
			task.data=new ArrayList<FolderBean.FTaskItemBean>();
			for (int i = 0; i < len; ++i) {
				JSONObject jobject = array.getJSONObject(i);
				FolderBean.FTaskItemBean item = new FolderBean.FTaskItemBean();

				if (initFTaskBean(jobject, item)) {
					task.data.add(item);
				}
			}

		} catch (Exception e) {
			task=null;
		}
		
		return task;
	}

	/**
	 * Copies optional keys into the item and returns false on a null object or any exception, so
	 * the caller drops the item even though fields set before the error remain in it.
	 */
	private boolean initFTaskBean(final JSONObject jobject, FolderBean.FTaskItemBean task) {
		boolean result = false;
		try {
			if (jobject != null) {

				if(jobject.has("iconUrl")) {
					task.iconUrl = jobject.getString("iconUrl");
				}
				if (jobject.has("countId")) {
					task.countId = jobject.getString("countId");
				}
				if (jobject.has("title")) {
					task.title = jobject.getString("title");
				}
				if(jobject.has("recommendType")){
					task.recommendType = jobject.getString("recommendType");
				}
				if (jobject.has("category")) {
					task.category = jobject.getString("category");
				}
				if (jobject.has("shortcutId")) {
					task.shortcutId = jobject.getInt("shortcutId");
				}
				if (jobject.has("display")) {
					task.display = jobject.getInt("display");
				}
				if(jobject.has("showType")){
					task.showType=jobject.getString("showType");
				}

				if (jobject.has("local")) {
					task.local=jobject.getString("local");
				}
				if(jobject.has("icons")) {
					JSONArray iconsArray = new JSONArray(jobject.getString("icons"));
					// An empty icons array leaves task.icons unassigned rather than an empty list.
					if(iconsArray != null && iconsArray.length() > 0) {
						task.icons = new ArrayList<String>();
							for (int j = 0; j < iconsArray.length(); j++) {
							// Each element is cast to String, so a numeric or object element
							// throws and makes this method return false.
							task.icons.add((String)iconsArray.get(j));
						}
					}
				}
				
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Copies recognised keys, renaming several: title to app_name, remark to description, countId
	 * to app_id, spreadUrl to subjectIconUrl, dataUrl to subjectDataUrl, category_id to subjectId.
	 * Returns true only when every read succeeded; a wrong-typed size or downloadCount throws and
	 * gives false.
	 */
	private boolean initAppBean(final JSONObject jobject, AppBean appBean) {
		boolean result = false;
		try {
			if (jobject != null) {

				if (jobject.has("type")) {
					appBean.app_type = jobject.getInt("type");
				}

				if (jobject.has("title")) {
					appBean.app_name = jobject.getString("title");
				}

				if (jobject.has("pkgName")) {
					appBean.package_name = jobject.getString("pkgName");
				}

				// Read after "pkgName", so when both spellings are present the lowercase one wins.
				if (jobject.has("pkgname")) {
					appBean.package_name = jobject.getString("pkgname");
				}

				if (jobject.has("iconUrl")) {
					appBean.iconUrl = jobject.getString("iconUrl");
				}

				if (jobject.has("fileUrl")) {
					appBean.fileUrl = jobject.getString("fileUrl");
				}

				if (jobject.has("footer")) {
					try {
						appBean.footer = jobject.getInt("footer");
					} catch (Exception e) {
						appBean.footer = 0;
					}
				}

				// A numeric pkgversion sets versionCode; text that getInt cannot convert sets
				// versionCode to 3 and versionName to that text. Later "versionName" and
				// "versionCode" keys override both.
				if (jobject.has("pkgversion")) {
					try {
						appBean.versionCode = jobject.getInt("pkgversion");
					} catch (Exception e) {
						appBean.versionCode = 3;
						appBean.versionName = jobject.getString("pkgversion");
					}
				}

				if (jobject.has("versionName")) {
					appBean.versionName = jobject.getString("versionName");
				}

				if (jobject.has("versionCode")) {
					try {
						appBean.versionCode = jobject.getInt("versionCode");
					} catch (Exception e) {
						appBean.versionCode = 3;
					}
				}

				if (jobject.has("size")) {
					appBean.fileSize = jobject.getLong("size");
				}

				if (jobject.has("remark")) {
					appBean.description = jobject.getString("remark");
				}

				if (jobject.has("updateInfo")) {
					appBean.updateInfo = jobject.getString("updateInfo");
				}

				if (jobject.has("countId")) {
					appBean.app_id = jobject.getString("countId");
				}

				if (jobject.has("downloadCount")) {
					appBean.downloadCount = jobject.getLong("downloadCount");
				}

				if (jobject.has("positioncode")) {
					appBean.positioncode = jobject.getString("positioncode");
				}

				if (jobject.has("positionapp")) {
					appBean.positionapp = jobject.getString("positionapp");
				}

				// A grade that cannot be read as a number falls back to 3, just as footer falls
				// back to 0 above.
				if (jobject.has("grade")) {
					try {
						appBean.grade = (float) jobject.getDouble("grade");
					} catch (Exception e) {
						appBean.grade = 3;
					}
				}

				if (jobject.has("adWord")) {
					appBean.app_adWord = jobject.getString("adWord");
				}

				if (jobject.has("screen_cut")) {
					appBean.screen_cut = jobject.getString("screen_cut");
				}
				if (jobject.has("spreadUrl")) {
					appBean.subjectIconUrl = jobject.getString("spreadUrl");
				}

				if (jobject.has("subjectTitle")) {
					appBean.subjectTitle = jobject.getString("subjectTitle");
				}

				if (jobject.has("dataUrl")) {
					appBean.subjectDataUrl = jobject.getString("dataUrl");
				}
				if (jobject.has("category_id")) {
					appBean.subjectId = jobject.getString("category_id");
				}

				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
