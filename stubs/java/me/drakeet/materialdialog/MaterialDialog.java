/* Stand-in for the MaterialDialog library (not served by any registry here): a plain dialog that shows the given view. */
package me.drakeet.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class MaterialDialog {

	private Dialog mDialog;

	public MaterialDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public MaterialDialog setView(View view) {
		mDialog.setContentView(view);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
