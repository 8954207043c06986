/*
 * Opens the search, app-detail and app-update screens, either from FoldersBoxActivity or by
 * intent, and checks them against the apps.json catalogue that StoreRule serves from a local
 * StubServer. Tests steer what the screens see by rewriting apps.json with catalogue, switching
 * the active network with network, and setting installed versions with install. Each screen is
 * started through start, which idles the main looper once, and later loads are waited for with
 * await. setUp clears the process-wide search cache first, because cached recommendations
 * otherwise carry over between tests.
 */
package com.app.myfolder;

import static com.app.myfolder.FolderTestSupport.await;
import static com.app.myfolder.FolderTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.activity.FoldersAppDetailActivity;
import com.app.myfolder.activity.FoldersAppUpdateActivity;
import com.app.myfolder.activity.FoldersBoxActivity;
import com.app.myfolder.activity.FoldersSearchActivity;
import com.app.myfolder.bean.AppBean;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.db.FolderAppDB;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.view.RefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's search, app detail and app update screens, opened from the folder box, against the
 * stand-in store on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

	/**
	 * Gives each test a fresh library, server root and StubServer, and a Chinese default locale
	 * for the test's length.
	 */
	@Rule
	public FolderTestSupport.StoreRule store = new FolderTestSupport.StoreRule();

	private Application app;
	private StubServer server;
	private File apps;

	@Before
	public void setUp() throws Exception {
		app = store.app;
		server = store.server;
		// mSearchAppCache sits on a shared singleton, so recommendations cached by an earlier test
		// would be shown without a request; nulling it makes each test ask the server.
		FolderStoreCache.init().mSearchAppCache = null;
		apps = new File(store.root, "store/apps.json");
	}

	/** Rewrites the catalogue's first match of a text. */
	private void catalogue(String from, String to) throws Exception {
		// Fails at once if the text is absent, so an edit that matched nothing cannot pass
		// silently; Pattern.quote makes brackets and quotes in from match literally.
		String text = new String(Files.readAllBytes(apps.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains(from));
		FolderTestSupport.write(apps, text.replaceFirst(java.util.regex.Pattern.quote(from), to));
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On gives a connected Wi-Fi NetworkInfo; off leaves no active network, which the screens
		// treat as offline.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start, resume and visible; idling afterwards
		// runs work those steps posted before the test reads views.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** The intent the box (the launcher's folder) starts from one of its views. */
	private Intent fromBox(int viewId) {
		// Opens a box with no module extra and returns the intent its click started, since
		// Robolectric records started activities instead of launching them.
		FoldersBoxActivity box = start(FoldersBoxActivity.class, new Intent(app, FoldersBoxActivity.class)).get();
		box.findViewById(viewId).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private static List<String> texts(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void search(FoldersSearchActivity screen, String key) {
		EditText edit = (EditText) screen.findViewById(R.id.folder_search_view_edit);
		shadowOf(screen).setCurrentFocus(edit);
		edit.setText(key);
		// Triggers the search with the title bar's search view, not the IME action.
		screen.findViewById(R.id.folder_common_title_view_search).performClick();
	}

	/** Scrolls the list to its last row and lets it come to rest, as a fling does. */
	private static void scrollToEnd(ListView list) {
		// setSelection moves the list but fires no scroll-state change, so the registered listener
		// is fetched by reflection and called by hand with SCROLL_STATE_IDLE.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchSuggestsFindsAndOpensResults() throws Exception {
		Intent intent = fromBox(R.id.folder_box_search);
		assertEquals(FoldersSearchActivity.class.getName(), intent.getComponent().getClassName());
		final FoldersSearchActivity screen = start(FoldersSearchActivity.class, intent).get();
		final GridView recommend = (GridView) screen.findViewById(R.id.folder_list_search_recommend);
		await(() -> recommend.getAdapter() != null);
		// Eight recommendations, led by Game 1, which has the most downloads (1000 - 1 = 999).
		assertEquals(8, recommend.getAdapter().getCount());
		assertEquals("Game 1", ((AppBean) recommend.getAdapter().getItem(0)).app_name);
		// Their refresh asks again.
		catalogue("\"downloadCount\":40", "\"downloadCount\":5000");
		screen.findViewById(R.id.folder_search_view_recommend_refresh_button).performClick();
		await(() -> "Timer".equals(((AppBean) recommend.getAdapter().getItem(0)).app_name));

		// Typing asks for suggestions: every title holding the key, none dropped.
		EditText edit = (EditText) screen.findViewById(R.id.folder_search_view_edit);
		shadowOf(screen).setCurrentFocus(edit); // the field as a tap leaves it; Robolectric tracks no focus
		edit.setText("t");
		final ListView suggestions = (ListView) screen.findViewById(R.id.folder_list_view_search);
		await(() -> suggestions.getAdapter().getCount() == 3);
		// Case is ignored when matching t, and the titles come in catalogue order, not by
		// downloads, since Timer now has the most.
		assertEquals(Arrays.asList("Torch", "Timer", "Store"), texts(suggestions));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.folder_keyboardLayout).getVisibility());

		// A suggestion's tap searches it; the row opens the detail, its button downloads.
		suggestions.performItemClick(null, 1, 1);
		final ListView results = (ListView) screen.findViewById(R.id.folder_refresh_list_view);
		await(() -> results.getAdapter().getCount() == 1 && results.isShown());
		assertEquals(View.GONE, screen.findViewById(R.id.folder_keyboardLayout).getVisibility());
		// The row click opens the detail with the AppBean as the item extra; the button of a
		// freshly built row starts DownloadService for the same app.
		results.performItemClick(null, 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(FoldersAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.tool.t2", ((AppBean) detail.getParcelableExtra("item")).package_name);
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Timer", text(row, R.id.folder_list_item_view_title));
		row.findViewById(R.id.folder_list_item_view_button).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("com.tool.t2", ((AppBean) download.getParcelableExtra("item")).package_name);

		// With results held, a cleared field shows the recommendations, whose change asks again.
		edit.setText("");
		final View change = screen.findViewById(R.id.folder_search_view_recommend_refresh_button);
		// Setting the count back to 40 returns Game 1 to the front; the wait also needs the button
		// to be clickable.
		catalogue("\"downloadCount\":5000", "\"downloadCount\":40");
		change.performClick();
		await(() -> change.isClickable() && "Game 1".equals(((AppBean) recommend.getAdapter().getItem(0)).app_name));

		// The IME's search action, with nothing found: the tip.
		edit.setText("zzz");
		edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		await(() -> screen.findViewById(R.id.folder_common_view_hline).isShown());

		// An empty key only toasts, and with no active network a search toasts the network
		// failure.
		search(screen, "");
		assertEquals(app.getString(R.string.folder_text_no_search_content), ShadowToast.getTextOfLatestToast());
		network(false);
		search(screen, "Torch");
		assertEquals(app.getString(R.string.folder_text_toast_network_failure), ShadowToast.getTextOfLatestToast());

		// The recommendations are kept for the process: a new screen shows them without asking.
		network(true);
		// With apps.json deleted, any request fails, so eight items on the new screen can come
		// only from the cache kept since the first screen.
		apps.delete();
		final GridView again = (GridView) start(FoldersSearchActivity.class, intent).get().findViewById(R.id.folder_list_search_recommend);
		assertEquals(8, again.getAdapter().getCount());
	}

	@Test
	public void searchResultsPageUntilTheServerAnswersNone() throws Exception {
		final FoldersSearchActivity screen = start(FoldersSearchActivity.class, fromBox(R.id.folder_box_search)).get();
		search(screen, "game");
		final RefreshListView results = (RefreshListView) screen.findViewById(R.id.folder_refresh_list_view);
		// The first page holds 10 of the 13 games matching game; scrolling to the end fetches the
		// other 3, with Game 11 at index 10.
		await(() -> results.getAdapter().getCount() == 10);
		scrollToEnd(results);
		await(() -> results.getAdapter().getCount() == 13);
		assertEquals("Game 11", ((AppBean) results.getAdapter().getItem(10)).app_name);
		scrollToEnd(results);
		// A second scroll asks for a page after the thirteenth, gets none, and the list marks
		// itself at its end without growing.
		await(() -> results.isAtLast());
		assertEquals(13, results.getAdapter().getCount());
	}

	@Test
	public void detailShowsTheAppItsScreenshotsAndDownloads() throws Exception {
		// replaceFirst edits only the first match: the first call gives Game 1 three screenshots,
		// and the second, now matching Game 2, leaves it none.
		catalogue("\"screens\":[\"shot1.png\",\"shot2.png\"]", "\"screens\":[\"shot1.png\",\"shot2.png\",\"shot3.png\"]");
		catalogue("\"screens\":[\"shot1.png\",\"shot2.png\"]", "\"screens\":[]");
		FolderBean.FTaskItemBean games = new FolderBean.FTaskItemBean();
		games.countId = "1";
		games.title = "Games";
		games.category = "GAME";
		games.recommendType = "GAME";
		games.display = 1;
		// Only the Games folder goes into the local table, so the box opened with module 1 lists
		// games.
		FolderAppDB.updateFolderTasks(Arrays.asList(games));
		FoldersBoxActivity box = start(FoldersBoxActivity.class, new Intent(app, FoldersBoxActivity.class).putExtra("module", "1")).get();
		final ListView list = (ListView) box.findViewById(R.id.folder_box_main_listview);
		// Counts data rows alone, header and footer views excluded; the first page holds 10.
		await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		// Clicks on the first two data rows record detail intents for Game 1 and Game 2.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent second = shadowOf(app).getNextStartedActivity();

		ActivityController<FoldersAppDetailActivity> shown = start(FoldersAppDetailActivity.class, intent);
		FoldersAppDetailActivity detail = shown.get();
		View page = detail.getWindow().getDecorView();
		assertEquals("Game 1", text(page, R.id.folder_appdetail_app_name));
		// g01's apk is 4000 + 1 * 100 = 4100 bytes, formatted as the screen does.
		assertEquals(FileUtil.formatFileSize(4100), text(page, R.id.folder_appdetail_app_size));
		assertEquals("版本：2.0", text(page, R.id.folder_appdetail_app_version));
		assertEquals("About Game 1", text(page, R.id.folder_appdetail_app_adword));
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.folder_appdetail_pager);
		// Three pages, one for each of Game 1's screenshots.
		await(() -> pager.getAdapter().getCount() == 3);

		Button button = (Button) detail.findViewById(R.id.folder_appdetail_download_progress);
		assertEquals(app.getString(R.string.folder_app_download), button.getText().toString());
		button.performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Installing version 2, equal to the catalogue's, turns the button into the open label on
		// a fresh detail screen.
		install(app, "com.game.g01", "Game 1", 2);
		Button installed = (Button) start(FoldersAppDetailActivity.class, intent).get().findViewById(R.id.folder_appdetail_download_progress);
		assertEquals(app.getString(R.string.folder_app_open), installed.getText().toString());

		// Another app, with no screenshots, opened on this screen shows the two placeholders alone.
		shown.newIntent(second);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("Game 2", text(page, R.id.folder_appdetail_app_name));
		// With an empty screens list the pager still has two pages.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.folder_appdetail_pager)).getAdapter().getCount());

		detail.findViewById(R.id.folder_header_appdetail_cancel).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void updatesListOnlyNewerVersionsOfInstalledApps() throws Exception {
		// 40 copies of a 20-character sentence make 800 characters, to check that the expanded row
		// shows the full text.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			longText.append("Faster and smaller. ");
		}
		catalogue("New in Game 1", longText.toString());
		// g01 and t1 at version 1 are behind the catalogue's 2; g02 at 2 and g03 at 3 are not, so
		// two rows appear, and g03 shows that a higher installed version is left out.
		install(app, "com.game.g01", "Game 1", 1);
		install(app, "com.game.g02", "Game 2", 2);
		install(app, "com.game.g03", "Game 3", 3);
		install(app, "com.tool.t1", "Torch", 1);
		Intent intent = fromBox(R.id.folder_box_update_layout);
		assertEquals(FoldersAppUpdateActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<FoldersAppUpdateActivity> c = start(FoldersAppUpdateActivity.class, intent);
		final ListView list = (ListView) c.get().findViewById(R.id.folder_list_view);
		await(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((AppBean) list.getAdapter().getItem(i)).package_name);
		}
		assertEquals(Arrays.asList("com.game.g01", "com.tool.t1"), names);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.0", text(row, R.id.folder_appupdate_tv_old_version));
		assertEquals(" - 2.0", text(row, R.id.folder_appupdate_tv_new_version));
		assertEquals(FileUtil.formatFileSize(4100), text(row, R.id.folder_appupdate_tv_pkgsize));
		assertEquals(app.getString(R.string.folder_app_update), text(row, R.id.folder_list_item_view_button));
		assertEquals(View.GONE, row.findViewById(R.id.folder_appupdate_tv_update_info).getVisibility());
		// The expand click changes state the adapter reads when the same row is rebuilt with
		// getView, which then shows the update info.
		row.findViewById(R.id.folder_list_item_layout_expand).performClick();
		row = list.getAdapter().getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.folder_appupdate_tv_update_info).getVisibility());
		assertEquals(longText.toString().trim(), text(row, R.id.folder_appupdate_tv_update_info).trim());

		View all = c.get().findViewById(R.id.folder_appupdate_tv_update_all);
		assertTrue(all.isShown());
		// Update all starts DownloadService once for each listed app, in list order.
		all.performClick();
		assertEquals("com.game.g01", ((AppBean) shadowOf(app).getNextStartedService().getParcelableExtra("item")).package_name);
		assertEquals("com.tool.t1", ((AppBean) shadowOf(app).getNextStartedService().getParcelableExtra("item")).package_name);

		c.pause().stop().destroy();
		// After the screen is destroyed, folder_config keeps the count of listed updates, 2.
		assertEquals(2, app.getSharedPreferences("folder_config", 0).getInt("appupdate_count", -1));
	}

	@Test
	public void updatesShowNoUpdatesAndErrorPanelsAndRetry() throws Exception {
		install(app, "com.game.g02", "Game 2", 2);
		final Intent intent = fromBox(R.id.folder_box_update_layout);
		final FoldersAppUpdateActivity none = start(FoldersAppUpdateActivity.class, intent).get();
		// Only g02, at the catalogue's version, is installed, so the screen shows the no-update
		// panel and saves a count of 0.
		await(() -> none.findViewById(R.id.folder_noupdate_layout).isShown());
		assertEquals(0, app.getSharedPreferences("folder_config", 0).getInt("appupdate_count", -1));

		// No network: the error panel; its retry says so, a returning network asks again.
		network(false);
		// With no active network the error panel is shown right after start, without waiting for a
		// request.
		final FoldersAppUpdateActivity offline = start(FoldersAppUpdateActivity.class, intent).get();
		assertTrue(offline.findViewById(R.id.folder_network_error_layout).isShown());
		offline.findViewById(R.id.folder_network_error_retry).performClick();
		assertEquals(app.getString(R.string.folder_text_toast_network_failure), ShadowToast.getTextOfLatestToast());
		network(true);
		// Sending CONNECTIVITY_ACTION after the network returns makes the open screen ask again
		// and reach the no-update panel.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> offline.findViewById(R.id.folder_noupdate_layout).isShown());

		// A failed request: the error panel, whose retry asks again.
		String[] domains = Const.domains;
		// The server does not serve this path, so the request fails; domains is restored before
		// the retry so that the retry succeeds.
		Const.domains = new String[] { server.url("nowhere/") };
		final FoldersAppUpdateActivity failed = start(FoldersAppUpdateActivity.class, intent).get();
		await(() -> failed.findViewById(R.id.folder_network_error_layout).isShown());
		Const.domains = domains;
		failed.findViewById(R.id.folder_network_error_retry).performClick();
		await(() -> failed.findViewById(R.id.folder_noupdate_layout).isShown());
		assertFalse(failed.findViewById(R.id.folder_network_error_layout).isShown());
	}
}
