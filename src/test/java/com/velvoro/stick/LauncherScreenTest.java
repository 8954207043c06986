/*
 * Renders the first screen of one launcher activity under Robolectric's native graphics. The test
 * finds the class through the package manager's launcher query, sets up the activity, and lays its
 * decor view out at 480 by 800. It then draws the view into a bitmap and walks the view tree for
 * visible texts.
 */
package com.velvoro.stick;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from one of the manifest's launcher entries (system property "launcher", the
 * guide by default) and leaves its first screen in target/NAME.png and its texts in
 * target/NAME.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherScreenTest {

	/** The launcher entry of the manifest whose activity is that class. */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> launcher(Context context, String className) {
		// Only activities answering ACTION_MAIN with CATEGORY_LAUNCHER inside this app's own
		// package count, so an activity without a launcher filter fails here.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(main, 0);
		for (ResolveInfo entry : entries) {
			// The comparison uses the fully qualified name, so the "launcher" property must hold
			// the whole class name.
			if (entry.activityInfo.name.equals(className)) {
				try {
					return (Class<? extends Activity>) Class.forName(className);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError(className + " is no launcher entry of the manifest");
	}

	/**
	 * Walks depth first in child order and writes each shown, non-empty TextView as one line.
	 */
	private static void texts(View view, PrintWriter out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void firstScreenShows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String name = System.getProperty("launcher", "com.velvoro.stick.ui.GuideActivity");
		Activity activity = Robolectric.buildActivity(launcher(context, name)).setup().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// EXACTLY specs force 480 by 800 whatever the emulated display, so the drawing fills the
		// bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// Keeps the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name
		// is kept.
		String simple = name.substring(name.lastIndexOf('.') + 1);
		FileOutputStream png = new FileOutputStream(new File("target", simple + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		File txt = new File("target", simple + ".txt");
		PrintWriter out = new PrintWriter(txt, "UTF-8");
		texts(root, out);
		out.close();
		// A screen with no visible text leaves the file empty and fails here.
		assertTrue(txt.length() > 0);
	}
}
