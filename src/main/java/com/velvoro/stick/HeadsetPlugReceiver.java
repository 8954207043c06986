package com.velvoro.stick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.velvoro.stick.utils.LocalUtil;

import net.sourceforge.opencamera.MainActivity;

/**
 * Headset plug and the stick's button. A plugged headset starts MyService for the prompt. Presses of
 * the button are counted into one of the four operations (single, double, long, triple press, the
 * order of stick_guide_oper_one..four), and the action mapped to it is handed to the camera.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	/** The extra that carries the LocalUtil.ACTION_* to the camera. */
	public static final String EXTRA_ACTION = "action";

	/** A press that follows the last release within this belongs to the same operation. */
	static final int PRESS_INTERVAL = 500;

	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static int mPressCount = 0;
	private static boolean mLongPressed = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			if (intent.getIntExtra("state", 0) == 1) {
				Intent service = new Intent(context, MyService.class);
				service.putExtra("headset", true);
				context.startService(service);
			} else {
				MyApplication.isHeadSet = false;
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null
					|| (event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK && event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				return;
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onDown(context.getApplicationContext(), event.getRepeatCount() > 0);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				onUp(context.getApplicationContext());
			}
		}
	}

	private static void onDown(Context context, boolean repeat) {
		// A press in progress holds the operation open.
		mHandler.removeCallbacksAndMessages(null);
		// A held button repeats its key-down: the first repeat is a long press, the rest are ignored.
		if (repeat && !mLongPressed) {
			mLongPressed = true;
			mPressCount = 0;
			doOper(context, 2);
		}
	}

	/** A press ends when the button is released; the operation ends when no press follows within PRESS_INTERVAL. */
	private static void onUp(final Context context) {
		if (mLongPressed) {
			mLongPressed = false;
			return;
		}
		mPressCount++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				int count = mPressCount;
				mPressCount = 0;
				doOper(context, count == 1 ? 0 : count == 2 ? 1 : 3);
			}
		}, PRESS_INTERVAL);
	}

	private static void doOper(Context context, int oper) {
		Intent camera = new Intent(context, MainActivity.class);
		camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		camera.putExtra(EXTRA_ACTION, LocalUtil.oper[oper]);
		context.startActivity(camera);
	}
}
