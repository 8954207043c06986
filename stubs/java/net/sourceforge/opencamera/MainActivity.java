/*
 * Stand-in for the camera app, which drives a device and is not rebuilt here: a screen that says it
 * is the camera, shows the stick action it was handed, and opens the settings.
 */
package net.sourceforge.opencamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvoro.stick.HeadsetPlugReceiver;
import com.velvoro.stick.R;
import com.velvoro.stick.ui.SettingsActivity;

public class MainActivity extends Activity {

	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mText = new TextView(this);
		layout.addView(mText);
		Button settings = new Button(this);
		settings.setId(R.id.camera_settings);
		settings.setText(R.string.stick_camera_settings);
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
		layout.addView(settings);
		setContentView(layout);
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
