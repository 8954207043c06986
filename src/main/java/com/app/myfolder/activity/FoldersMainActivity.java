/*
 * Single-button screen. A tap shows a toast, starts FolderService with an explicit intent and then
 * finishes, so the activity does not stay on the back stack.
 */
package com.app.myfolder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.pickbox.R;
import com.app.myfolder.FolderService;

public class FoldersMainActivity extends Activity implements View.OnClickListener{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_demo_main);

		Button bt_click = (Button)findViewById(R.id.click);
		bt_click.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		Toast.makeText(FoldersMainActivity.this,"生成桌面文件夹快捷方式", Toast.LENGTH_LONG).show();
		Intent mIntent = new Intent(FoldersMainActivity.this, FolderService.class);
		startService(mIntent);
		
		// Finishing right after startService leaves the service running on its own.
		FoldersMainActivity.this.finish();
	}

}
