/*
 * Lets the user bind one of six actions to each of four operation rows, then opens the camera. The
 * four rows are tagged 0 to 3 and the start button 100, and onClick branches on that tag. A row
 * tap looks up the row's saved action and opens ActionSelectActivity for a result;
 * onActivityResult records the choice through LocalUtil.update and in preferences under "oper"
 * plus the row, then redraws that row with refresh. initData, posted after the views are bound,
 * paints all four rows from LocalUtil.oper.
 */
package com.velvoro.stick.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCEvent;
import com.velvoro.stick.R;
import com.velvoro.stick.utils.LocalUtil;
import com.velvoro.stick.utils.SharedPreferencesUtil;

import net.sourceforge.opencamera.MainActivity;

public class GestureGuideActivity extends Activity implements View.OnClickListener{
    private TextView mStartCamera;
    
    /**
     * The row last tapped and its action; both are overwritten on every row tap and every result.
     */
    private int mOperIndex = 0;
    private int mActionIndex = 0;
    
    private RelativeLayout mLayout_oper_one;
    private ImageView mActionImageOne;
    private TextView mActionNameOne;
    
    private RelativeLayout mLayout_oper_two;
    private ImageView mActionImageTwo;
    private TextView mActionNameTwo;
    
    private RelativeLayout mLayout_oper_three;
    private ImageView mActionImageThree;
    private TextView mActionNameThree;
    
    private RelativeLayout mLayout_oper_four;
    private ImageView mActionImageFour;
    private TextView mActionNameFour;

    /**
     * Indexed by the action index that ActionSelectActivity returns, so the order here must match
     * its arrays for the grid choice and the row display to agree.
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
     * Indexed by row tag 0 to 3; used only to name the analytics event in onActivityResult.
     */
    private int[] oper_name = {
            R.string.stick_guide_oper_one,
            R.string.stick_guide_oper_two,
            R.string.stick_guide_oper_three,
            R.string.stick_guide_oper_four,
    };

    private final int SIZE = array_name.length;
    private int[] Opers = new int[SIZE];
    private int[] Actions = new int[SIZE];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_guide);
        DCEvent.onEvent("进入设置向导", "1");
        initViews();
        // initData is posted so it runs after onCreate returns; initViews must run first because
        // refresh writes into the views it binds.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    private void initViews() {
        mStartCamera = (TextView) findViewById(R.id.guide_start_camera);
        mStartCamera.setOnClickListener(this);
        // Tag 100 keeps the start button apart from the row tags 0 to 3; onClick casts every tag
        // to Integer, so any view given this listener needs an Integer tag.
        mStartCamera.setTag(100);
        
        mLayout_oper_one = (RelativeLayout) findViewById(R.id.layout_oper_one);
        mLayout_oper_one.setOnClickListener(this);
        mLayout_oper_one.setTag(0);
        mActionImageOne = (ImageView) findViewById(R.id.action_one_image);
        mActionNameOne = (TextView) findViewById(R.id.action_one_name);
        
        mLayout_oper_two = (RelativeLayout) findViewById(R.id.layout_oper_two);
        mLayout_oper_two.setOnClickListener(this);
        mLayout_oper_two.setTag(1);
        mActionImageTwo = (ImageView) findViewById(R.id.action_two_image);
        mActionNameTwo = (TextView) findViewById(R.id.action_two_name);
        
        mLayout_oper_three = (RelativeLayout) findViewById(R.id.layout_oper_three);
        mLayout_oper_three.setOnClickListener(this);
        mLayout_oper_three.setTag(2);
        mActionImageThree = (ImageView) findViewById(R.id.action_three_image);
        mActionNameThree = (TextView) findViewById(R.id.action_three_name);
        
        mLayout_oper_four = (RelativeLayout) findViewById(R.id.layout_oper_four);
        mLayout_oper_four.setOnClickListener(this);
        mLayout_oper_four.setTag(3);
        mActionImageFour = (ImageView) findViewById(R.id.action_four_image);
        mActionNameFour = (TextView) findViewById(R.id.action_four_name);
    }
    
    @Override
    public void onClick(View view) { 
        int tag = (Integer) view.getTag(); 
        if (tag == 100) {
            /** start camera */
        	Intent intent = new Intent(this, MainActivity.class);
            // With NEW_TASK plus CLEAR_TOP, an existing camera activity in the task is reused and
            // any activities above it are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("net.sourceforge.opencamera.TAKE_PHOTO", false);
        	startActivity(intent);
        	finish();
        } else {
            /** select action */
        	Intent i = new Intent(this, ActionSelectActivity.class);
            mOperIndex = tag;
            // The preference key is "oper" plus the row index, e.g. "oper2" for the third row. Its
            // value is that row's action index; a row never saved has its default from LocalUtil.
            mActionIndex = SharedPreferencesUtil.getInstance(this).getInt("oper" + tag, LocalUtil.oper[tag]);
            i.putExtra("oper", mOperIndex);
            i.putExtra("action", mActionIndex);
            // The request code is not checked in onActivityResult; only the result code decides
            // what happens.
            startActivityForResult(i, 100);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK is handled, so a cancelled selection leaves the row and the stored values
    	// unchanged.
    	switch(resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                	mOperIndex = data.getIntExtra("oper", 0);
                    mActionIndex = data.getIntExtra("action", 0);
                    // Both indexes must be in range, the row 0 to 3 and the action 0 to 5, or the
                    // array lookups here and in refresh throw.
                    DCEvent.onEvent(getString(oper_name[mOperIndex]), getString(array_name[mActionIndex]));
                    LocalUtil.update(GestureGuideActivity.this, mOperIndex, mActionIndex);
            		SharedPreferencesUtil.getInstance(GestureGuideActivity.this).putInt("oper"+mOperIndex, mActionIndex);
                    refresh(mOperIndex, mActionIndex);
                }
                break;
    	}
    }
    
    private void initData() {
    	// Rows are painted from LocalUtil.oper while onClick reads the preference first;
    	// onActivityResult writes to both after each choice.
    	refresh(0, LocalUtil.oper[0]);
    	refresh(1, LocalUtil.oper[1]);
    	refresh(2, LocalUtil.oper[2]);
    	refresh(3, LocalUtil.oper[3]);
    }
    
    /**
     * Copies one action's icon and name into one row. A row outside 0 to 3 does nothing; for
     * example refresh(2, 4) puts array_image[4] and array_name[4] in the third row.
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
    public void onResume() {
        super.onResume();
        DCChannelAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        DCChannelAgent.onPause(this);
    }
}
