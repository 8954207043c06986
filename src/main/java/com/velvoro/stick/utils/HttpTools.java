/*
 * Posts form-encoded requests to the update host and checks whether the device is online. doPost
 * builds its parameter list in initEntity, which adds the app's version, manifest metadata and
 * device fields, then appends the caller's map. It encodes the list as UTF-8 and sends it on a new
 * DefaultHttpClient with the two timeouts below. No state is kept between calls.
 * isNetworkConnected works on its own; neither method calls the other.
 */
package com.velvoro.stick.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.mid.Mid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpTools {
	/**
	 * Milliseconds: 15 s to connect, 30 s to wait for data on the socket.
	 */
	public static final int RQ_TIMEOUT = 15 * 1000;
	public static final int SO_TIMEOUT = 30 * 1000;

	/**
	 * Called once at app start. Every request makes its own client, so nothing is set up here.
	 */
	public static void init() {
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			// Any exception, including a null service, lands in the catch and reads as offline.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null, so this gives false
			// rather than throwing.
			return info != null && info.isConnected();
		} catch (Exception e) {
			Trace.wtf(e);
		}
		return false;
	}

	/**
	 * The app's own parameters, sent ahead of the caller's.
	 */
	private static List<NameValuePair> initEntity(Context context, MobileInfo info) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appv", ApkUtil.getPackageVersionName(context, context.getPackageName())));
		// The version code is concatenated with "" because each value sent must be a String.
		params.add(new BasicNameValuePair("versionCode", ApkUtil.getPackageVersionCode(context, context.getPackageName()) + ""));
		params.add(new BasicNameValuePair("imei", info.getIMEI()));
		params.add(new BasicNameValuePair("imsi", info.getIMSI()));
		params.add(new BasicNameValuePair("model", info.getMobileModel()));
		// project, channel and product come from the manifest meta-data keys UID, CID and PID, in
		// that order.
		params.add(new BasicNameValuePair("project", ApkUtil.getAppMetaData(context, "UID")));
		params.add(new BasicNameValuePair("channel", ApkUtil.getAppMetaData(context, "CID")));
		params.add(new BasicNameValuePair("product", ApkUtil.getAppMetaData(context, "PID")));
		params.add(new BasicNameValuePair("mid", Mid.getMid(context)));
		params.add(new BasicNameValuePair("language", info.getLanguage()));
		params.add(new BasicNameValuePair("packageName", context.getPackageName()));
		return params;
	}

	/**
	 * Blocking form POST. It returns the body only on HTTP 200; any other status or any exception
	 * returns null.
	 */
	public static String doPost(Context context, String url, Map<String, String> keyValue) {
		// The app's parameters come first and the caller's are appended after them. A caller key
		// that repeats one of them, such as "imei", is sent twice rather than replacing it.
		List<NameValuePair> params = initEntity(context, MobileInfo.getInstance(context));
		// A null map posts only the app's own parameters.
		if (keyValue != null) {
			for (Map.Entry<String, String> entry : keyValue.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// A fresh client is built for each call, so the timeouts set on the next two lines
			// apply only to this request.
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, RQ_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			HttpResponse httpResp = httpClient.execute(httpPost);
			// A status such as 404 or 500 falls through to the final return, so the caller sees
			// null, just as it does after a failure.
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Trace.wtf(e);
		}
		return null;
	}
}
