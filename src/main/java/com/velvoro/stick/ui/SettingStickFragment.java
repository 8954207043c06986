/*
 * Shows which action is assigned to each of four operation slots and lets the user reassign them.
 * Each slot row carries its slot number as a tag. A tap opens ActionSelectActivity with that slot
 * and its current action from LocalUtil.oper, and the result comes back through onActivityResult
 * under request code 100. The returned pair is written to LocalUtil and to SharedPreferencesUtil
 * under "oper" plus the slot number, then passed to DCEvent, and refresh redraws that slot's icon
 * and name.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCEvent;
import com.dataeye.channel.DCPage;
import com.velvoro.stick.R;
import com.velvoro.stick.utils.LocalUtil;
import com.velvoro.stick.utils.SharedPreferencesUtil;

public final class SettingStickFragment extends Fragment implements View.OnClickListener {

	/**
	 * Slot and action last sent to the selection activity or received back from it.
	 */
	private int mOperIndex = 0;
	private int mActionIndex = 0;

	private RelativeLayout mLayout_oper_one;
	private RelativeLayout mLayout_oper_two;
	private RelativeLayout mLayout_oper_three;
	private RelativeLayout mLayout_oper_four;

	private ImageView mActionImageOne;
	private TextView mActionNameOne;
	private ImageView mActionImageTwo;
	private TextView mActionNameTwo;
	private ImageView mActionImageThree;
	private TextView mActionNameThree;
	private ImageView mActionImageFour;
	private TextView mActionNameFour;

	/**
	 * Action labels, which share their positions with array_image. An action index therefore picks
	 * both a name and an icon, and it must lie within 0 to 5.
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

	/**
	 * Slot labels indexed by slot number 0 to 3, used here only to name the DCEvent event.
	 */
	private int[] oper_name = {
			R.string.stick_guide_oper_one,
			R.string.stick_guide_oper_two,
			R.string.stick_guide_oper_three,
			R.string.stick_guide_oper_four
	};

	private final int SIZE = 6;
	private int[] Opers = new int[SIZE];
	private int[] Actions = new int[SIZE];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_guide,
				container, false);

		initViews(view);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void initViews(View container) {

		mLayout_oper_one = (RelativeLayout) container.findViewById(R.id.layout_oper_one);
		mLayout_oper_one.setOnClickListener(this);
		// onClick reads this tag back as the slot number, so tags 0 to 3 must follow the same slot
		// order that refresh uses.
		mLayout_oper_one.setTag(0);
		mActionImageOne = (ImageView) container.findViewById(R.id.action_one_image);
		mActionNameOne = (TextView) container.findViewById(R.id.action_one_name);
		
		mLayout_oper_two = (RelativeLayout) container.findViewById(R.id.layout_oper_two);
		mLayout_oper_two.setOnClickListener(this);
		mLayout_oper_two.setTag(1);
		mActionImageTwo = (ImageView) container.findViewById(R.id.action_two_image);
		mActionNameTwo = (TextView) container.findViewById(R.id.action_two_name);
		
		mLayout_oper_three = (RelativeLayout) container.findViewById(R.id.layout_oper_three);
		mLayout_oper_three.setOnClickListener(this);
		mLayout_oper_three.setTag(2);
		mActionImageThree = (ImageView) container.findViewById(R.id.action_three_image);
		mActionNameThree = (TextView) container.findViewById(R.id.action_three_name);
		
		mLayout_oper_four = (RelativeLayout) container.findViewById(R.id.layout_oper_four);
		mLayout_oper_four.setOnClickListener(this);
		mLayout_oper_four.setTag(3);
		mActionImageFour = (ImageView) container.findViewById(R.id.action_four_image);
		mActionNameFour = (TextView) container.findViewById(R.id.action_four_name);
	}

	/**
	 * Redraws all four slots from LocalUtil.oper once onCreateView has returned.
	 */
	private void initData() {
		refresh(0, LocalUtil.oper[0]);
		refresh(1, LocalUtil.oper[1]);
		refresh(2, LocalUtil.oper[2]);
		refresh(3, LocalUtil.oper[3]);
	}
	
	/**
	 * oper picks the slot's image and text pair, and action indexes array_image and array_name.
	 * Slot numbers outside 0 to 3 are ignored.
	 */
	private void refresh(int oper, int action) {
		if (oper == 0) {
			mActionImageOne.setImageResource(array_image[action]);
			mActionNameOne.setText(array_name[action]);
		} else if (oper == 1) {
			mActionImageTwo.setImageResource(array_image[action]);
			mActionNameTwo.setText(array_name[action]);
		} else if (oper == 2) {
			mActionImageThree.setImageResource(array_image[action]);
			mActionNameThree.setText(array_name[action]);
		} else if (oper == 3) {
			mActionImageFour.setImageResource(array_image[action]);
			mActionNameFour.setText(array_name[action]);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 100:
				// This runs only when the returned Intent is non-null, and any extra missing from
				// it falls back to slot 0 or action 0.
				if (data != null) {
					mOperIndex = data.getIntExtra("oper", 0);
					mActionIndex = data.getIntExtra("action", 0);
					LocalUtil.update(getActivity(), mOperIndex, mActionIndex);
					DCEvent.onEvent(getString(oper_name[mOperIndex]), getString(array_name[mActionIndex]));
					// The key is "oper" followed by the slot number, so slot 2 with action 4
					// stores 4 under "oper2".
					SharedPreferencesUtil.getInstance(getActivity()).putInt("oper"+mOperIndex, mActionIndex);
					refresh(mOperIndex, mActionIndex);
				}
		}
	}

	@Override
	public void onClick(View view) {
		// Only the four slot rows register this listener, so every view that reaches it has an
		// Integer tag.
		int tag = (Integer)view.getTag();
		Intent i = new Intent(getActivity(), ActionSelectActivity.class);
		mOperIndex = tag;
		mActionIndex = LocalUtil.oper[tag];
		i.putExtra("oper", mOperIndex);
		i.putExtra("action", mActionIndex);
		startActivityForResult(i, 100);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page entry here is paired with the exit in onPause under the same page name.
		DCPage.onEntry("SettingStickFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		DCPage.onExit("SettingStickFragment");
	}
}
