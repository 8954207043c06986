/*
 * Robolectric tests for the folder box, the add-apps screen and the download manager. StoreRule
 * supplies the application, a local store server and its file root, which setUp copies into
 * fields. folders() seeds two folder rows, open() starts the box for a module, and cells() and
 * saved() read back the grid and AppStartDB. Tests drive views with clicks, touch events and the
 * list's own scroll listener, and wait on background loads with await before asserting. Download
 * tests start DownloadService by hand from each recorded intent, and holdingServer keeps transfers
 * open so queueing and resuming can be observed.
 */
package com.app.myfolder;

import static com.app.myfolder.FolderTestSupport.await;
import static com.app.myfolder.FolderTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.activity.FoldersAddAppActivity;
import com.app.myfolder.activity.FoldersAppUpdateActivity;
import com.app.myfolder.activity.FoldersBoxActivity;
import com.app.myfolder.activity.FoldersSearchActivity;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.download.DownloadHttp;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.download.Downloader;
import com.app.myfolder.download.DownloadUtils;
import com.app.myfolder.dynamicgrid.DynamicGridView;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.db.AppStartDB;
import com.app.myfolder.db.FolderAppDB;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import localserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The folder box, adding apps, and the download manager, against the stand-in store on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

	@Rule
	public FolderTestSupport.StoreRule store = new FolderTestSupport.StoreRule();

	private Application app;
	private StubServer server;
	private File root;

	@Before
	public void setUp() throws Exception {
		app = store.app;
		server = store.server;
		root = store.root;
	}

	/**
	 * Seeds module ids "1" (GAME) and "2" (TOOL), with category and recommendType set to the same
	 * value and display set to 1. open("1") refers to the countId "1".
	 */
	private static void folders() {
		List<FolderBean.FTaskItemBean> items = new ArrayList<FolderBean.FTaskItemBean>();
		String[][] rows = { { "1", "Games", "GAME" }, { "2", "Tools", "TOOL" } };
		for (String[] row : rows) {
			FolderBean.FTaskItemBean item = new FolderBean.FTaskItemBean();
			item.countId = row[0];
			item.title = row[1];
			item.category = row[2];
			item.recommendType = row[2];
			item.display = 1;
			items.add(item);
		}
		FolderAppDB.updateFolderTasks(items);
	}

	/**
	 * A null module leaves the extra out, which opens the launcher folder; the first test finds
	 * its apps saved under "0". Idling the main looper runs whatever the activity posted during
	 * setup before the caller inspects it.
	 */
	private FoldersBoxActivity open(String module) {
		Intent intent = new Intent(app, FoldersBoxActivity.class);
		if (module != null) {
			intent.putExtra("module", module);
		}
		ActivityController<FoldersBoxActivity> c = Robolectric.buildActivity(FoldersBoxActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	private static GridView grid(FoldersBoxActivity box) {
		return (GridView) box.findViewById(R.id.folder_add_appstart_gridview);
	}

	/**
	 * A bean with new_flag 3 is the add cell and is written as "+", so a folder with three apps
	 * reads [com.a, com.b, com.c, +].
	 */
	private static List<String> cells(FoldersBoxActivity box) {
		List<String> names = new ArrayList<String>();
		GridView grid = grid(box);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			FolderAppStartBean bean = (FolderAppStartBean) grid.getAdapter().getItem(i);
			names.add(bean.new_flag == 3 ? "+" : bean.package_name);
		}
		return names;
	}

	@Test
	public void folderOpensWithTitleAndLauncherFolderIsSeeded() throws Exception {
		folders();
		install(app, "com.android.calculator2", "Calculator", 1);
		install(app, "com.android.deskclock", "Clock", 1);
		install(app, "com.other.app", "Other", 1);

		FoldersBoxActivity games = open("1");
		// The title is read from the hint, not the text.
		assertEquals("Games", ((TextView) games.findViewById(R.id.folder_box_title)).getHint().toString());
		assertEquals(Arrays.asList("+"), cells(games));

		FoldersBoxActivity launcher = open(null);
		assertEquals(app.getString(R.string.folder_app_name), ((TextView) launcher.findViewById(R.id.folder_box_title)).getHint().toString());
		assertEquals(Arrays.asList("com.android.calculator2", "com.android.deskclock", "+"), cells(launcher));
		assertEquals(2, AppStartDB.getAppStartList("0").size());
	}

	@Test
	public void storeContentFillsGridHotAppAndList() throws Exception {
		folders();
		final FoldersBoxActivity box = open("1");
		final GridView recommend = (GridView) box.findViewById(R.id.folder_recommend_gridview);
		final ListView list = (ListView) box.findViewById(R.id.folder_box_main_listview);
		// rows(list) == 10 means the first page of the list has loaded; header and footer views
		// are not counted.
		await(() -> recommend.getAdapter() != null && rows(list) == 10);
		assertEquals(4, recommend.getAdapter().getCount());
		View hot = box.findViewById(R.id.folder_single_recommend_header_layout);
		assertEquals(View.VISIBLE, hot.getVisibility());
		assertEquals("Game 1", ((TextView) hot.findViewById(R.id.folder_list_item_view_title)).getText().toString());

		// The first app waits for its download and its name is hidden: the cells keep one height.
		((AppBean) recommend.getAdapter().getItem(0)).state = 0;
		((BaseAdapter) recommend.getAdapter()).notifyDataSetChanged();
		// The width is exactly 480 and the height is unspecified, so every row is measured. Laying
		// out afterwards creates the child views whose heights are compared below.
		recommend.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		recommend.layout(0, 0, 480, recommend.getMeasuredHeight());
		assertEquals(View.GONE, recommend.getChildAt(0).findViewById(R.id.folder_gridview_item_appname_textview).getVisibility());
		for (int i = 1; i < recommend.getChildCount(); i++) {
			assertEquals(recommend.getChildAt(0).getHeight(), recommend.getChildAt(i).getHeight());
		}
	}

	private static List<FolderAppStartBean> beans(String... packages) {
		List<FolderAppStartBean> beans = new ArrayList<FolderAppStartBean>();
		for (String pkg : packages) {
			FolderAppStartBean bean = new FolderAppStartBean();
			bean.package_name = pkg;
			bean.app_name = pkg;
			beans.add(bean);
		}
		return beans;
	}

	private static List<String> saved(String folder) {
		List<String> names = new ArrayList<String>();
		for (FolderAppStartBean bean : AppStartDB.getAppStartList(folder)) {
			names.add(bean.package_name);
		}
		return names;
	}

	private static MotionEvent touch(int action, View cell) {
		// Builds an event at the cell's centre. getLeft and getTop are relative to the grid, so
		// the point lands on that cell when dispatched to the grid.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2, 0);
	}

	@Test
	public void folderGridLaunchesAddsAndEditsApps() throws Exception {
		folders();
		for (String pkg : new String[] { "com.a", "com.b", "com.c" }) {
			install(app, pkg, pkg, 1);
		}
		AppStartDB.insertAppStart(beans("com.a", "com.b", "com.c"), "1");
		FoldersBoxActivity box = open("1");
		GridView grid = grid(box);
		assertEquals(Arrays.asList("com.a", "com.b", "com.c", "+"), cells(box));

		// Position 1 holds com.b, so its launch intent names that package. Position 3 is the add
		// cell, which opens the add-apps screen for module "1".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("com.b", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(FoldersAddAppActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("1", add.getStringExtra("module"));

		// A long press enters edit mode: delete marks, no "+".
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(((DynamicGridView) grid).isEditMode());
		assertEquals(Arrays.asList("com.a", "com.b", "com.c"), cells(box));
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.folder_delete_appstart_imageview).getVisibility());

		// The pressed cell follows the finger onto the third cell.
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid.getChildAt(2)));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid.getChildAt(2)));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("com.b", "com.c", "com.a"), cells(box));

		// A quick tap removes an app from the folder.
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid.getChildAt(1)));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid.getChildAt(1)));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("com.b", "com.a"), cells(box));

		// A drag that starts with a press, then a quick tap on the moved app.
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0)));
		// Moving com.b from index 0 to index 1 gives [com.a, com.b]. The tap that follows then
		// removes com.b, now at index 1.
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid.getChildAt(1)));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid.getChildAt(1)));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("com.a", "com.b"), cells(box));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid.getChildAt(1)));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid.getChildAt(1)));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("com.a"), cells(box));

		// Back ends edit mode and saves the order.
		box.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(((DynamicGridView) grid).isEditMode());
		assertFalse(box.isFinishing());
		assertEquals(Arrays.asList("com.a", "+"), cells(box));
		assertEquals(Arrays.asList("com.a"), saved("1"));
	}

	/** The add-apps screen, once it lists its choices. */
	private static FoldersAddAppActivity addApps(Intent intent) throws Exception {
		FoldersAddAppActivity add = Robolectric.buildActivity(FoldersAddAppActivity.class, intent).setup().get();
		final GridView choices = (GridView) add.findViewById(R.id.folder_add_appstart_gridview);
		// The add screen fills its grid asynchronously, so callers receive it only once at least
		// one choice is listed.
		await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0);
		return add;
	}

	private static List<String> offered(FoldersAddAppActivity add) {
		GridView choices = (GridView) add.findViewById(R.id.folder_add_appstart_gridview);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			offered.add(((FolderAppStartBean) choices.getAdapter().getItem(i)).package_name);
		}
		return offered;
	}

	@Test
	public void addAppsStoresTheChoiceAndReturnsToTheBox() throws Exception {
		folders();
		for (String pkg : new String[] { "com.a", "com.b", "com.c" }) {
			install(app, pkg, pkg, 1);
		}
		// An empty folder is offered every launchable app but this one.
		assertEquals(Arrays.asList("com.a", "com.b", "com.c"), offered(addApps(new Intent(app, FoldersAddAppActivity.class).putExtra("module", "1"))));

		// With com.a saved, the grid reads [com.a, +], so the click on position 1 below hits the
		// add cell. The intent it records is then used to build the add screen.
		AppStartDB.insertAppStart(beans("com.a"), "1");
		ActivityController<FoldersBoxActivity> boxController = Robolectric.buildActivity(FoldersBoxActivity.class,
				new Intent(app, FoldersBoxActivity.class).putExtra("module", "1")).setup();
		ShadowLooper.idleMainLooper();
		FoldersBoxActivity box = boxController.get();
		grid(box).performItemClick(grid(box).getChildAt(1), 1, 1);
		final FoldersAddAppActivity add = addApps(shadowOf(app).getNextStartedActivity());
		final GridView choices = (GridView) add.findViewById(R.id.folder_add_appstart_gridview);
		assertEquals(Arrays.asList("com.b", "com.c"), offered(add));

		// Taps toggle: c on, b on and off again.
		for (int pos : new int[] { 1, 0, 0 }) {
			// A row is built for each position with no convertView and its layout is clicked.
			// Positions refer to [com.b, com.c]: one click on com.c and two on com.b.
			choices.getAdapter().getView(pos, null, choices).findViewById(R.id.folder_addappstart_item_layout).performClick();
		}
		// After confirming, com.c is saved after the existing com.a, and a box intent is started.
		add.findViewById(R.id.folder_positive_btn).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("com.a", "com.c"), saved("1"));
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(FoldersBoxActivity.class.getName(), back.getComponent().getClassName());
		// Delivers the returned intent to the box that already exists; after idling, its grid
		// shows the saved apps.
		boxController.newIntent(back);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("com.a", "com.c", "+"), cells(box));

		// A second add screen is built from the same intent, to check that the negative button
		// finishes it.
		FoldersAddAppActivity cancel = Robolectric.buildActivity(FoldersAddAppActivity.class, add.getIntent()).setup().get();
		cancel.findViewById(R.id.folder_negative_btn).performClick();
		assertTrue(cancel.isFinishing());
	}

	private static AbsListView.OnScrollListener scrollListener(ListView list) throws Exception {
		// Reads AbsListView's private mOnScrollListener so the test can call the box's listener
		// without scrolling the view.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		return (AbsListView.OnScrollListener) f.get(list);
	}

	@Test
	public void recommendRefreshAndListPagingToTheLastPage() throws Exception {
		folders();
		final FoldersBoxActivity box = open("1");
		final GridView recommend = (GridView) box.findViewById(R.id.folder_recommend_gridview);
		final ListView list = (ListView) box.findViewById(R.id.folder_box_main_listview);
		await(() -> recommend.getAdapter() != null && rows(list) == 10);
		assertEquals("Game 1", ((AppBean) recommend.getAdapter().getItem(0)).app_name);

		// The refresh tip swaps the recommended set: the first item changes from Game 1 to Game 5,
		// and there are still four.
		box.findViewById(R.id.folder_app_recommend_tip).performClick();
		await(() -> "Game 5".equals(((AppBean) recommend.getAdapter().getItem(0)).app_name));
		assertEquals(4, recommend.getAdapter().getCount());

		// Scrolling to the end loads the next page; 3 of 10 is the last one.
		int total = list.getAdapter().getCount();
		// Reporting first 0, with visible and total both equal to the row count, places the list
		// at its end. The idle state that follows is what makes the listener load the next page.
		scrollListener(list).onScroll(list, 0, total, total);
		scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		final TextView tip = (TextView) box.findViewById(R.id.folder_loadmore_app_tip_text);
		// The second page adds 3 rows (10 becomes 13), and the tip switches to the no-more-apps
		// text.
		await(() -> rows(list) == 13 && app.getString(R.string.folder_text_no_more_apps).equals(tip.getText().toString()));
		total = list.getAdapter().getCount();
		scrollListener(list).onScroll(list, 0, total, total);
		scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second scroll to the end is given time and a looper idle; the count stays at 13.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(13, rows(list));
	}

	@Test
	public void headerOpensSearchUpdatesAndTheStore() throws Exception {
		folders();
		SharedPreferences prefs = app.getSharedPreferences("folder_config", Context.MODE_PRIVATE);
		// appupdate_count 5 is shown as the update badge. openAppstore and recommend_packagenames,
		// together with the AppBean saved below, configure the store button.
		prefs.edit().putInt("appupdate_count", 5).putInt("openAppstore", 1).putString("recommend_packagenames", "com.velvoro.store").commit();
		AppBean spread = new AppBean();
		spread.app_name = "Store";
		spread.package_name = "com.velvoro.store";
		spread.developer = "spread";
		spread.fileUrl = server.url("files/store/com.velvoro.store.apk");
		FolderAppDB.updateApp(spread);
		FoldersBoxActivity box = open("1");
		assertEquals("5", ((TextView) box.findViewById(R.id.folder_box_update_tip)).getText().toString());

		box.findViewById(R.id.folder_box_search).performClick();
		assertEquals(FoldersSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		box.findViewById(R.id.folder_box_update_layout).performClick();
		assertEquals(FoldersAppUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The store app isn't installed: its download is offered.
		box.findViewById(R.id.folder_box_appstore).performClick();
		PopupWindow offer = shadowOf(app).getLatestPopupWindow();
		assertTrue(offer.isShowing());
		assertEquals("Store", ((TextView) offer.getContentView().findViewById(R.id.folder_dialog_app_name)).getText().toString());
		offer.dismiss();

		// Once that package is installed, the same button launches it instead of showing the
		// popup.
		install(app, "com.velvoro.store", "Store", 1);
		box.findViewById(R.id.folder_box_appstore).performClick();
		assertEquals("com.velvoro.store", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	private Intent nextService() {
		// Robolectric only records startService, so each click's intent is checked here and then
		// run by runService.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	private void runService(Intent intent) {
		// Creates the service and delivers one start command, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void hotAppDownloadsInstallsAndIsReported() throws Exception {
		folders();
		final FoldersBoxActivity box = open("1");
		final ListView list = (ListView) box.findViewById(R.id.folder_box_main_listview);
		await(() -> rows(list) == 10);
		final Button button = (Button) box.findViewById(R.id.folder_single_recommend_header_layout).findViewById(R.id.folder_list_item_view_button);
		assertEquals(app.getString(R.string.folder_app_download), button.getText().toString());
		// The click records a DownloadService intent; running it should end with an ACTION_VIEW
		// intent whose data path is the downloaded file.
		button.performClick();
		runService(nextService());
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, prompt.getAction());
		final File apk = new File(prompt.getData().getPath());
		// The downloaded file must be byte-for-byte the store's copy of com.game.g01.apk.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(root, "store/com.game.g01.apk").toPath()), Files.readAllBytes(apk.toPath())));
		await(() -> app.getString(R.string.folder_app_install).equals(button.getText().toString()));
		final File counts = new File(root, "store/counts.json");
		// The store's counts.json records the download under key "801".
		await(() -> counts.exists() && new String(Files.readAllBytes(counts.toPath())).contains("801"));

		// The install that follows is reported, its file deleted, and the app joins the folders of its category.
		install(app, "com.game.g01", "Game 1", 2);
		// Installing and then broadcasting PACKAGE_ADDED causes three checks below: the apk is
		// deleted, a second key "802" is recorded, and the app is placed in folder 1 (GAME) but
		// not folder 2.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.g01")));
		await(() -> !apk.exists() && new String(Files.readAllBytes(counts.toPath())).contains("802"));
		// The sleep and idle let the remaining posted work finish before counts.json is compared
		// as a whole.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("{\"801\":{\"com.game.g01\":1},\"802\":{\"com.game.g01\":1}}",
				new String(Files.readAllBytes(counts.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", ""));
		await(() -> cells(box).contains("com.game.g01"));
		assertEquals(Arrays.asList("com.game.g01"), saved("1"));
		assertEquals(Arrays.asList(), saved("2"));

		// An uninstall leaves every folder; the removal before a replacement doesn't.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.g01")).putExtra(Intent.EXTRA_REPLACING, true));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("com.game.g01"), saved("1"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.g01")));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(), saved("1"));
		assertEquals(Arrays.asList("+"), cells(box));
	}
	/**
	 * An app server that sends half of a whole file and then holds the connection, and the rest
	 * of it to a Range request, so that downloads stay running until they are paused.
	 */
	private static ServerSocket holdingServer(final byte[] body) throws Exception {
		// Port 0 takes a free port; the socket listens only on loopback, with a backlog of 10.
		final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					final Socket s = socket.accept();
					// Each connection gets its own thread, so a held connection doesn't block the
					// next accept.
					new Thread(() -> {
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
							int from = -1;
							for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
								if (line.toLowerCase(Locale.ROOT).startsWith("range: bytes=")) {
									// Index 13 is the length of "range: bytes=". For example,
									// "Range: bytes=100000-" gives from = 100000.
									from = Integer.parseInt(line.substring(13, line.indexOf('-')));
								}
							}
							OutputStream out = s.getOutputStream();
							if (from >= 0) {
								// A range request receives the bytes from that offset to the end,
								// and its connection is closed.
								out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (body.length - from) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
								out.write(body, from, body.length - from);
								out.close();
							} else {
								out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
								// Announces the full length but sends only half, then reads until
								// the client closes. The download therefore stays in progress.
								out.write(body, 0, body.length / 2);
								out.flush();
								while (in.read() != -1) {
								}
							}
						} catch (Exception e) {
						}
					}).start();
				} catch (Exception e) {
				}
			}
		}).start();
		return socket;
	}

	/**
	 * Looks up the manager's task by file URL and returns its item's state. The test pairs state 0
	 * with the wait label, 2 with continue and 4 with install.
	 */
	private int state(AppBean bean) {
		return DownloadTaskManager.getInstance().getDownloadTask(bean.fileUrl).mDownloadItem.state;
	}

	private String buttonText(AppBean bean) {
		Button button = new Button(app);
		// fillStatus updates the bean, then updateAppByState writes the label onto a fresh Button
		// that is read back.
		DownloadTaskManager.getInstance().fillStatus(bean);
		DownloadTaskManager.getInstance().updateAppByState(app, bean, button, 0);
		return button.getText().toString();
	}

	@Test
	public void twoDownloadsRunAtOnceAndAPausedOneResumesWithRange() throws Exception {
		// 200000 bytes from a seeded Random, so every run serves the same content.
		final byte[] body = new byte[200000];
		new Random(1).nextBytes(body);
		ServerSocket holding = holdingServer(body);
		try {
			final AppBean[] apps = new AppBean[3];
			for (int i = 0; i < 3; i++) {
				apps[i] = new AppBean();
				apps[i].app_name = "Queued " + i;
				apps[i].package_name = "com.queue.q" + i;
				apps[i].app_id = "q" + i;
				apps[i].versionCode = 1;
				apps[i].fileSize = body.length;
				apps[i].fileUrl = "http://127.0.0.1:" + holding.getLocalPort() + "/q" + i + ".apk";
				assertEquals(app.getString(R.string.folder_app_download), buttonText(apps[i]));
				DownloadTaskManager.getInstance().onDownloadBtnClick(apps[i]);
				runService(nextService());
			}
			// All three are started, yet only two reach state 1 while the third stays at 0 and
			// shows the wait label.
			await(() -> state(apps[0]) == 1 && state(apps[1]) == 1 && state(apps[2]) == 0);
			assertEquals(app.getString(R.string.folder_app_wait), buttonText(apps[2]));

			// Pausing one when half of it is in lets the waiting one start.
			final File part = new File(DownloadUtils.getTempFileDownloadPath(apps[0].fileUrl));
			// The temp file holds exactly 100000 bytes, the half the server sends before holding.
			await(() -> part.length() == body.length / 2);
			// A click on a running download pauses it, which frees a place for the waiting third
			// download.
			DownloadTaskManager.getInstance().onDownloadBtnClick(apps[0]);
			runService(nextService());
			await(() -> state(apps[0]) == 2 && state(apps[2]) == 1);
			assertEquals(app.getString(R.string.folder_app_continue), buttonText(apps[0]));

			// With a place free again, the resumed one asks for the rest and is whole.
			DownloadTaskManager.getInstance().onDownloadBtnClick(apps[2]);
			runService(nextService());
			await(() -> state(apps[2]) == 2);
			DownloadTaskManager.getInstance().onDownloadBtnClick(apps[0]);
			runService(nextService());
			await(() -> state(apps[0]) == 4);
			assertTrue(Arrays.equals(body, Files.readAllBytes(new File(DownloadUtils.getFileDownloadPath(apps[0].fileUrl)).toPath())));
			assertEquals(app.getString(R.string.folder_app_install), buttonText(apps[0]));
			install(app, "com.queue.q0", "Queued 0", 1);
			assertEquals(app.getString(R.string.folder_app_open), buttonText(apps[0]));
			// The bean asks for versionCode 2 while the package is installed with 1, and the label
			// becomes update.
			AppBean older = new AppBean();
			older.package_name = "com.queue.q3";
			older.versionCode = 2;
			install(app, "com.queue.q3", "Queued 3", 1);
			assertEquals(app.getString(R.string.folder_app_update), buttonText(older));
		} finally {
			// Closing the socket makes the blocked accept throw, and the loop ends on isClosed.
			// applicationExit keeps this test's tasks out of later tests.
			holding.close();
			DownloadTaskManager.getInstance().applicationExit();
		}
	}

	@Test
	public void aDownloadThatCannotWriteItsFileStopsAndOneWithoutATaskStillRuns() throws Exception {
		final AppBean blocked = new AppBean();
		blocked.app_name = "Blocked";
		blocked.package_name = "com.queue.blocked";
		blocked.app_id = "b";
		blocked.versionCode = 1;
		blocked.fileUrl = store.server.url("files/store/apps.json");
		// A directory at the temp path means the download can't write its file, and the task ends
		// in state 2.
		new File(DownloadUtils.getTempFileDownloadPath(blocked.fileUrl)).mkdirs();
		DownloadTaskManager.getInstance().onDownloadBtnClick(blocked);
		runService(nextService());
		await(() -> state(blocked) == 2);

		DownloadHttp http = new DownloadHttp();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A Downloader built without the task manager still streams the same URL into memory,
		// matching the store's apps.json.
		new Downloader(http, http.createHttpGet(blocked.fileUrl)).download(out, -1);
		assertTrue(Arrays.equals(Files.readAllBytes(new File(store.root, "store/apps.json").toPath()), out.toByteArray()));
	}

	private static int rows(ListView list) {
		// The adapter's count includes header and footer views, so they are subtracted to leave
		// only the data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
