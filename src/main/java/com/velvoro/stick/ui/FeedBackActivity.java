/*
 * Collects a phone field and a required message and posts them to the feedback endpoint from a
 * worker thread. feedBackSubmit first rejects empty content and a missing network on the UI
 * thread, then the thread builds a form map and calls HttpTools.doPost. The outcome returns to the
 * UI thread as message 1 or 2 on mHandler, which shows a toast and, on success, closes the screen.
 * The back area also closes it, and onResume and onPause report to the analytics agent.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCEvent;
import com.velvoro.stick.R;
import com.velvoro.stick.utils.ApkUtil;
import com.velvoro.stick.utils.Const;
import com.velvoro.stick.utils.HttpTools;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mBack;
	private EditText mPhone, mContent;
	private TextView mSubmit;
	private TextView mVersion;

    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread; 1 is
     * success and closes the screen, 2 is failure and leaves the form open for another try.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(FeedBackActivity.this,
                            getString(R.string.stick_feedback_submit_success), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(FeedBackActivity.this,
                            R.string.stick_feedback_submit_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		mBack = (RelativeLayout) findViewById(R.id.layout_title_back);
		mBack.setOnClickListener(this);
		TextView mTitleName = (TextView) findViewById(R.id.layout_title_name);
		mTitleName.setText(R.string.stick_feedback_title);
		mPhone = (EditText) findViewById(R.id.feedback_edit_phone);
		mContent = (EditText) findViewById(R.id.feedback_edit_content);
		mSubmit = (TextView) findViewById(R.id.feedback_submit);
		mSubmit.setOnClickListener(this);
		mVersion = (TextView) findViewById(R.id.feedback_version);
		// Shows the package version name with a "V" prefix, e.g. a version name of 2.0 displays as
		// "V2.0".
		mVersion.setText("V"+ApkUtil.getPackageVersionName(this, getPackageName()));
		DCEvent.onEvent("进入用户反馈", "1");
    }

    @Override
    public void onClick(View view) {
    	if (view == mBack) {
    		finish();
    	} else if (view == mSubmit) {
    		 feedBackSubmit();
    	}
    }
    
    private void feedBackSubmit() {
    	final String content = mContent.getText().toString();
    	// TextUtils.isEmpty only catches null or zero length, so content made only of spaces still
    	// passes this check.
    	if (TextUtils.isEmpty(content)) {
    		Toast.makeText(FeedBackActivity.this,
                    getString(R.string.stick_feedback_content_null), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// Checked before starting the thread, so with no connection nothing is sent and no thread
    	// is created.
    	if (!HttpTools.isNetworkConnected(FeedBackActivity.this)) {
    		Toast.makeText(FeedBackActivity.this,
                    getString(R.string.stick_feedback_no_network), Toast.LENGTH_SHORT).show();
            return;
    	}
    	// The request runs off the main thread because Android throws NetworkOnMainThreadException
    	// for network calls on the UI thread.
    	new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	Map<String, String> uMap = new HashMap<String, String>();
                	// The phone value is not checked, so an empty string is sent when the field is
                	// blank.
                	uMap.put("phone", mPhone.getText().toString());
                	uMap.put("content", mContent.getText().toString());
                    String result = HttpTools.doPost(FeedBackActivity.this, Const.FEEDBACK_CMD, uMap);
                    // Only a response starting with "1" counts as success; null, any other text,
                    // or a thrown exception all send message 2.
                    if (result != null && result.startsWith("1")) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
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
