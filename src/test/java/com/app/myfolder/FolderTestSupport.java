package com.app.myfolder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.app.myfolder.download.ConnectionMonitor;
import com.app.myfolder.download.DownloadTaskManager;
import com.app.myfolder.util.Const;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import localserver.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the folder library's tests share: the library started for this test's Application, and a
 * stand-in store on loopback with a small catalogue.
 */
public class FolderTestSupport {

	/**
	 * A test's folder library, started afresh, and its stand-in store in a temporary folder, in the
	 * Chinese locale that shows the box's search and update.
	 */
	public static class StoreRule extends ExternalResource {
		private final TemporaryFolder folder = new TemporaryFolder();
		private Locale locale;
		public Application app;
		public File root;
		public StubServer server;

		@Override
		protected void before() throws Throwable {
			folder.create();
			locale = Locale.getDefault();
			Locale.setDefault(Locale.CHINA);
			app = RuntimeEnvironment.getApplication();
			restartFolderLibrary(app);
			root = folder.newFolder("server");
			server = startStore(root);
		}

		@Override
		protected void after() {
			server.stop();
			Locale.setDefault(locale);
			folder.delete();
		}
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Robolectric makes a new Application for each test while the library's statics stay from the
	 * first: start the library for this one, as the app's start does once a process, unless this
	 * Application has started it already.
	 */
	public static void restartFolderLibrary(Application app) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (FolderConfig.getApplicationContext() == app) {
			return;
		}
		DownloadTaskManager old = (DownloadTaskManager) field(DownloadTaskManager.class, "mInstance").get(null);
		if (old != null) {
			old.applicationExit();
		}
		field(DownloadTaskManager.class, "mInstance").set(null, null);
		((Set<?>) field(ConnectionMonitor.class, "mListeners").get(null)).clear();
		field(FolderConfig.class, "mContext").set(null, null);
		field(FolderConfig.class, "mDownloadmMonitor").set(null, null);
		FolderConfig.init(app);
	}

	/**
	 * A server that ignores Range, as many do: every request gets the whole body with 200, its
	 * first pause bytes at once and the rest when go opens.
	 */
	public static HttpServer wholeFileServer(final byte[] body, final int pause, final CountDownLatch go) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body, 0, pause);
			out.flush();
			try {
				go.await();
			} catch (InterruptedException e) {
			}
			out.write(body, pause, body.length - pause);
			out.close();
		});
		server.start();
		return server;
	}

	/** Runs the main looper, its clock going on with the real one, until the condition holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Installs a launchable app. */
	public static void install(Application app, String packageName, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 10000);
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.enabled = true;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ActivityInfo activity = new ActivityInfo();
		activity.name = main.getClassName();
		activity.packageName = packageName;
		activity.applicationInfo = info.applicationInfo;
		activity.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * The stand-in store in a new folder: games g01..g13 (GAME, each with an apk of 4000 + n*100
	 * bytes), tools t1 and t2 (TOOL), the store app "store" as the spread app, and the folders 1
	 * (games) and 2 (tools), both displayed. Const.domains points at it.
	 */
	public static StubServer startStore(File root) throws Exception {
		File store = new File(root, "store");
		store.mkdirs();
		StringBuilder apps = new StringBuilder("[");
		for (int n = 1; n <= 13; n++) {
			String pkg = String.format("com.game.g%02d", n);
			apps.append(app(store, pkg, "Game " + n, "GAME", 4000 + n * 100, 1000 - n)).append(',');
		}
		apps.append(app(store, "com.tool.t1", "Torch", "TOOL", 3000, 50)).append(',');
		apps.append(app(store, "com.tool.t2", "Timer", "TOOL", 3100, 40)).append(',');
		apps.append(app(store, "com.velvoro.store", "Store", "STORE", 5000, 10)).append(']');
		write(new File(store, "apps.json"), apps.toString());
		write(new File(store, "folders.json"), "{\"openAppstore\":1,\"storeClass\":\"com.velvoro.store\",\"spread\":\"com.velvoro.store\","
				+ "\"folders\":[{\"countId\":\"1\",\"title\":\"Games\",\"iconUrl\":\"icon.png\",\"recommendType\":\"GAME\",\"category\":\"GAME\",\"shortcutId\":1,\"display\":1},"
				+ "{\"countId\":\"2\",\"title\":\"Tools\",\"iconUrl\":\"icon.png\",\"recommendType\":\"TOOL\",\"category\":\"TOOL\",\"shortcutId\":2,\"display\":1}]}");
		StubServer server = new StubServer(root, 0);
		Const.domains = new String[] { server.url("appStore/") };
		return server;
	}

	private static String app(File store, String pkg, String title, String category, int size, int downloads) throws Exception {
		byte[] apk = new byte[size];
		for (int i = 0; i < size; i++) {
			apk[i] = (byte) (i * 7 + pkg.length());
		}
		Files.write(new File(store, pkg + ".apk").toPath(), apk);
		return "{\"title\":\"" + title + "\",\"pkgname\":\"" + pkg + "\",\"countId\":\"" + pkg + "\",\"category\":\"" + category
				+ "\",\"apk\":\"" + pkg + ".apk\",\"versionCode\":2,\"versionName\":\"2.0\",\"downloadCount\":" + downloads
				+ ",\"adWord\":\"About " + title + "\",\"screens\":[\"shot1.png\",\"shot2.png\"],\"updateInfo\":\"New in " + title + "\"}";
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
