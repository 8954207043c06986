/*
 * Drives FolderService through Robolectric against a StubServer on loopback that StoreRule builds
 * afresh for each test, and checks what a pass leaves behind: INSTALL_SHORTCUT broadcasts, the
 * upgrade notification and its download, the update-count preference and the zipped event report.
 * Most tests start the service through startPass or runPass, then wait with await until the
 * service stops itself before reading Robolectric shadows or files under root. Catalogue and
 * folder files must be written under root before runPass is called. The folder_config times
 * appSelfUpdateLastTime and fdult decide whether a pass checks for an update and whether it sends
 * events.
 */
package com.app.myfolder;

import static com.app.myfolder.FolderTestSupport.await;
import static com.app.myfolder.FolderTestSupport.install;
import static com.app.myfolder.FolderTestSupport.wholeFileServer;
import static com.app.myfolder.FolderTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.activity.FoldersAppUpdateActivity;
import com.app.myfolder.activity.FoldersBoxActivity;
import com.app.myfolder.activity.FoldersMainActivity;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.check.DownloadUtils;
import com.app.myfolder.check.FolderApkUpdateCheck;
import com.app.myfolder.check.FolderTask;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.MD5;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import localserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * FolderService's pass as FoldersMainActivity starts it: the self-update, the desktop folders and
 * the event report, against the stand-in store on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderServiceTest {

	/**
	 * Milliseconds in an hour, used to set the last-run times just inside and just past the daily
	 * and three-day limits.
	 */
	private static final long HOUR = 3600 * 1000L;

	/**
	 * Makes a fresh Application, library state, temporary server root and StubServer before each
	 * test, and stops the server and restores the locale after it.
	 */
	@Rule
	public FolderTestSupport.StoreRule store = new FolderTestSupport.StoreRule();

	/**
	 * Copied from the rule in setUp so tests use short names; they hold only for the current test.
	 */
	private Application app;
	private StubServer server;
	private File root;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = store.app;
		server = store.server;
		root = store.root;
		// Read by upgradeNotification to find the self-update notice by its id.
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts FolderService as FoldersMainActivity does and waits for its pass to end. */
	private ServiceController<FolderService> startPass(Intent intent) {
		// create then startCommand(0, 1) runs onCreate and one onStartCommand with start id 1;
		// callers then wait for the service to stop itself instead of assuming the pass is done on
		// return.
		return Robolectric.buildService(FolderService.class, intent).create().startCommand(0, 1);
	}

	private void runPass() throws Exception {
		final FolderService service = startPass(new Intent(app, FolderService.class)).get();
		// await idles the main looper in 20 ms steps, sleeping between tries, and throws "timed
		// out" after 750 tries, so a pass that never stops itself fails instead of hanging.
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	/** The INSTALL_SHORTCUT broadcasts sent to the launcher. */
	private List<Intent> shortcuts() {
		List<Intent> list = new ArrayList<Intent>();
		// Scans every broadcast recorded by the Application's shadow; other actions are skipped,
		// but repeated shortcut requests are all counted.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				list.add(intent);
			}
		}
		return list;
	}

	private Notification upgradeNotification() {
		// Returns null when nothing is posted under UPGRADE_NOTIFID; tests use that to tell that
		// no update was found or that the notice was cancelled.
		return shadowOf(nm).getNotification(FolderApkUpdateCheck.UPGRADE_NOTIFID);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private File events() {
		// As the tests assert, this file exists only once a report has been accepted, and it holds
		// one line per accepted event.
		return new File(root, "store/events.json");
	}

	@Test
	public void mainButtonStartsOnePassAndCloses() throws Exception {
		FoldersMainActivity main = Robolectric.buildActivity(FoldersMainActivity.class).setup().get();
		// The button shows a toast, finishes the activity and starts FolderService. Robolectric
		// only records the start, so the recorded intent is run by hand below.
		main.findViewById(R.id.click).performClick();
		assertEquals("生成桌面文件夹快捷方式", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FolderService.class.getName(), start.getComponent().getClassName());

		final ServiceController<FolderService> service = startPass(start);
		// A second onStartCommand with start id 2 during the pass must return START_NOT_STICKY;
		// the later count of exactly two shortcuts shows that this start did not begin a second
		// pass.
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(start, 0, 2));
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		// A short wait after the stop, so a late broadcast from a second pass would still show up
		// in the count.
		Thread.sleep(300);
		assertEquals(2, shortcuts().size());
	}

	@Test
	public void newerVersionNotifiesAndItsPopupDownloadsResumesAndOffersInstall() throws Exception {
		// 16,000,000 bytes of (byte)(i * 31), so the pattern repeats every 256 bytes. The size
		// keeps the download running long enough for the watcher thread to see a progress
		// notification.
		byte[] apk = new byte[16000000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		// A version 2 build in selfupdate makes the pass post the notice; the text file holds the
		// update text the popup shows.
		write(new File(root, "store/selfupdate/2.txt"), "更快的文件夹");
		Files.write(new File(root, "store/selfupdate/2.apk").toPath(), apk);
		runPass();
		Intent open = shadowOf(upgradeNotification().contentIntent).getSavedIntent();
		assertEquals(FoldersBoxActivity.class.getName(), open.getComponent().getClassName());

		// A box opened and closed before does not keep the popup away.
		Robolectric.buildActivity(FoldersBoxActivity.class).setup().destroy();
		String url = server.url("files/store/selfupdate/2.apk");
		// The part file is named by the MD5 of the download URL in the app's external files dir.
		// Seeding it with the first 1000 bytes sets up the resume, and the finished file is this
		// name plus .apk.
		File partial = new File(app.getExternalFilesDir(null), MD5.getMD5(url));
		Files.write(partial.toPath(), Arrays.copyOf(apk, 1000));
		File target = new File(partial.getPath() + ".apk");
		// Registers a parsed archive for the target path whose package is this app, so the install
		// step sees the downloaded apk as a build of the app itself.
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.applicationInfo = new ApplicationInfo();
		archive.applicationInfo.packageName = app.getPackageName();
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);

		FoldersBoxActivity box = Robolectric.buildActivity(FoldersBoxActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) box.findViewById(R.id.folder_add_appstart_gridview);
		// Exactly one grid entry may carry new_flag 3 while the popup is showing.
		int plus = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			plus += ((FolderAppStartBean) grid.getAdapter().getItem(i)).new_flag == 3 ? 1 : 0;
		}
		assertEquals(1, plus);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("更快的文件夹", text(popup.getContentView(), R.id.folder_dialog_apkupdate_content));

		// A progress notification shows while the download runs.
		final Notification update = upgradeNotification();
		final boolean[] progress = new boolean[1];
		// Polls on its own thread for up to 20 s until the notification under the upgrade id is a
		// different object from the one shown before, which shows a progress notification was
		// posted while the main thread was busy in await.
		Thread watch = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 20000; !progress[0] && System.currentTimeMillis() < end;) {
				Notification n = upgradeNotification();
				progress[0] = n != null && n != update;
			}
		});
		watch.start();
		popup.getContentView().findViewById(R.id.folder_positiveButton).performClick();
		// The download ends by starting an ACTION_VIEW activity; peek leaves it queued, so
		// getNextStartedActivity below reads the same intent.
		await(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(target.getPath(), install.getData().getPath());
		// Matching the source byte for byte shows that the seeded 1000 bytes and the rest were
		// joined without a gap or a repeat.
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		watch.join();
		assertTrue(progress[0]);
		// Once the install is offered, nothing remains under the upgrade id.
		assertNull(upgradeNotification());

		// Tapping the progress notification does not crash the app.
		PendingIntent tap = PendingIntent.getService(app, 0, new Intent(app, DownloadService.class), PendingIntent.FLAG_NO_CREATE);
		Robolectric.buildService(DownloadService.class, shadowOf(tap).getSavedIntent()).create().startCommand(0, 1);
	}

	@Test
	public void selfUpdateDownloadTakesAWholeReplyInPlaceOfThePartAndReportsARefusal() throws Exception {
		byte[] apk = new byte[30000];
		Arrays.fill(apk, (byte) 7);
		String dir = app.getExternalFilesDir(null) + "/";
		// A 1000-byte file already sits under the target name, as if left by an earlier try.
		Files.write(new File(dir + "whole").toPath(), new byte[1000]);
		final List<Integer> states = new ArrayList<Integer>();
		com.app.myfolder.check.OnDownloadListener listener = new com.app.myfolder.check.OnDownloadListener() {
			public void onDownloadStart(String title, int totalSize, int downSize, int id) {
			}

			public void onDownloadFinished(int state, String title, String savePath, int id, String countId) {
				states.add(state);
			}

			public void onDownloadProgress(String title, int totalSize, int downSize, int id) {
			}
		};
		// Sends all 30000 bytes with 200 whatever Range asks; pause 0 and a latch already at zero
		// send the whole body at once.
		HttpServer whole = wholeFileServer(apk, 0, new CountDownLatch(0));
		try {
			DownloadUtils.downloadFile("http://127.0.0.1:" + whole.getAddress().getPort() + "/a.apk", "1", dir, "whole", true, listener, 0, "");
		} finally {
			whole.stop(0);
		}
		// The file holds exactly the reply, not the old 1000 bytes followed by it, so a 200 reply
		// replaces the part instead of being appended.
		assertArrayEquals(apk, Files.readAllBytes(new File(dir + "whole").toPath()));
		// The StubServer has no such file, so this download fails.
		DownloadUtils.downloadFile(server.url("files/none.apk"), "1", dir, "none", true, listener, 0, "");
		// Started (1) and done (6), then failed (5).
		assertEquals(Arrays.asList(1, 6, 5), states);
	}

	@Test
	public void passAsksLauncherForFolderShortcutsThatOpenTheirBox() throws Exception {
		runPass();
		// No selfupdate build is served here, so no notice is posted.
		assertNull(upgradeNotification());
		List<Intent> shortcuts = shortcuts();
		assertEquals(2, shortcuts.size());
		// Shortcuts follow the folder order in folders.json, Games then Tools, and each opens
		// FoldersBoxActivity with the folder's countId as the module extra.
		assertEquals("Games", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		assertEquals("Tools", shortcuts.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent games = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FoldersBoxActivity.class.getName(), games.getComponent().getClassName());
		assertEquals("1", games.getStringExtra("module"));
		assertEquals("2", ((Intent) shortcuts.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("module"));

		FoldersBoxActivity box = Robolectric.buildActivity(FoldersBoxActivity.class, games).setup().get();
		ShadowLooper.idleMainLooper();
		// The box shows its folder title as the title view's hint, not as its text.
		assertEquals("Games", ((TextView) box.findViewById(R.id.folder_box_title)).getHint().toString());
		// The store icon: the spread app is offered while no store app is installed, then opened.
		box.findViewById(R.id.folder_box_appstore).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Store", text(popup.getContentView(), R.id.folder_dialog_app_name));
		// Once the store app is installed with version 2, the second tap launches it instead of
		// showing the popup.
		install(app, "com.velvoro.store", "Store", 2);
		box.findViewById(R.id.folder_box_appstore).performClick();
		assertEquals("com.velvoro.store", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void passCountsUpdatableAppsForTheBoxBadge() throws Exception {
		// Every catalogue app has versionCode 2. g01 and t1 at version 1 are updatable and g02 at
		// 2 is not, so the count is 2.
		install(app, "com.game.g01", "Game 1", 1);
		install(app, "com.game.g02", "Game 2", 2);
		install(app, "com.tool.t1", "Torch", 1);
		runPass();
		// The default of -1 tells a missing key apart from a count of zero.
		assertEquals(2, app.getSharedPreferences("folder_config", Context.MODE_PRIVATE).getInt("appupdate_count", -1));
		FoldersBoxActivity box = Robolectric.buildActivity(FoldersBoxActivity.class, new Intent(app, FoldersBoxActivity.class)).setup().get();
		TextView badge = (TextView) box.findViewById(R.id.folder_box_update_tip);
		assertEquals("2", badge.getText().toString());

		// Both updated: the update screen finds none, and the open box's badge shows no number.
		install(app, "com.game.g01", "Game 1", 2);
		install(app, "com.tool.t1", "Torch", 2);
		final FoldersAppUpdateActivity updates = Robolectric.buildActivity(FoldersAppUpdateActivity.class).setup().get();
		await(() -> updates.findViewById(R.id.folder_noupdate_layout).isShown());
		// The open box's badge goes empty once the update screen finds no updates, without the box
		// being reopened.
		assertEquals("", badge.getText().toString());
	}

	@Test
	public void passSendsZippedEventsToTheStoresInTurnUntilOneTakesThem() throws Exception {
		// Port 0 takes any free port; sharing root with the first store means the same events file
		// is checked whichever store accepts.
		StubServer second = new StubServer(root, 0);
		try {
			// The list holds the first store, a path it does not serve, and the second store.
			Const.domains = new String[] { server.url("appStore/"), server.url("gone/"), second.url("appStore/") };
			ActionEvent.onClickEvent(400, "1");
			ActionEvent.onClickEvent(202, ActionEvent.creatHashMap("m", "GAME", "com.game.g01", "1"));
			runPass();
		} finally {
			second.stop();
		}
		// One store took them, once.
		List<String> kept = Files.readAllLines(events().toPath(), StandardCharsets.UTF_8);
		assertEquals(2, kept.size());
		assertTrue(kept.get(0).contains("\"event\":400") && kept.get(0).contains("\"value\":\"1\""));
		assertTrue(kept.get(1).contains("\"event\":202") && kept.get(1).contains("com.game.g01"));
		// Accepted events are removed from the local table.
		assertTrue(ActionEvent.getAllData().isEmpty());

		// The zip holds folders.json alone: the events as a JSON list.
		ZipFile zip = new ZipFile(new File(app.getDir("folders", Context.MODE_PRIVATE), "folders.zip"));
		try {
			List<? extends ZipEntry> entries = Collections.list(zip.entries());
			assertEquals(1, entries.size());
			assertEquals("folders.json", entries.get(0).getName());
			JsonArray list = JsonParser.parseReader(new InputStreamReader(zip.getInputStream(entries.get(0)), StandardCharsets.UTF_8)).getAsJsonArray();
			assertEquals(2, list.size());
			JsonObject first = list.get(0).getAsJsonObject();
			assertEquals(400, first.get("event").getAsInt());
			assertEquals("1", first.get("value").getAsString());
			// The second event's value is itself a JSON string whose id field names the package.
			assertEquals("com.game.g01", JsonParser.parseString(list.get(1).getAsJsonObject().get("value").getAsString()).getAsJsonObject().get("id").getAsString());
		} finally {
			zip.close();
		}
	}

	@Test
	public void updateCheckRunsAtMostDailyAndReportAtMostEveryThreeDays() throws Exception {
		// A one-byte build in selfupdate is enough for the check to find version 2.
		Files.createDirectories(new File(root, "store/selfupdate").toPath());
		Files.write(new File(root, "store/selfupdate/2.apk").toPath(), new byte[] { 2 });
		ActionEvent.onClickEvent(400, "1");
		SharedPreferences prefs = app.getSharedPreferences("folder_config", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		// 23 h since the last update check and 71 h since the last report are both too recent, so
		// this pass neither notifies nor reports and keeps the one event.
		prefs.edit().putLong("appSelfUpdateLastTime", now - 23 * HOUR).putLong("fdult", now - 71 * HOUR).commit();
		runPass();
		assertNull(upgradeNotification());
		assertFalse(events().exists());
		assertEquals(1, ActionEvent.getAllData().size());

		// 25 h and 73 h are past both limits, so the pass notifies, reports and clears the event.
		prefs.edit().putLong("appSelfUpdateLastTime", now - 25 * HOUR).putLong("fdult", now - 73 * HOUR).commit();
		runPass();
		assertNotNull(upgradeNotification());
		assertTrue(events().exists());
		assertTrue(ActionEvent.getAllData().isEmpty());
	}

	/** A launcher whose favorites hold a "Tools" shortcut to the box. */
	public static class Launcher extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "title", "intent" });
			if ("Tools".equals(args[0])) {
				cursor.addRow(new Object[] { "Tools", "#Intent;component=com.velvoro.stick/com.app.myfolder.activity.FoldersBoxActivity;end" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void shortcutOnlyForDisplayedFoldersTheLauncherLacks() throws Exception {
		// Three folders, the third with display 0, replace the catalogue's folder list.
		write(new File(root, "store/folders.json"), "{\"folders\":[{\"countId\":\"1\",\"title\":\"Games\",\"display\":1},"
				+ "{\"countId\":\"2\",\"title\":\"Tools\",\"display\":1},{\"countId\":\"3\",\"title\":\"Hidden\",\"display\":0}]}");
		// Registers a launcher package that exposes a provider under this authority and
		// permission, then attaches Launcher to it, so queries on that authority reach the class
		// above.
		ProviderInfo provider = new ProviderInfo();
		provider.authority = "com.android.launcher3.settings";
		provider.readPermission = "com.android.launcher3.permission.READ_SETTINGS";
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.android.launcher3";
		launcher.applicationInfo = new ApplicationInfo();
		launcher.applicationInfo.packageName = launcher.packageName;
		launcher.providers = new ProviderInfo[] { provider };
		shadowOf(app.getPackageManager()).installPackage(launcher);
		Robolectric.buildContentProvider(Launcher.class).create(provider);

		// Runs the folder check directly, without the service.
		new FolderTask(app).check();
		List<Intent> shortcuts = shortcuts();
		// Only Games: Tools is already among the launcher's favorites and Hidden has display 0.
		assertEquals(1, shortcuts.size());
		assertEquals("Games", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}
}
