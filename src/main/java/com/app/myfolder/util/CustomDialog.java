package com.app.myfolder.util;

import android.app.Dialog;
import android.content.Context;

import com.android.pickbox.R;

/**
 * The folder screens' dialogs. Builder keeps the one progress dialog that shows while a search
 * runs.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private static CustomDialog mProgressDialog;

		public static void showProgressDialog(Context context) {
			closeProgressDialog();
			mProgressDialog = new CustomDialog(context, R.style.folder_MyProgressDialog);
			mProgressDialog.setContentView(R.layout.folder_dialog_progressbar);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		/**
		 * Harmless when nothing shows.
		 */
		public static void closeProgressDialog() {
			if (mProgressDialog != null) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					Trace.wtf(e);
				}
				mProgressDialog = null;
			}
		}
	}
}
