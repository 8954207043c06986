/*
 * Offers two choices when shown: the microphone choice only closes the screen, while the stick
 * choice logs an event, closes it and opens the camera. onStop also finishes the activity, so once
 * it leaves the foreground it is gone and must be started again to reappear.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCEvent;
import com.velvoro.stick.R;

import net.sourceforge.opencamera.MainActivity;

public class HeadsetPlugActivity extends Activity implements View.OnClickListener  {
    private TextView mClickMicroPhone;
    private TextView mClickStick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headset_plug);
        mClickMicroPhone = (TextView) findViewById(R.id.headset_plug_microphone);
        mClickStick = (TextView) findViewById(R.id.headset_plug_stick);
        mClickMicroPhone.setOnClickListener(this);
        mClickStick.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == mClickMicroPhone) {
            finish();
        } else if (view == mClickStick) {
            DCEvent.onEvent("弹出耳机提示进入拍照", "1");
        	finish();
            // finish is called first; the camera launch is posted and runs after this click
            // handler returns, using this activity as the context.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                	Intent intent = new Intent(HeadsetPlugActivity.this, MainActivity.class);
                	// Same flags as the guide's start button, so an existing camera activity is
                	// reused, but no TAKE_PHOTO extra is sent.
                	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(intent);
                }
            });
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
