/*
 * Stand-in for the camera app, which drives a device and is not rebuilt here: a screen that says it
 * is the camera and shows the stick action it was handed.
 */
package net.sourceforge.opencamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velvoro.stick.HeadsetPlugReceiver;

public class MainActivity extends Activity {

	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		setContentView(mText);
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		mText.setText("Camera stand-in\naction: " + intent.getIntExtra(HeadsetPlugReceiver.EXTRA_ACTION, -1));
	}
}
