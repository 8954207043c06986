/*
 * Shows six actions in a grid, highlights the one passed in as "action", and returns the tapped
 * choice to the caller. onCreate reads the "oper" and "action" extras, then posts initData, which
 * builds one ActionBean per entry of the name and image arrays and installs the click listener. A
 * tap moves the selected flag to the tapped cell, refreshes the adapter, then posts a result
 * carrying the unchanged "oper" and the new "action" and finishes.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvoro.stick.R;
import com.velvoro.stick.adapter.ActionGridViewAdapter;
import com.velvoro.stick.bean.ActionBean;

import java.util.ArrayList;
import java.util.List;

public class ActionSelectActivity extends Activity{

	private GridView mGridView;
	/** ActionGridViewAdapter **/
	private ActionGridViewAdapter mAdapter;
	/**  Data ***/
	private List<ActionBean> mActionData = new ArrayList<ActionBean>();
	
	/**
	 * Defaults used when the launching intent lacks the extras; mOperIndex is never changed here
	 * and is only handed back in the result.
	 */
	private int mOperIndex = 1;
	private int mActionIndex = 1;
	
	/**
	 * array_name and array_image are parallel: initData reads both with the same index, so they
	 * must keep the same length and order.
	 */
	private int[] array_name = {
			R.string.stick_guide_oper_action_one,
			R.string.stick_guide_oper_action_two,
			R.string.stick_guide_oper_action_three,
			R.string.stick_guide_oper_action_four,
			R.string.stick_guide_oper_action_five,
			R.string.stick_guide_oper_action_six
	};
	
	private int[] array_image = {
			R.drawable.stick_action_camera,
			R.drawable.stick_action_video,
			R.drawable.stick_action_shot,
			R.drawable.stick_action_flashlight,
			R.drawable.stick_action_reverse,
			R.drawable.stick_action_flash
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_select);
		mGridView = (GridView) findViewById(R.id.action_gridview);
		Intent i = getIntent();
		if (i != null) {
			mOperIndex = i.getIntExtra("oper", 1);
			mActionIndex = i.getIntExtra("action", 1);
		}
		new Handler().post(new Runnable() {
			@Override
            public void run() {
				initData();
            }
		});
	}
	
	private void initData() {
		ActionBean ab = null;
		for (int i = 0; i < array_name.length; i++) {
			ab = new ActionBean();
			ab.name = array_name[i];
			ab.imageID = array_image[i];
			ab.isSelected = false;
			// The index is zero-based, so an incoming action of 2 highlights the third cell; a
			// value outside 0 to 5 leaves every cell unselected.
			if (i == mActionIndex) {
				ab.isSelected = true;
			}
			mActionData.add(ab);
		}
		mAdapter = new ActionGridViewAdapter(this, mActionData);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				try {
					mActionIndex = position;
					// Exactly one cell ends up selected, so the grid never shows two highlights at
					// once.
					for (int index = 0; index < array_name.length; index++) {
						if (position == index) {
							mActionData.get(index).isSelected = true;
						} else {
							mActionData.get(index).isSelected = false;
						}
					}
					mAdapter.notifyDataSetChanged();
					// setResult and finish run in a later main-thread message, after this click
					// handler and the adapter refresh call have returned.
					new Handler().post(new Runnable() {
						@Override
                        public void run() {
							// Only the extras matter: the caller reads "oper" and "action" from
							// the result intent, not its target class.
							Intent intent = new Intent(ActionSelectActivity.this, ActionSelectActivity.class);
							intent.putExtra("oper", mOperIndex);
							intent.putExtra("action", mActionIndex);
							setResult(RESULT_OK, intent);
							finish();
                        }
					});
				} catch (Exception e) {
				}
			}
		});
	}
	
	// Swallows all key presses, including back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Finishing without setResult gives the caller RESULT_CANCELED, so no choice is saved.
	 */
	public void clickLayout(View view) {
		finish();
	}
}
