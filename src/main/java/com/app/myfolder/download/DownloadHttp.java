package com.app.myfolder.download;

import com.app.myfolder.util.HttpTools;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;

/**
 * The client that every download shares. Its pooled connections let two downloads run at once,
 * and it runs the very request it is given, so that Downloader.cancel() can abort it.
 */
public class DownloadHttp {

	private DefaultHttpClient mClient;

	public DownloadHttp() {
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		mClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HttpTools.RQ_TIMEOUT);
		mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HttpTools.SO_TIMEOUT);
	}

	public HttpRequestBase createHttpGet(String url) {
		return new HttpGet(url);
	}

	public HttpResponse executeHttpRequest(HttpRequestBase request) throws Exception {
		return mClient.execute(request);
	}
}
