/*
 * Shows and edits camera settings stored in the default SharedPreferences under keys taken from
 * PreferenceKeys. Three rows (quality, burst mode, burst interval) each open a MaterialDialog that
 * lists the choices with radio buttons. Tapping a choice marks it, and a message posted with a 500
 * ms delay then closes the dialog, while refreshDialogSetting turns the list position into the
 * stored string. Four check boxes write their boolean preferences directly on click. The fields
 * type and default_index carry the open dialog's setting from showDialog through initListData to
 * refreshDialogSetting, so these single fields hold one dialog's state at a time.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvoro.stick.R;
import com.velvoro.stick.bean.ActionBean;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.sourceforge.opencamera.PreferenceKeys;

public final class SettingCameraFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * 布局管理器
	 */
	private RelativeLayout mLayout_setting_camera_photo;
	private RelativeLayout mLayout_setting_camera_shot;
	private RelativeLayout mLayout_setting_camera_shot_delay;

	/**
	 * 视图
	 */
	private ListView mListView;
	private TextView mCamerQuality;
	private TextView mShotMode;
	private TextView mShotDelay;
	private CheckBox mGps;
	private CheckBox mStable;
	private CheckBox mVideoTime;
	private CheckBox mSound;

	private MaterialDialog mMaterialDialog;
	private TextView mTitle;

	/**
	 * Which setting the current dialog edits: 0 is quality, 1 is burst mode and 2 is burst
	 * interval, in the same order as title_array. showDialog sets it, and refreshDialogSetting
	 * reads it later when the delayed message arrives.
	 */
	private int type = 0;
	/**
	 * List position that is pre-selected when the dialog's list is built; initListData marks the
	 * item at this index as selected.
	 */
	private int default_index = 0;
	private int[] title_array = { R.string.stick_setting_camera_quality,
			R.string.stick_setting_camera_shot_title,
			R.string.stick_setting_camera_delay };

	/**
	 * Positions here line up with the stored quality strings "100", "90" and "60" used by
	 * getQualityIndex and refreshDialogSetting.
	 */
	private int[] quality_name = { R.string.stick_setting_camera_quality_100,
			R.string.stick_setting_camera_quality_90,
			R.string.stick_setting_camera_quality_60 };

	/**
	 * Position 0 pairs with stored burst mode "1", and positions 1 to 3 pair with "3" to "5".
	 * refreshDialogSetting computes these values and getBurstModeIndex reverses them.
	 */
	private int[] shot_name = { R.string.stick_setting_camera_shot_close,
			R.string.stick_setting_camera_shot_one,
			R.string.stick_setting_camera_shot_two,
			R.string.stick_setting_camera_shot_three };

	/**
	 * Positions pair with the stored intervals "0", "3", "5" and "10".
	 */
	private int[] burst_delay_name = { R.string.stick_setting_camera_delay_close,
			R.string.stick_setting_camera_delay_3s,
			R.string.stick_setting_camera_delay_5s,
			R.string.stick_setting_camera_delay_10s };

	/**
	 * Lists one ActionBean per choice and keeps exactly one isSelected flag true when a radio
	 * button is tapped. The same tap schedules the message that closes the dialog and saves the
	 * choice.
	 */
	public class SettingListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ActionBean> list;

		public SettingListAdapter(Context ctx, List<ActionBean> apps) {
			list = apps;

			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row brings its ViewHolder back from the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_setting_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.list_item_rb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ActionBean ab = (ActionBean) getItem(position);
			holder.title.setText(ab.name);
			// The checked state is set both ways because a recycled row may still show the
			// previous item's state.
			if (ab.isSelected) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			// The listener is replaced on every bind, so it captures this row's current position
			// rather than the position of an earlier item shown in the same view.
			holder.radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateStatus(position);
					// The message has what=1 and arg1 set to the position, and the 500 ms delay
					// lets the new radio state show before mHandler dismisses the dialog. For
					// example, tapping the third quality item sends arg1=2, which stores "60".
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(1, position, 0, null), 500);
				}
			});

			return convertView;
		}

		/**
		 * Clears every other item's flag so that only pos stays selected, then redraws the list.
		 */
		private void updateStatus(int pos) {
			for (int i = 0; i < list.size(); i++) {
				if (i == pos) {
					((ActionBean) getItem(i)).isSelected = true;
				} else {
					((ActionBean) getItem(i)).isSelected = false;
				}
			}
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView title;
			RadioButton radioButton;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_camera,
				container, false);

		initViews(view);

		// initData runs after onCreateView returns, on a later pass of the main thread's queue, by
		// which time initViews has assigned every view it touches.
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

	/**
	 * The rows open selection dialogs and the check boxes save immediately; all of them route
	 * through onClick, which tells them apart by comparing identities.
	 */
	private void initViews(View container) {
		mLayout_setting_camera_photo = (RelativeLayout) container
				.findViewById(R.id.layout_setting_camera_photo);
		mLayout_setting_camera_photo.setOnClickListener(this);
		mCamerQuality = (TextView) container
				.findViewById(R.id.setting_camera_photo_quality);

		mLayout_setting_camera_shot = (RelativeLayout) container
				.findViewById(R.id.layout_setting_camera_shot);
		mLayout_setting_camera_shot.setOnClickListener(this);
		mShotMode = (TextView) container
				.findViewById(R.id.setting_camera_shot_mode);

		mLayout_setting_camera_shot_delay = (RelativeLayout) container
				.findViewById(R.id.layout_stick_setting_camera_delay);
		mLayout_setting_camera_shot_delay.setOnClickListener(this);
		mShotDelay = (TextView) container
				.findViewById(R.id.stick_setting_camera_delay_value);

		mGps = (CheckBox) container.findViewById(R.id.stick_setting_video_switch_gps);
		mStable = (CheckBox) container.findViewById(R.id.stick_setting_video_switch_stable);
		mVideoTime = (CheckBox) container
				.findViewById(R.id.stick_setting_video_switch_time);
		mSound = (CheckBox) container.findViewById(R.id.stick_setting_video_shot_sound);

		mSound.setOnClickListener(this);
		mGps.setOnClickListener(this);
		mStable.setOnClickListener(this);
		mVideoTime.setOnClickListener(this);
	}

	private void initData() {
		// Only true values are applied, so a false preference leaves each box in the state its
		// layout gives it.
		if (getVideoStable()) {
			mStable.setChecked(true);
		}
		if (getTakeSound()) {
			mSound.setChecked(true);
		}
		if (getGpsLocation()) {
			mGps.setChecked(true);
		}
		if (getVideoTime()) {
			mVideoTime.setChecked(true);
		}
		initQuality();
		// Preference strings are turned into array positions before the label is looked up; for
		// example, a stored burst mode of "4" gives index 2.
		mShotMode.setText(shot_name[getBurstModeIndex()]);
		mShotDelay.setText(burst_delay_name[getBurstIntervalIndex()]);
	}

	@Override
	public void onClick(View view) {
		if (view == mLayout_setting_camera_photo) {
			showDialog(0, getQualityIndex());
		} else if (view == mLayout_setting_camera_shot) {
			showDialog(1, getBurstModeIndex());
		} else if (view == mLayout_setting_camera_shot_delay) {
			showDialog(2, getBurstIntervalIndex());
		} else if (view == mGps) {
			updateGpsLocation(mGps.isChecked());
		} else if (view == mStable) {
			updateStable(mStable.isChecked());
		} else if (view == mVideoTime) {
			updateVideoTime(mVideoTime.isChecked());
		}  else if (view == mSound) {
			updateTakeSound(mSound.isChecked());
		}
	}

	/**
	 * Builds the choices for the setting named by type and flags the one at default_index. If type
	 * matches none of 0 to 2, array_length stays 0 and the list is empty.
	 */
	private void initListData() {
		List<ActionBean> data = new ArrayList<ActionBean>();
		int array_length = 0;
		int[] array_ref = null;
		if (type == 0) {
			array_length = quality_name.length;
			array_ref = quality_name;
		} else if (type == 1) {
			array_length = shot_name.length;
			array_ref = shot_name;
		} else if (type == 2) {
			array_length = burst_delay_name.length;
			array_ref = burst_delay_name;
		}

		for (int i = 0; i < array_length; i++) {
			ActionBean ab = new ActionBean();
			ab.name = array_ref[i];
			if (default_index == i) {
				ab.isSelected = true;
			} else {
				ab.isSelected = false;
			}
			data.add(ab);
		}
		SettingListAdapter adapter = new SettingListAdapter(getActivity(), data);
		mListView.setAdapter(adapter);
	}

	private void showDialog(int setting_type, int setting_default_index) {
		type = setting_type;
		default_index = setting_default_index;
		// Each call inflates a new content view and ListView, so mListView always points at the
		// list of the latest dialog.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_setting_select, null);
		mListView = (ListView) contentView.findViewById(R.id.listview);
		mTitle = (TextView) contentView.findViewById(R.id.setting_select_title);
		mTitle.setText(title_array[type]);
		initListData();

		mMaterialDialog = new MaterialDialog(getActivity()).setView(contentView);
		mMaterialDialog.show();
	}

	/**
	 * Handles the adapter's delayed message on the main thread: it closes the open dialog, then
	 * saves the chosen position for the setting held in type.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mMaterialDialog != null) {
					mMaterialDialog.dismiss();
				}
				refreshDialogSetting(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Updates the row's label and stores the preference value for index under the current type.
	 * For burst mode, index 0 stores 1 and any other index stores index+2, so index 3 stores 5.
	 * Interval indexes 0 to 3 store 0, 3, 5 and 10.
	 */
	private void refreshDialogSetting(int index) {
		if (type == 0) {
			mCamerQuality.setText(quality_name[index]);
			if (index == 0) {
				updateQuality("100");
			} else if (index == 1) {
				updateQuality("90");
			} else if (index == 2) {
				updateQuality("60");
			}
		} else if (type == 1) {
			mShotMode.setText(shot_name[index]);
			if (index == 0) {
				updateBurstMode(1);
			} else {
				updateBurstMode(index + 2);
			}
		} else if (type == 2) {
			mShotDelay.setText(burst_delay_name[index]);
			if (index == 0) {
				updateBurstInterval(0);
			} else if (index == 1) {
				updateBurstInterval(3);
			} else if (index == 2) {
				updateBurstInterval(5);
			} else if (index == 3) {
				updateBurstInterval(10);
			}
		}
	}

	/**
	 * Maps the stored quality string to a list position; the default "90" and any unrecognised
	 * value both give 1.
	 */
	private int getQualityIndex() {
		int index = 1;
		String quality = getQuality();
		if (quality.equals("100")) {
			index = 0;
		} else if (quality.equals("90")) {
			index = 1;
		} else if (quality.equals("60")) {
			index = 2;
		} else {
			index = 1;
		}
		return index;
	}

	/**
	 * Sets the quality label with the same mapping as getQualityIndex, falling back to the second
	 * label for unknown strings.
	 */
	private void initQuality() {
		String quality = getQuality();
		if (quality.equals("100")) {
			mCamerQuality.setText(quality_name[0]);
		} else if (quality.equals("90")) {
			mCamerQuality.setText(quality_name[1]);
		} else if (quality.equals("60")) {
			mCamerQuality.setText(quality_name[2]);
		} else {
			mCamerQuality.setText(quality_name[1]);
		}
	}

	/************************************************************************/
	/****** 质量 ***************************************************************/
	/************************************************************************/

	private String getQuality() {
		// Quality is kept as a string, and "90" is returned when no value has been stored yet.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return sharedPreferences.getString(
				PreferenceKeys.getQualityPreferenceKey(), "90");
	}

	private void updateQuality(String quality) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously before it returns.
		sharedPreferences.edit()
				.putString(PreferenceKeys.getQualityPreferenceKey(), quality)
				.commit();
	}

	/************************************************************************/
	/****** GPS *************************************************************/
	/************************************************************************/

	private boolean getGpsLocation() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return sharedPreferences.getBoolean(
				PreferenceKeys.getLocationPreferenceKey(), false);
	}

	private void updateGpsLocation(boolean flag) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		sharedPreferences
				.edit()
				.putBoolean(PreferenceKeys.getLocationPreferenceKey(), flag)
				.commit();
	}

	/************************************************************************/
	/****** 防抖 ***************************************************************/
	/************************************************************************/

	private boolean getVideoStable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return sharedPreferences.getBoolean(
				PreferenceKeys.getVideoStabilizationPreferenceKey(), false);
	}

	private void updateStable(boolean flag) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		sharedPreferences
				.edit()
				.putBoolean(PreferenceKeys.getVideoStabilizationPreferenceKey(),
						flag).commit();
	}
	
	/************************************************************************/
	/****** TIME ************************************************************/
	/************************************************************************/

	private boolean getVideoTime() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return sharedPreferences.getBoolean(
				PreferenceKeys.getShowTimePreferenceKey(), false);
	}

	private void updateVideoTime(boolean flag) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		sharedPreferences
				.edit()
				.putBoolean(PreferenceKeys.getShowTimePreferenceKey(), flag)
				.commit();
	}

	/************************************************************************/
	/****** SOUND ***********************************************************/
	/************************************************************************/

	private boolean getTakeSound() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Shutter sound defaults to true, unlike the other switches, so a fresh install shows this
		// box checked.
		return sharedPreferences.getBoolean(
				PreferenceKeys.getShutterSoundPreferenceKey(), true);
	}

	private void updateTakeSound(boolean flag) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		sharedPreferences
				.edit()
				.putBoolean(PreferenceKeys.getShutterSoundPreferenceKey(), flag)
				.commit();
	}

	/************************************************************************/
	/****** SHOT MODE ********************************************************/
	/************************************************************************/

	private int getBurstModeIndex() {
		// A stored "1" means position 0, and other values are shifted down by 2, so "5" gives 3.
		// Results past the last label fall back to 0. Integer.parseInt throws on a non-numeric
		// string.
		int index = 0;
		String mode = getBurstMode();
		if (mode.equals("1")) {
			index = 0;
		} else {
			index = Integer.parseInt(mode) - 2;
			if (index >= shot_name.length) {
				index = 0;
			}
		}
		return index;
	}

	private String getBurstMode() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return sharedPreferences.getString(
				PreferenceKeys.getBurstModePreferenceKey(), "1");
	}

	private void updateBurstMode(int modecount) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The count is saved as a string, so 4 becomes "4", which is the form getBurstMode reads
		// back.
		sharedPreferences
				.edit()
				.putString(PreferenceKeys.getBurstModePreferenceKey(),
						modecount + "").commit();
	}
	
	/************************************************************************/
	/****** BURST INTERVAL ***************************************************/
	/************************************************************************/

	private int getBurstIntervalIndex() {
		// Only "0", "3" and "5" are matched exactly; every other string, "10" included, gives
		// position 3.
		int index = 0;
		String interval = getBurstInterval();
		if (interval.equals("0")) {
			index = 0;
		} else if (interval.equals("3")) {
			index = 1;
		} else if (interval.equals("5")) {
			index = 2;
		} else {
			index = 3;
		}

		return index;
	}

	private String getBurstInterval() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// When nothing is stored, the default "0" is returned, and it maps to position 0.
		return sharedPreferences.getString(
				PreferenceKeys.getBurstIntervalPreferenceKey(), "0");
	}

	private void updateBurstInterval(int interval) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		sharedPreferences
				.edit()
				.putString(PreferenceKeys.getBurstIntervalPreferenceKey(),
						interval + "").commit();
	}
}
