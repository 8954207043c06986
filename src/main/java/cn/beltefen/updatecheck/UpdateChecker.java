/*
 * Asks a server whether a newer app build exists, then downloads and can install the reported
 * package. checkUpdate posts form parameters on a worker thread through one shared HTTP client,
 * parses the reply and stores it in mVersionInfo. download and downloadAndInstall read that field
 * and do nothing while it is null, so they must follow a check that found a new version. Callbacks
 * for both the check and the download run on worker threads.
 */
package cn.beltefen.updatecheck;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	private static final String TAG = "UpdateChecker";
	private static final int SO_TIMEOUT = 20000;
	private static final int RQ_TIMEOUT = 10000;

	/**
	 * Set by checkUpdate's worker thread when a new version is parsed and cleared on failure; a
	 * "no update" reply leaves any earlier value in place.
	 */
	private VersionInfo mVersionInfo;

	/**
	 * Holds the reply's values as strings; a key missing from the reply leaves its field null.
	 */
	public static class VersionInfo {
		public String versionCode;
		public String content;
		public String apkUrl;
	}

	private HttpClient mHttpClient;
	private Context mContext;

	/*
	 * ===========================================
	 * Life cycle
	 * ===========================================
	 */
	public UpdateChecker(Context context) {
		// One client with a thread-safe connection manager is shared, because checkUpdate uses it
		// from a new thread on every call. Connect and read timeouts are both 20 seconds.
		mContext = context;
		// For client params
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setConnectionTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Create and initialize scheme registry
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);
		mHttpClient = new DefaultHttpClient(connMgr, params);
	}

	/**
	 * Stops the connection manager behind every request this instance makes.
	 */
	private void shutdownHttpClient() {
		if (mHttpClient.getConnectionManager() != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the body decoded as UTF-8 whatever the status code, or null if the request or the
	 * read throws.
	 */
	private String doGet(String url) {
		HttpGet get = new HttpGet(url);
		String s = null;
		try {
			HttpResponse response = mHttpClient.execute(get);
			s = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Returns the body only for a 200 reply. Any other status and every caught exception give the
	 * empty string, which checkUpdate treats as a failed check. A null paramsList sends the POST
	 * without a body.
	 */
	private String doPost(String url, List<NameValuePair> paramsList) {
		String ret = "";
		HttpResponse httpResp = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpEntity entity;
			if (null != paramsList) {
				entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
				httpPost.setEntity(entity);
			}
			try {
				httpResp = mHttpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ret = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}

			} catch (ConnectTimeoutException e) {
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (ParseException e) {
		} catch (Exception e) {
		}
		return ret;
	}

	/*
	 * ===========================================
	 * Public
	 * ===========================================
	 */
	public void checkUpdate(final String url, final List<NameValuePair> params, final ICheckVersionCallback iCheckVersionCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = doPost(url, params);
				Log.d(TAG, "checkUpdate-" + jsonStr);
				// An empty body, from a non-200 status or a failed request, is a failed check.
				if (!TextUtils.isEmpty(jsonStr)) {
					// A reply starting with "0" means no new version. Anything else must be a JSON
					// object whose "data" string holds a JSON array, and only the first element of
					// that array is read.
					if (jsonStr.startsWith("0")) {
						iCheckVersionCallback.onCheckSuccess(false, null);
					} else {
						Log.d(TAG, "new version found!");
						// A reply of another shape, or an empty array, throws JSONException and
						// ends in onCheckFail.
						try {
							JSONObject jobj = new JSONObject(jsonStr);
							String jsons = jobj.getString("data");
							JSONArray jsonArr = new JSONArray(jsons);
							JSONObject njobj = jsonArr.getJSONObject(0);
							mVersionInfo = new VersionInfo();

							if (njobj.has("versionCode"))
								mVersionInfo.versionCode = njobj
										.getString("versionCode");
							if (njobj.has("content"))
								mVersionInfo.content = njobj.getString("content");
							if (njobj.has("apkUrl"))
								mVersionInfo.apkUrl = njobj.getString("apkUrl");
							iCheckVersionCallback.onCheckSuccess(true, mVersionInfo);
						} catch (JSONException e) {
							e.printStackTrace();
							mVersionInfo = null;
							iCheckVersionCallback.onCheckFail();
						}
					}
				} else {
					mVersionInfo = null;
					iCheckVersionCallback.onCheckFail();
				}
			}
		}).start();
	}

	/**
	 * Saves the package as update_<versionCode>.apk (versionCode "12" gives update_12.apk) in
	 * folder, or in the app cache directory when folder is null. Because append is true, an
	 * interrupted download is resumed.
	 */
	public void download(String folder, OnDownloadListener onDownloadListener) {
		if (null != mVersionInfo) {
			try {
				DownloadUtil.downloadFile(
						mContext,
						mVersionInfo.apkUrl,
						folder == null ? mContext.getCacheDir() : new File(folder),
						"update_" + mVersionInfo.versionCode + ".apk", true,
						onDownloadListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps the caller's listener so that a usable file opens the package installer before the
	 * caller's onDownloadFinished runs.
	 */
	public void downloadAndInstall(String folder, final OnDownloadListener onDownloadListener) {
		if (null != mVersionInfo) {
			try {
				DownloadUtil.downloadFile(
						mContext,
						mVersionInfo.apkUrl,
						folder == null ? mContext.getCacheDir() : new File(folder),
						"update_" + mVersionInfo.versionCode + ".apk", true,
						new OnDownloadListener() {

							@Override
							public void onDownloadProgress(int totalSize, int currentSize) {
								if (null != onDownloadListener) {
									onDownloadListener.onDownloadProgress(totalSize, currentSize);
								}
							}

							@Override
							public void onDownloadFinished(int state, File filePath) {
								// state >= 0 covers SUCCESS and ALREADY_DOWNLOADED, so an already
								// saved package is installed too, while FAIL (-1) skips
								// installation.
								if (state >= 0) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(
											Uri.parse("file://"
													+ filePath
															.getAbsolutePath()),
											"application/vnd.android.package-archive");
									// Lets the activity start even when mContext is not an
									// Activity, such as the application context.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								}
								if (null != onDownloadListener) {
									onDownloadListener.onDownloadFinished(state, filePath);
								}
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
