package com.app.myfolder.util;

import android.graphics.Bitmap;

public class PhotoUtil {

	/**
	 * The bitmap scaled to width x height. The last two values offset the part of the source that
	 * is scaled; 0, 0 scales all of it.
	 */
	public static Bitmap scaleImg(Bitmap src, int width, int height, int x, int y) {
		Bitmap part = (x == 0 && y == 0) ? src : Bitmap.createBitmap(src, x, y, src.getWidth() - x, src.getHeight() - y);
		return Bitmap.createScaledBitmap(part, width, height, true);
	}
}
