/*
 * Checks connectivity and sends form-encoded or multipart POST requests with Apache HttpClient,
 * returning the response body as a UTF-8 string. doPost builds the common device and app
 * parameters through initEntity, appends the caller's pairs and posts them. doDcZipUpload posts a
 * prepared multipart entity through dopost and interprets the reply. Each request creates its own
 * DefaultHttpClient with the two timeouts below and shuts its connection manager down afterwards,
 * so no connection is shared between calls. A null body means a non-200 status or a failure.
 */
package com.app.myfolder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpTools {
	/**
	 * Connection timeout in milliseconds (15000); SO_TIMEOUT below is the socket read timeout,
	 * 30000 ms.
	 */
	public static final int RQ_TIMEOUT = 15 * 1000;
	public static final int SO_TIMEOUT = 30 * 1000;


	/**
	 * Returns true at the first network that is both connected and available; a null entry ends
	 * the scan with false even if later entries would qualify. Any exception is logged and treated
	 * as no network.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		try {
			if (context != null) {
				ConnectivityManager connetManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connetManager != null) {
					NetworkInfo info[] = connetManager.getAllNetworkInfo();
					if (info != null) {
						for (int i = 0; i < info.length; ++i) {
							if (info[i] != null) {
								if (info[i].isConnected() && info[i].isAvailable()) {
									return true;
								}
								else{
									continue;
								}
							}
							else{
								return false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Trace.wtf(e);
		}
		return false;
	}
	
    /**
     * Builds the parameters sent with each doPost: version name and code of this package, device
     * values from MobileInfo, three manifest meta-data values, the mid from FileUtil, language,
     * build number and package name. context must be non-null because its package name is read at
     * once.
     */
    private static List<NameValuePair> initEntity(Context context, MobileInfo info){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("appv", ApkUtil.getPackageVersionName(context, context.getPackageName())));
    	params.add(new BasicNameValuePair("versionCode", ApkUtil.getPackageVersionCode(context, context.getPackageName())+""));
    	params.add(new BasicNameValuePair("imei", info.getIMEI()));
    	params.add(new BasicNameValuePair("imsi", info.getIMSI()));
    	params.add(new BasicNameValuePair("model", info.getMobileModel()));
    	params.add(new BasicNameValuePair("project", ApkUtil.getAppMetaData(context, "FOLDER_UID")));
    	params.add(new BasicNameValuePair("channel", ApkUtil.getAppMetaData(context, "FOLDER_CID")));
		params.add(new BasicNameValuePair("product", ApkUtil.getAppMetaData(context, "FOLDER_PID")));
		params.add(new BasicNameValuePair("mid", FileUtil.getMid(context)));
		params.add(new BasicNameValuePair("language", info.getLanguage()));
		params.add(new BasicNameValuePair("buildnumber", info.getBuildnumber()));
		params.add(new BasicNameValuePair("packageName", context.getPackageName()));
    	return params;
    }
    /**
     * Caller pairs are added after the common ones, so a key equal to a common one is sent twice
     * rather than replacing it. Returns null on any exception or non-200 status, without logging.
     */
    public static String doPost(Context context,String url, Map<String, String> keyValue){
    	String result = null;
    	HttpClient httpClient = null;
    	HttpResponse httpResp;
    	
    	MobileInfo info = MobileInfo.getInstance(context);
    	List<NameValuePair> params = HttpTools.initEntity(context, info);
    	
        if (keyValue != null) {
			for (Map.Entry<String, String> entry : keyValue.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
        } 
        
		try {
			HttpPost httpPost = new HttpPost(url);
			if (params != null) {
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(entity);
			}
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, RQ_TIMEOUT);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(),
						"UTF-8");
				}
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early return of null, so each client's connections
			// are released.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return result;
    }
    
    /**
     * Same request flow as doPost but with a caller-built entity and no common parameters; non-200
     * codes are logged through Trace.d and failures log the exception's cause.
     */
    private static String dopost(HttpEntity entity,String serverURL){
    	HttpClient httpClient = null;
    	HttpResponse httpResp;
    	String result = null;
		try {
			HttpPost httpPost = new HttpPost(serverURL);
			if (entity != null) {
				httpPost.setEntity(entity);
			}
			
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, RQ_TIMEOUT);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(),
						"UTF-8");
			}else{
				Trace.d("dopost error code:" + httpResp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Trace.wtf(e.getCause());
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
    	return result;
    }

    /**
     * True only when the body starts with "1": "1" or "10" give true, while "0" or an empty or
     * null body give false.
     */
    public static boolean doDcZipUpload(Context context,String serverURL, MultipartEntity entity){
			String messgae = HttpTools.dopost(entity, serverURL);
			if (!TextUtils.isEmpty(messgae)) {
				return messgae.startsWith("1");
					}
			return false;
		
    }
}
