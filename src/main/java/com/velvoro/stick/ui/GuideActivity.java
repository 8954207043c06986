package com.velvoro.stick.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The app's first screen: hosts the last guide page, Fragment3.
 */
public class GuideActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment3()).commit();
		}
	}
}
