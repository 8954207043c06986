/*
 * Helpers for dp-to-pixel conversion and a view's offset within the content frame.
 */
package com.velvoro.stick.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {

	public static int dpToPx(float dp, Resources resources) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
		// The cast truncates, e.g. 3 dp at density 1.5 gives 4.5 and then 4.
		return (int) px;
	}
	
	public static int getRelativeTop(View myView) {  
		// Adds each ancestor's offset up to the content frame, so the view must lie inside that
		// frame.
		if (myView.getId() == android.R.id.content)  
			return myView.getTop();  
		else  
			return myView.getTop() + getRelativeTop((View) myView.getParent());  
	}

	public static int getRelativeLeft(View myView) {  
		if (myView.getId() == android.R.id.content)  
			return myView.getLeft();  
        else  
        	return myView.getLeft() + getRelativeLeft((View) myView.getParent());  
	}
	
}
