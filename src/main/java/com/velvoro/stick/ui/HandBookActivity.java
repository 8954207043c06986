/*
 * Shows the bundled help page in a WebView, picking the Chinese asset when the default locale's
 * language is "zh" and the English one otherwise. The back area finishes the screen. The analytics
 * event and page load are posted to run after onCreate returns.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCEvent;
import com.velvoro.stick.R;

import java.util.Locale;

public class HandBookActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mBack;
	private WebView mWebView;
	
	private final String URL_CN = "file:///android_asset/handbook/cn/help.html";
	private final String URL_EN = "file:///android_asset/handbook/en/help.html";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_book);
		mBack = (RelativeLayout) findViewById(R.id.layout_title_back);
		mBack.setOnClickListener(this);
		TextView mTitleName = (TextView) findViewById(R.id.layout_title_name);
		mTitleName.setText(R.string.stick_setting_menu_handbook);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loading each link in this same WebView and returning true keeps navigation inside the
		// screen instead of passing it to an outside browser.
		mWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
		       
		    }
		});
		new Handler().post(new Runnable() {
            @Override
            public void run() {
            	DCEvent.onEvent("进入用户手册", "1");
            	// Only the language code is compared, so every Chinese locale, whatever its
            	// country, gets the Chinese page.
            	if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            		mWebView.loadUrl(URL_CN);
            	} else {
            		mWebView.loadUrl(URL_EN);
            	}
            }
		});
    }

    @Override
    public void onClick(View view) {
    	if (view == mBack) {
    		finish();
    	} 
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DCChannelAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        DCChannelAgent.onPause(this);
    }
}
