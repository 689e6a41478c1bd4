package com.zalneno.magicbox.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialogUtil {
	private static LoadingDialogUtil instance;

	public static final synchronized LoadingDialogUtil getInstance() {
		if (instance == null) {
			instance = new LoadingDialogUtil();
		}
		return instance;
	}

	private ProgressDialog dialog;

	/**
	 * Each call dismisses the held dialog before replacing it, so cannleDialog only dismisses the
	 * latest one. Touches outside the dialog do not close it.
	 */
	public void getDialog(Context pContext, String pMessage) {
		cannleDialog();
		dialog = new ProgressDialog(pContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(pMessage);
		dialog.show();
	}

	public void cannleDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
