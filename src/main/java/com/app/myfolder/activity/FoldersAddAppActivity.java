/*
 * Lets the user pick installed apps to add to the folder module named by the "module" intent
 * extra. onCreate shows a loading layout and posts initData. initData's worker thread queries the
 * app list for the module, builds each icon and reports back through mHandler. The handler hides
 * the loading view and, when apps were found, fills the grid. OK stores the checked apps and opens
 * FoldersBoxActivity with them; cancel and back just close the screen.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pickbox.R;
import com.app.myfolder.bean.FolderAppStartBean;
import com.app.myfolder.db.AppStartDB;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.MessageID;

import java.util.ArrayList;
import java.util.List;

public class FoldersAddAppActivity extends Activity implements View.OnClickListener {

    private ImageView mClickBack;
    private TextView mTitle;
    private RelativeLayout mLoadingLayout;
    private Button mClickOK;
    private Button mClickCancel;
    private GridView mGridView;

    /**
     * Null until initData's worker finishes. It then holds the beans that the grid adapter edits
     * in place.
     */
    private List<FolderAppStartBean> mAppStartBeans = null;

    /**
     * The module key from the "module" extra, used both for the app query and for inserting the
     * chosen apps.
     */
    private String module_class;

    private FoldersAddAppGridAdapter mFoldersAddAppAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.folder_add_app_layout);

        initViews();

        module_class = getIntent().getStringExtra("module");

        mLoadingLayout.setVisibility(View.VISIBLE);
        // Posted so the query starts after onCreate returns with the loading layout shown.
        // module_class is read just before, because the worker uses it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    private void initViews() {
        mClickBack = (ImageView) findViewById(R.id.folder_title_view_back);
        mClickBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.folder_title_label);
        mTitle.setText(R.string.folder_title_add_app);

        mLoadingLayout = (RelativeLayout) findViewById(R.id.folder_app_loading_layout);

        mClickOK = (Button) findViewById(R.id.folder_positive_btn);
        mClickCancel = (Button) findViewById(R.id.folder_negative_btn);

        mClickOK.setOnClickListener(this);
        mClickCancel.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.folder_add_appstart_gridview);
        mClickOK.setVisibility(View.INVISIBLE);
        mClickCancel.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread. The main thread reads mAppStartBeans only after message
                // MSG_DATA_LOAD_SUCCESS arrives.
                mAppStartBeans = ApkUtil.queryAppInfo(
                        FoldersAddAppActivity.this, AppStartDB
                                .getAppStartList(module_class));
                if (mAppStartBeans != null && mAppStartBeans.size() > 0) {
                    // Icons are built on the worker before the success message, so every bean with
                    // a package name has its drawable when the grid binds.
                    initAppIconDrawable(mAppStartBeans);
                    mHandler.sendEmptyMessage(MessageID.MSG_DATA_LOAD_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MessageID.MSG_DATA_NULL);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MessageID.MSG_DATA_LOAD_SUCCESS:
                // apps loaded
                mLoadingLayout.setVisibility(View.GONE);
                refreshData();
                break;

            case MessageID.MSG_DATA_NULL:
                // nothing to show
                mLoadingLayout.setVisibility(View.GONE);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };

    private void refreshData() {
        mFoldersAddAppAdapter =new FoldersAddAppGridAdapter(
                this, mAppStartBeans, 4);
        mGridView.setAdapter(mFoldersAddAppAdapter);
        // OK and Cancel stay hidden until the adapter exists, since onClick reads
        // mFoldersAddAppAdapter. On MSG_DATA_NULL they stay hidden and only back remains.
        mClickOK.setVisibility(View.VISIBLE);
        mClickCancel.setVisibility(View.VISIBLE);
    }

    private void initAppIconDrawable(List<FolderAppStartBean> mAppStartBeans) {
        for (FolderAppStartBean mAppStartBean : mAppStartBeans) {
            if (mAppStartBean.package_name != null) {
                mAppStartBean.drawable = ApkUtil.getStateListDrawable(
                        ApkUtil.getAppIconDrawable(this, mAppStartBean.package_name));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mClickOK) {
            ArrayList<FolderAppStartBean> mFolderAppStartBeans = new ArrayList<FolderAppStartBean>();
            for (FolderAppStartBean mAppStartBean : mFoldersAddAppAdapter
                    .getItems()) {
                // 4 is the mark the grid adapter sets on a checked app.
                if (mAppStartBean.new_flag == 4)
                    mFolderAppStartBeans.add(mAppStartBean);
            }
            // With nothing checked, nothing is stored and FoldersBoxActivity is not started, but
            // this screen still closes.
            if (mFolderAppStartBeans.size() > 0) {
                // Rows are written before FoldersBoxActivity starts with the same list in
                // "addAppStartList".
                AppStartDB.insertAppStart(mFolderAppStartBeans, module_class);

                Intent intent = new Intent(this, FoldersBoxActivity.class);
                intent.putParcelableArrayListExtra("addAppStartList",
                        mFolderAppStartBeans);
                startActivity(intent);
            }
            FoldersAddAppActivity.this.finish();
        } else if (v == mClickCancel || v == mClickBack) {
            FoldersAddAppActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
