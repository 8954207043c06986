/*
 * Drives the settings screen, the handbook and feedback screens, and the update flows through
 * Robolectric, checking toasts, started intents, notifications and stored preferences. Each test
 * gets its own temporary folder served by a StubServer, and setUp points the static update and
 * feedback URLs at it. Screens are reached as a user would: openSettings clicks the camera's
 * settings button and builds the activity from the recorded intent. Results that arrive later are
 * waited for with await, and started services are run by hand through runCommonService.
 */
package com.velvoro.stick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.myfolder.FolderTestSupport.await;
import static com.app.myfolder.FolderTestSupport.wholeFileServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beltefen.updatecheck.DownloadUtil;
import cn.beltefen.updatecheck.OnDownloadListener;

import com.sun.net.httpserver.HttpServer;
import com.velvoro.stick.ui.ActionSelectActivity;
import com.velvoro.stick.ui.FeedBackActivity;
import com.velvoro.stick.ui.HandBookActivity;
import com.velvoro.stick.ui.SettingsActivity;
import com.velvoro.stick.utils.Const;
import com.velvoro.stick.utils.LocalUtil;
import com.velvoro.stick.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.StubServer;
import net.sourceforge.opencamera.MainActivity;
import net.sourceforge.opencamera.PreferenceKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen and what it reaches: stick and camera tabs, handbook, feedback, self-update,
 * and the background update, against the stand-in update server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * TemporaryFolder gives each test its own directory and removes it afterwards, so files held
	 * for one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private StubServer server;
	private File root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This is the server root; the files that holdVersion writes go under its "stick" folder.
		root = folder.newFolder("server");
		new File(root, "stick").mkdirs();
		server = new StubServer(root, 0);
		// Const fields are static and outlive a test, so they are set again before every test;
		// feedbackIsPostedAndAnswered changes FEEDBACK_CMD and relies on this reset.
		Const.SELF_UPDATE = server.url("stick/selfUpdate.do");
		Const.FEEDBACK_CMD = server.url("stick/feedback.do");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void offline() {
		// A null active network makes the app see no connection; callers then expect the
		// no-network toast or no started service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Stores an update under its version code: the archive bytes go in N.apk and, in N.txt, the
	 * text that checkUpdateDownloadsAndOffersInstall finds in the update dialog for version 2.
	 */
	private void holdVersion(int versionCode, String content, byte[] apk) throws Exception {
		Files.write(new File(root, "stick/" + versionCode + ".apk").toPath(), apk);
		Files.write(new File(root, "stick/" + versionCode + ".txt").toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** The settings screen as the camera opens it. */
	private SettingsActivity openSettings() {
		// Building the camera and clicking its settings button also checks that this button starts
		// SettingsActivity; the recorded intent is then reused to build the screen.
		MainActivity camera = Robolectric.buildActivity(MainActivity.class).setup().get();
		camera.findViewById(R.id.camera_settings).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Runs tasks posted during setup before any view is inspected.
		ShadowLooper.idleMainLooper();
		return settings;
	}

	private PopupWindow openMenu(SettingsActivity settings) {
		settings.findViewById(R.id.setting_menu).performClick();
		// The menu is the latest popup the application shadow recorded.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	private static boolean isDark(int color) {
		// Weighted brightness with weights 299, 587 and 114 per thousand, so 128000 means a mean
		// of 128 out of 255. Black gives 0 and is dark, and white gives 255000. Mid grey 128 gives
		// exactly 128000, which is not dark because the comparison is strict.
		return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowsTwoTabsMenuAndBack() {
		SettingsActivity settings = openSettings();
		ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The indicator's first child holds one TextView per tab, read by index below.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.tab_indicator)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals(app.getString(R.string.stick_setting_tab_one), ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.stick_setting_tab_two), ((TextView) tabs.getChildAt(1)).getText().toString());
		// The titles read on the white screen, and the selected one is told apart.
		int selected = ((TextView) tabs.getChildAt(0)).getCurrentTextColor();
		assertTrue(isDark(selected) && isDark(((TextView) tabs.getChildAt(1)).getCurrentTextColor()));
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// After the switch, tab two takes the color tab one had while selected, and tab one loses
		// it, so the selected color follows the selection.
		assertEquals(selected, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		assertNotEquals(selected, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		PopupWindow menu = openMenu(settings);
		menu.getContentView().findViewById(R.id.setting_menu_handbook).performClick();
		// Picking an entry closes the menu.
		assertFalse(menu.isShowing());
		assertEquals(HandBookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The menu is opened again because the handbook pick closed the first popup.
		openMenu(settings).getContentView().findViewById(R.id.setting_menu_feedback).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.layout_title_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void stickTabShowsAndSavesMapping() {
		SettingsActivity settings = openSettings();
		// getRootView reaches the window root, so later lookups search the whole screen, not only
		// this row.
		View tab = settings.findViewById(R.id.layout_oper_four).getRootView();
		assertEquals(app.getString(R.string.stick_guide_oper_action_four), text(tab, R.id.action_four_name));

		settings.findViewById(R.id.layout_oper_four).performClick();
		// The row starts ActionSelectActivity for a result and passes the action now mapped to the
		// fourth operation, flashlight by default.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(ActionSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(LocalUtil.ACTION_FLASHLIGHT, pick.getIntExtra("action", -1));
		// Operations count from zero, so "oper" 3 is the fourth row; the result names the video
		// action.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("oper", 3).putExtra("action", LocalUtil.ACTION_VIDEO));
		// The row now shows the video action's name, which is the string of guide action two.
		assertEquals(app.getString(R.string.stick_guide_oper_action_two), text(tab, R.id.action_four_name));
		// The choice is kept both in the static LocalUtil.oper array and in preferences under
		// "oper3".
		assertEquals(LocalUtil.ACTION_VIDEO, LocalUtil.oper[3]);
		assertEquals(LocalUtil.ACTION_VIDEO, SharedPreferencesUtil.getInstance(app).getInt("oper3", -1));
	}

	private SettingsActivity openCameraTab() {
		SettingsActivity settings = openSettings();
		((ViewPager) settings.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		return settings;
	}

	/** Opens a camera setting's dialog and picks one of its rows, as a person taps its radio button. */
	private void pick(SettingsActivity settings, int rowId, int index) {
		settings.findViewById(rowId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		// getView with a null convertView builds a fresh row for that index, and a click on its
		// radio button selects the value.
		list.getAdapter().getView(index, null, list).findViewById(R.id.list_item_rb).performClick();
		// Advances the main looper by 600 ms and runs what falls due, so a dialog closed after a
		// delay is gone before the next assert.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cameraTabStoresPicksAndBoxes() {
		SettingsActivity settings = openCameraTab();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(app.getString(R.string.stick_setting_camera_quality_90), text(settings.getWindow().getDecorView(), R.id.setting_camera_photo_quality));
		assertTrue(((CheckBox) settings.findViewById(R.id.stick_setting_video_shot_sound)).isChecked());

		// Row indices map to stored strings: photo row 2 stores "60"; shot row 0 stores "1" and
		// row 2 stores "4"; delay row 3 stores "10".
		pick(settings, R.id.layout_setting_camera_photo, 2);
		assertEquals("60", prefs.getString(PreferenceKeys.getQualityPreferenceKey(), null));
		assertEquals(app.getString(R.string.stick_setting_camera_quality_60), text(settings.getWindow().getDecorView(), R.id.setting_camera_photo_quality));
		pick(settings, R.id.layout_setting_camera_shot, 0);
		assertEquals("1", prefs.getString(PreferenceKeys.getBurstModePreferenceKey(), null));
		pick(settings, R.id.layout_setting_camera_shot, 2);
		assertEquals("4", prefs.getString(PreferenceKeys.getBurstModePreferenceKey(), null));
		assertEquals(app.getString(R.string.stick_setting_camera_shot_two), text(settings.getWindow().getDecorView(), R.id.setting_camera_shot_mode));
		pick(settings, R.id.layout_stick_setting_camera_delay, 3);
		assertEquals("10", prefs.getString(PreferenceKeys.getBurstIntervalPreferenceKey(), null));

		// Each box is toggled once from its default; the asserts below show that time, GPS and
		// stabilization turn on and shutter sound turns off.
		settings.findViewById(R.id.stick_setting_video_switch_gps).performClick();
		settings.findViewById(R.id.stick_setting_video_switch_stable).performClick();
		settings.findViewById(R.id.stick_setting_video_shot_sound).performClick();
		settings.findViewById(R.id.stick_setting_video_switch_time).performClick();
		assertTrue(prefs.getBoolean(PreferenceKeys.getShowTimePreferenceKey(), false));
		assertTrue(prefs.getBoolean(PreferenceKeys.getLocationPreferenceKey(), false));
		assertTrue(prefs.getBoolean(PreferenceKeys.getVideoStabilizationPreferenceKey(), false));
		assertFalse(prefs.getBoolean(PreferenceKeys.getShutterSoundPreferenceKey(), true));

		// The tab reopened shows what was stored.
		SettingsActivity again = openCameraTab();
		// A new activity can only read preferences, so matching views prove the values were saved
		// and not just displayed.
		View tab = again.getWindow().getDecorView();
		assertTrue(((CheckBox) tab.findViewById(R.id.stick_setting_video_switch_gps)).isChecked());
		assertTrue(((CheckBox) tab.findViewById(R.id.stick_setting_video_switch_stable)).isChecked());
		assertFalse(((CheckBox) tab.findViewById(R.id.stick_setting_video_shot_sound)).isChecked());
		assertTrue(((CheckBox) tab.findViewById(R.id.stick_setting_video_switch_time)).isChecked());
		assertEquals(app.getString(R.string.stick_setting_camera_quality_60), text(tab, R.id.setting_camera_photo_quality));
		assertEquals(app.getString(R.string.stick_setting_camera_shot_two), text(tab, R.id.setting_camera_shot_mode));
		assertEquals(app.getString(R.string.stick_setting_camera_delay_10s), text(tab, R.id.stick_setting_camera_delay_value));
	}

	@Test
	public void cameraTabMapsStoredValuesToRows() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Burst modes 3 to 5 are rows 1 to 3, 6 and more fall back to "off"; an unknown quality
		// shows as 90; a delay other than 0, 3 and 5 shows as 10 s.
		prefs.edit().putString(PreferenceKeys.getQualityPreferenceKey(), "75").putString(PreferenceKeys.getBurstModePreferenceKey(), "5")
				.putString(PreferenceKeys.getBurstIntervalPreferenceKey(), "5").commit();
		// "75" is no listed quality, burst "5" is the top of the 3 to 5 range, and delay "5" is a
		// listed value.
		View tab = openCameraTab().getWindow().getDecorView();
		assertEquals(app.getString(R.string.stick_setting_camera_quality_90), text(tab, R.id.setting_camera_photo_quality));
		assertEquals(app.getString(R.string.stick_setting_camera_shot_three), text(tab, R.id.setting_camera_shot_mode));
		assertEquals(app.getString(R.string.stick_setting_camera_delay_5s), text(tab, R.id.stick_setting_camera_delay_value));

		// Burst 6 lies past the range and delay 7 is not listed, so both fall back.
		prefs.edit().putString(PreferenceKeys.getBurstModePreferenceKey(), "6").putString(PreferenceKeys.getBurstIntervalPreferenceKey(), "7").commit();
		tab = openCameraTab().getWindow().getDecorView();
		assertEquals(app.getString(R.string.stick_setting_camera_shot_close), text(tab, R.id.setting_camera_shot_mode));
		assertEquals(app.getString(R.string.stick_setting_camera_delay_10s), text(tab, R.id.stick_setting_camera_delay_value));
	}

	private String handbookUrl() {
		// A new HandBookActivity is built on each call, so it reads the locale set just before;
		// the method returns the URL its WebView last loaded.
		HandBookActivity handbook = Robolectric.buildActivity(HandBookActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.stick_setting_menu_handbook), text(handbook.getWindow().getDecorView(), R.id.layout_title_name));
		return shadowOf((WebView) handbook.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void handbookLoadsThePageOfTheLanguage() throws Exception {
		// The default locale is global to the JVM, so finally restores it even when an assert
		// fails.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("file:///android_asset/handbook/en/help.html", handbookUrl());
			Locale.setDefault(Locale.CHINA);
			assertEquals("file:///android_asset/handbook/cn/help.html", handbookUrl());
		} finally {
			Locale.setDefault(before);
		}
		// Opening both assets proves that the pages named by the URLs are packaged, since open
		// throws for a missing asset.
		app.getAssets().open("handbook/en/help.html").close();
		app.getAssets().open("handbook/cn/help.html").close();
	}

	private FeedBackActivity feedback(String phone, String content) {
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.feedback_edit_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.feedback_edit_content)).setText(content);
		screen.findViewById(R.id.feedback_submit).performClick();
		return screen;
	}

	@Test
	public void feedbackIsPostedAndAnswered() throws Exception {
		FeedBackActivity screen = feedback("123", "");
		// Empty content is refused with a toast that is checked without waiting; the version label
		// reads V1.0.
		assertEquals("V1.0", text(screen.getWindow().getDecorView(), R.id.feedback_version));
		assertEquals(app.getString(R.string.stick_feedback_content_null), ShadowToast.getTextOfLatestToast());

		final FeedBackActivity sent = feedback("123", "works well");
		// The result arrives later, so the test waits until the screen finishes.
		await(() -> sent.isFinishing());
		assertEquals(app.getString(R.string.stick_feedback_submit_success), ShadowToast.getTextOfLatestToast());
		// The test expects the server's log to hold the phone, a tab and the content on one line.
		assertEquals("123\tworks well\n", new String(Files.readAllBytes(new File(root, "feedback.txt").toPath()), StandardCharsets.UTF_8));

		// A path the server does not answer makes the post fail; the failure toast appears and the
		// screen stays open.
		Const.FEEDBACK_CMD = server.url("stick/none.do");
		final FeedBackActivity failed = feedback("", "again");
		await(() -> app.getString(R.string.stick_feedback_submit_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failed.isFinishing());

		// Without a network, the toast is expected at once, with no wait.
		offline();
		feedback("", "offline");
		assertEquals(app.getString(R.string.stick_feedback_no_network), ShadowToast.getTextOfLatestToast());
	}

	private void checkUpdateFromMenu(SettingsActivity settings) {
		openMenu(settings).getContentView().findViewById(R.id.setting_menu_checkupdate).performClick();
	}

	@Test
	public void checkUpdateSaysNewestWhenNothingIsNewer() throws Exception {
		// Version 1 is expected to be no newer than the installed app, so the newest-version toast
		// follows.
		holdVersion(1, "same", new byte[] { 1 });
		SettingsActivity settings = openSettings();
		checkUpdateFromMenu(settings);
		await(() -> app.getString(R.string.stick_self_update_null).equals(ShadowToast.getTextOfLatestToast()));

		offline();
		checkUpdateFromMenu(settings);
		assertEquals(app.getString(R.string.stick_feedback_no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdateDownloadsAndOffersInstall() throws Exception {
		// 50000 bytes repeating 0 to 255, so a misplaced or repeated chunk changes the content.
		byte[] apk = new byte[50000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		holdVersion(2, "Faster burst", apk);
		File target = new File(app.getExternalFilesDir(null), "update2");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		// Registers archive info for the target path with this app's package name, so the download
		// passes the package check; the next test registers another name.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), archive);
		// A partial file from an earlier try is resumed.
		Files.write(new File(target.getPath() + ".tmp").toPath(), java.util.Arrays.copyOf(apk, 1000));

		SettingsActivity settings = openSettings();
		checkUpdateFromMenu(settings);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Faster burst", ((TextView) dialog.findViewById(R.id.self_content)).getText().toString());
		dialog.findViewById(R.id.self_download).performClick();
		// Download closes the dialog at once, and the transfer continues after it.
		assertFalse(dialog.isShowing());

		// peek leaves the intent queued, so getNextStartedActivity below can take it.
		await(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(target.getAbsolutePath(), install.getData().getPath());
		// The finished file must match the archive byte for byte, including the 1000 bytes that
		// were already on disk.
		assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(target.toPath())));
	}

	@Test
	public void downloadedArchiveOfAnotherPackageIsNotOffered() throws Exception {
		holdVersion(3, "other", new byte[] { 1, 2, 3 });
		File target = new File(app.getExternalFilesDir(null), "update3");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.other.app";
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), archive);
		SettingsActivity settings = openSettings();
		checkUpdateFromMenu(settings);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.self_download).performClick();
		// Once the file exists, a short sleep and idle let any follow-up run; an empty queue then
		// means no install was offered.
		await(() -> target.exists());
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void runCommonService(Intent intent) {
		// Robolectric records started services without running them, so tests create and start
		// CommonService themselves with the recorded or built intent.
		Robolectric.buildService(CommonService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void backgroundCheckNotifiesAndDownloadsSignedSelf() throws Exception {
		holdVersion(4, "background", new byte[] { 9, 9, 9 });
		// With a network present, a connectivity change is expected to start CommonService with
		// cmd "check".
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(CommonService.class.getName(), check.getComponent().getClassName());
		assertEquals("check", check.getStringExtra("cmd"));

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		runCommonService(check);
		await(() -> shadowOf(nm).getNotification(com.velvoro.stick.utils.NotificationUtil.NOTIFY_UPDATE_ID) != null);
		Notification update = shadowOf(nm).getNotification(com.velvoro.stick.utils.NotificationUtil.NOTIFY_UPDATE_ID);
		// The notification's tap intent carries the download command and the version code as a
		// string.
		Intent download = shadowOf(update.contentIntent).getSavedIntent();
		assertEquals("download", download.getStringExtra("cmd"));
		assertEquals("4", download.getStringExtra("versionCode"));

		// Signed as the installed app: the install is offered.
		Signature key = new Signature(new byte[] { 1, 2, 3, 4 });
		// Gives the installed package the signing key, so an archive signed with the same key
		// matches it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { key };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { key };
		final File target = new File(app.getExternalFilesDir(null), "update4");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), archive);
		runCommonService(download);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// Once the install is offered, the download notification is gone.
		assertNull(shadowOf(nm).getNotification(com.velvoro.stick.utils.NotificationUtil.NOTIFY_DOWNLOAD_ID));

		// The same package signed by another key is not offered.
		archive.signatures = new Signature[] { new Signature(new byte[] { 5, 6 }) };
		runCommonService(download);
		// The sleep and idle leave time for a result; no started activity means the archive signed
		// by another key was not offered.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backgroundDownloadOfALargeWholeReplyReplacesThePartAndShowsItsPercent() throws Exception {
		// 24 MiB of the byte pattern i*7, so the 1000 zero bytes of the earlier part cannot pass
		// for archive bytes.
		byte[] apk = new byte[24 * 1024 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		File target = new File(app.getExternalFilesDir(null), "update6");
		Files.write(new File(target.getPath() + ".tmp").toPath(), new byte[1000]);
		CountDownLatch go = new CountDownLatch(1);
		// The latch goes to the server and is counted down in finally, so the server is released
		// even when the progress wait fails.
		HttpServer whole = wholeFileServer(apk, 22 * 1024 * 1024, go);
		try {
			runCommonService(new Intent(app, CommonService.class).putExtra("cmd", "download")
					.putExtra("url", "http://127.0.0.1:" + whole.getAddress().getPort() + "/update6.apk").putExtra("versionCode", "6"));
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// 22 of 24 MB, which overflows an int once multiplied by 100.
			await(() -> {
				// 23068672 bytes times 100 is 2306867200, above the int maximum 2147483647;
				// divided by 25165824, the ratio is 0.9166, shown truncated as 91%.
				Notification progress = shadowOf(nm).getNotification(com.velvoro.stick.utils.NotificationUtil.NOTIFY_DOWNLOAD_ID);
				return progress != null && (app.getString(R.string.stick_self_download_progress) + "91%")
						.equals(progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			});
		} finally {
			go.countDown();
		}
		await(() -> target.exists());
		whole.stop(0);
		// The file must equal the whole reply, so none of the earlier 1000-byte part may remain.
		assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(target.toPath())));
	}

	@Test
	public void downloadThatTheServerRefusesIsReportedAsFailed() throws Exception {
		// A one-element array lets the anonymous listener store the status, since it can only
		// capture effectively final variables.
		final int[] state = { 1 };
		// The test expects a file the server does not have to end with State.FAIL.
		DownloadUtil.downloadFile(app, server.url("files/none.apk"), app.getExternalFilesDir(null), "none", true, new OnDownloadListener() {
			public void onDownloadProgress(int totalSize, int downloadedSize) {
			}

			public void onDownloadFinished(int downloadStatus, File file) {
				state[0] = downloadStatus;
			}
		});
		await(() -> state[0] == DownloadUtil.State.FAIL);
	}

	@Test
	public void backgroundCheckRunsAtMostOnceInThreeDays() throws Exception {
		holdVersion(5, "five", new byte[] { 5 });
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two days ago is 2*24*3600*1000L, or 172800000 ms; the L makes the last product long.
		// That is under three days, so 3.5 s later no notification has appeared.
		SharedPreferencesUtil.getInstance(app).putLong("updateTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		runCommonService(new Intent(app, CommonService.class).putExtra("cmd", "check"));
		Thread.sleep(3500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(nm).size());

		// Three days and one second ago lies just past the limit, so the check runs and exactly
		// one notification appears.
		SharedPreferencesUtil.getInstance(app).putLong("updateTime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000);
		runCommonService(new Intent(app, CommonService.class).putExtra("cmd", "check"));
		await(() -> shadowOf(nm).size() == 1);
		// A check that ran must store the current time as updateTime, which here means within the
		// last minute.
		assertTrue(System.currentTimeMillis() - SharedPreferencesUtil.getInstance(app).getLong("updateTime") < 60000);
	}

	@Test
	public void noNetworkStartsNoCheck() {
		offline();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// A connectivity broadcast without a network starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
