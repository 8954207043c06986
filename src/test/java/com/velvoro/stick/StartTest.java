/*
 * Runs the app under Robolectric and follows where starting it and each screen or broadcast leads:
 * the guide to gesture setup, gesture setup to the action picker and the camera, a headset plug to
 * MyService and its prompt, and stick-button presses to the camera with the mapped action. The
 * helpers share one application object. start() builds an activity and drains the main looper.
 * nextStarted() pops the next activity intent the application's shadow recorded. key() and press()
 * send media-button broadcasts. Tests also read and set the static state LocalUtil.oper and
 * MyApplication.isHeadSet directly, so setUp() clears isHeadSet and each test starts with it
 * false.
 */
package com.velvoro.stick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.myfolder.FolderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvoro.stick.ui.ActionSelectActivity;
import com.velvoro.stick.ui.GestureGuideActivity;
import com.velvoro.stick.ui.HeadsetPlugActivity;
import com.velvoro.stick.utils.LocalUtil;
import com.velvoro.stick.utils.SharedPreferencesUtil;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.sourceforge.opencamera.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start and the jobs it leads to: guide, action mapping, headset prompt, stick button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The application Robolectric built from the manifest; its shadow records the activities and
	 * services started and the receivers registered.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MyApplication.isHeadSet = false;
	}

	/**
	 * Each call consumes one recorded intent and gives null once none are left, which lets tests
	 * assert that nothing was started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * With a null intent a plain explicit one is built. setup() runs the activity through create,
	 * start and resume, and idling the looper then runs what those steps posted before the test
	 * looks at views.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/**
	 * Throws if the id is missing from the layout or is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void appStartRegistersHeadsetLoadsMappingAndOpensFolderLibrary() {
		assertTrue(app instanceof MyApplication);
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
		assertTrue(FolderConfig.getApplicationContext() instanceof MyApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		// The mapping's defaults: single photo, double video, long switch camera, triple flashlight.
		assertEquals(LocalUtil.ACTION_PHOTO, LocalUtil.oper[0]);
		assertEquals(LocalUtil.ACTION_VIDEO, LocalUtil.oper[1]);
		assertEquals(LocalUtil.ACTION_REVERSE, LocalUtil.oper[2]);
		assertEquals(LocalUtil.ACTION_FLASHLIGHT, LocalUtil.oper[3]);
	}

	@Test
	public void savedMappingIsLoadedAtStart() {
		// Saved mapping slots use the key "oper" plus the slot index; slot 2 is the long press.
		SharedPreferencesUtil.getInstance(app).putInt("oper2", LocalUtil.ACTION_FLASH);
		// Re-running init reads the preferences again. Slot 0 has no saved value, so it keeps its
		// default.
		LocalUtil.init(app);
		assertEquals(LocalUtil.ACTION_FLASH, LocalUtil.oper[2]);
		assertEquals(LocalUtil.ACTION_PHOTO, LocalUtil.oper[0]);
	}

	@Test
	public void guideOpensGestureSetupAndCloses() {
		Activity guide = start(LauncherScreenTest.launcher(app, "com.velvoro.stick.ui.GuideActivity"), null);
		// The tap must start gesture setup and finish the guide, so Back does not return to it.
		guide.findViewById(R.id.splash_click).performClick();
		assertEquals(GestureGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void gestureGuideShowsMapsAndSavesActions() {
		GestureGuideActivity guide = start(GestureGuideActivity.class, null);
		// The second and third rows show the labels of the defaults in oper[1] (video) and oper[2]
		// (switch camera).
		assertEquals(app.getString(R.string.stick_guide_oper_action_two), text(guide, R.id.action_two_name));
		assertEquals(app.getString(R.string.stick_guide_oper_action_five), text(guide, R.id.action_three_name));

		guide.findViewById(R.id.layout_oper_two).performClick();
		Intent pick = shadowOf(guide).getNextStartedActivityForResult().intent;
		assertEquals(ActionSelectActivity.class.getName(), pick.getComponent().getClassName());
		// The extra oper is the zero-based slot, so the second row sends 1.
		assertEquals(1, pick.getIntExtra("oper", -1));
		// The row's current action is the one marked in the picker.
		assertEquals(LocalUtil.ACTION_VIDEO, pick.getIntExtra("action", -1));

		// Delivers the picker's reply to the guide's result handling. The label, the static
		// mapping and the preference "oper1" must all change together.
		shadowOf(guide).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("oper", 1).putExtra("action", LocalUtil.ACTION_SHOT));
		assertEquals(app.getString(R.string.stick_guide_oper_action_three), text(guide, R.id.action_two_name));
		assertEquals(LocalUtil.ACTION_SHOT, LocalUtil.oper[1]);
		assertEquals(LocalUtil.ACTION_SHOT, SharedPreferencesUtil.getInstance(app).getInt("oper1", -1));

		guide.findViewById(R.id.guide_start_camera).performClick();
		Intent camera = nextStarted();
		assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
		// The default of true makes this fail when the extra is missing, not only when it is true.
		assertFalse(camera.getBooleanExtra("net.sourceforge.opencamera.TAKE_PHOTO", true));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void actionSelectMarksCurrentAndReturnsPick() {
		// Opens the picker for slot 3 with action 4 current.
		Intent in = new Intent(app, ActionSelectActivity.class).putExtra("oper", 3).putExtra("action", 4);
		ActionSelectActivity select = start(ActionSelectActivity.class, in);
		GridView grid = (GridView) select.findViewById(R.id.action_gridview);
		assertEquals(6, grid.getAdapter().getCount());
		// Grid position equals action value: position 4 shows the mark and position 0 does not.
		// Each getView call with a null convertView builds a fresh row.
		View marked = grid.getAdapter().getView(4, null, grid);
		assertEquals(View.VISIBLE, marked.findViewById(R.id.action_status).getVisibility());
		assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.action_status).getVisibility());

		// Clicks position 2 (id 2). The reply must echo slot 3 and carry 2 as the action; idling
		// lets any posted finish run.
		grid.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(3, shadowOf(select).getResultIntent().getIntExtra("oper", -1));
		assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("action", -1));
	}

	@Test
	public void actionSelectOutsideTapCancels() {
		ActionSelectActivity select = start(ActionSelectActivity.class, null);
		((View) select.findViewById(R.id.action_gridview).getParent().getParent()).performClick();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
	}

	@Test
	public void headsetPlugStartsServiceAndUnplugClears() {
		// state 1 is a plug. Idling delivers the broadcast to the receiver MyApplication
		// registered, which must start MyService with headset true.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("headset", false));

		// Set by hand so the unplug (state 0) has something to clear.
		MyApplication.isHeadSet = true;
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		ShadowLooper.idleMainLooper();
		assertFalse(MyApplication.isHeadSet);
	}

	@Test
	public void serviceShowsPromptInBackgroundWithWiredHeadset() throws Exception {
		// A single-process list with the app's process at background importance, so MyService sees
		// the app as not in front.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);

		// The prompt is waited for in real time, not looper time: up to 100 polls of 20 ms, 2 s in
		// all.
		Robolectric.buildService(MyService.class, new Intent(app, MyService.class).putExtra("headset", true)).create().startCommand(0, 1);
		Intent prompt = null;
		for (int i = 0; i < 100 && prompt == null; i++) {
			Thread.sleep(20);
			prompt = nextStarted();
		}
		assertNotNull(prompt);
		assertEquals(HeadsetPlugActivity.class.getName(), prompt.getComponent().getClassName());
		assertTrue(MyApplication.isHeadSet);

		// Two fresh prompts from the same intent. The microphone choice only closes its prompt;
		// the stick choice closes it and opens the camera.
		HeadsetPlugActivity mic = start(HeadsetPlugActivity.class, prompt);
		mic.findViewById(R.id.headset_plug_microphone).performClick();
		assertTrue(mic.isFinishing());
		assertNull(nextStarted());

		HeadsetPlugActivity stick = start(HeadsetPlugActivity.class, prompt);
		stick.findViewById(R.id.headset_plug_stick).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(stick.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void serviceShowsNoPromptInForeground() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// Without the background process list of the previous test, the app counts as in front;
		// after 300 ms nothing must have been started.
		Robolectric.buildService(MyService.class, new Intent(app, MyService.class).putExtra("headset", true)).create().startCommand(0, 1);
		Thread.sleep(300);
		assertNull(nextStarted());
	}

	private void key(int action, int keyCode, int repeat) {
		// Down time and event time are both now. The repeat count is what marks a held button, as
		// in the long-press case below.
		long now = SystemClock.uptimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(now, now, action, keyCode, repeat)));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * One short press: down then up, both with repeat 0.
	 */
	private void press(int keyCode) {
		key(KeyEvent.ACTION_DOWN, keyCode, 0);
		key(KeyEvent.ACTION_UP, keyCode, 0);
	}

	/** The action the camera was handed after the presses settle, or -1 when it was not started. */
	private int handedAction() {
		// Advances the looper clock past PRESS_INTERVAL so the receiver stops waiting for further
		// presses and acts on the count. A null intent gives -1, which also proves nothing extra
		// was started.
		ShadowLooper.idleMainLooper(HeadsetPlugReceiver.PRESS_INTERVAL + 100, TimeUnit.MILLISECONDS);
		Intent camera = nextStarted();
		if (camera == null) {
			return -1;
		}
		assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
		return camera.getIntExtra(HeadsetPlugReceiver.EXTRA_ACTION, -1);
	}

	@Test
	public void stickButtonPressesRunTheirMappedActions() {
		// Slot 3 is set to ACTION_FLASH rather than its default, so the triple press below proves
		// the mapping is read at press time. Counts map to slots: 1 press to oper[0], 2 to
		// oper[1], long to oper[2], 3 to oper[3].
		LocalUtil.oper = new int[] { LocalUtil.ACTION_PHOTO, LocalUtil.ACTION_VIDEO, LocalUtil.ACTION_REVERSE, LocalUtil.ACTION_FLASH };

		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(LocalUtil.ACTION_PHOTO, handedAction());

		// KEYCODE_MEDIA_PLAY_PAUSE counts as a stick press just like KEYCODE_HEADSETHOOK; two
		// presses inside the interval select oper[1].
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(LocalUtil.ACTION_VIDEO, handedAction());

		// A held button whose first repeat comes later than the interval: the long press alone, and
		// further repeats and the release add nothing.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		ShadowLooper.idleMainLooper(HeadsetPlugReceiver.PRESS_INTERVAL + 20, TimeUnit.MILLISECONDS);
		// Time alone does not end a press while the button is still down, so no single press is
		// reported here.
		assertNull(nextStarted());
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 2);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		// The camera was started without any further clock advance, and the wait after it starts
		// nothing more.
		assertEquals(LocalUtil.ACTION_REVERSE, nextStarted().getIntExtra(HeadsetPlugReceiver.EXTRA_ACTION, -1));
		assertEquals(-1, handedAction());

		// Three presses inside the interval select oper[3].
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(LocalUtil.ACTION_FLASH, handedAction());

		// Other keys are no stick presses.
		press(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(-1, handedAction());
	}
}
