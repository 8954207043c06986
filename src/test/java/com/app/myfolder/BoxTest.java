package com.app.myfolder;

import static com.app.myfolder.FolderTestSupport.await;
import static com.app.myfolder.FolderTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.activity.FoldersBoxActivity;
import com.app.myfolder.bean.FolderBean;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.db.AppStartDB;
import com.app.myfolder.db.FolderAppDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import localserver.StubServer;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * The folder box, adding apps, and the download manager, against the stand-in store on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private StubServer server;
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		app = RuntimeEnvironment.getApplication();
		FolderTestSupport.restartFolderLibrary(app);
		server = FolderTestSupport.startStore(folder.newFolder("server"));
	}

	@After
	public void tearDown() {
		server.stop();
		Locale.setDefault(locale);
	}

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
		assertEquals("Games", ((TextView) games.findViewById(R.id.folder_box_title)).getHint().toString());
		assertEquals(java.util.Arrays.asList("+"), cells(games));

		FoldersBoxActivity launcher = open(null);
		assertEquals(app.getString(R.string.folder_app_name), ((TextView) launcher.findViewById(R.id.folder_box_title)).getHint().toString());
		assertEquals(java.util.Arrays.asList("com.android.calculator2", "com.android.deskclock", "+"), cells(launcher));
		assertEquals(2, AppStartDB.getAppStartList("0").size());
	}

	@Test
	public void storeContentFillsGridHotAppAndList() throws Exception {
		folders();
		final FoldersBoxActivity box = open("1");
		final GridView recommend = (GridView) box.findViewById(R.id.folder_recommend_gridview);
		final ListView list = (ListView) box.findViewById(R.id.folder_box_main_listview);
		await(() -> recommend.getAdapter() != null && rows(list) == 10);
		assertEquals(4, recommend.getAdapter().getCount());
		View hot = box.findViewById(R.id.folder_single_recommend_header_layout);
		assertEquals(View.VISIBLE, hot.getVisibility());
		assertEquals("Game 1", ((TextView) hot.findViewById(R.id.folder_list_item_view_title)).getText().toString());
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
