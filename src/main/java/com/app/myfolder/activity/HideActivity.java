/*
 * Empty activity that calls only the base onCreate and sets no layout.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * HideActivity占位
 */
public class HideActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
