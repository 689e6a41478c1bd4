/*
 * Asks whether to abandon unsaved edits in a non-cancelable dialog that reuses the conflict dialog
 * layout without its title. Both buttons only dismiss by default, so callers add real behaviour
 * through the setters before calling makeDialog. Then they call show. The built dialog is kept and
 * shown again on later calls.
 */
package com.zalneno.magicbox.UI.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalneno.magicbox.R;

public class GiveUpEditDialog {
	private AlertDialog mDialog;
	private AlertDialog.Builder mBuilder;
	private Activity mActivity;

	private String message = "当前有正在编辑的内容,是否保存";
	private String positivieButtonText = "放弃";
	private String negativeButtonText = "继续编辑";
	
	/**
	 * Default for the "give up" button: just closes the dialog, so the caller must supply a
	 * listener to discard the edits.
	 */
	private View.OnClickListener positiveButtonOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * Default for "keep editing": close the dialog and leave the editor as it is.
	 */
	private View.OnClickListener negativeButtonOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public GiveUpEditDialog(Activity activity) {
		mActivity = activity;
	}

	public GiveUpEditDialog setPositiveButtonOnclickListener(View.OnClickListener listener) {
		positiveButtonOnclickListener = listener;
		return this;
	}
	
	public GiveUpEditDialog setNegativeButtonOnclickListener(View.OnClickListener listener) {
		negativeButtonOnclickListener = listener;
		return this;
	}

	public GiveUpEditDialog setMessage(String msg) {
		message = msg;
		return this;
	}

	/**
	 * Builds the view only on the first call, so setters called afterwards have no effect. The
	 * shared layout is reused with its title hidden, a 16sp message and both buttons coloured
	 * black.
	 */
	public GiveUpEditDialog makeDialog() {

		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(mActivity);
			View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_conflict , null, false);
			mBuilder.setView(view);
			((TextView) view.findViewById(R.id.titleview)).setVisibility(View.GONE);
			TextView messageView = (TextView) view.findViewById(R.id.contentview);
			messageView.setText(message);
			messageView.setTextSize(16.0f);
			final TextView positivieView = (TextView) view.findViewById(R.id.positivieview);
			final TextView negativeView = (TextView) view.findViewById(R.id.negativeview);
			mBuilder.setCancelable(false);
			positivieView.setText(positivieButtonText);
			negativeView.setText(negativeButtonText);
			positivieView.setTextColor(mActivity.getResources().getColor(R.color.black));
			negativeView.setTextColor(mActivity.getResources().getColor(R.color.black));
			positivieView.setOnClickListener(positiveButtonOnclickListener);
			negativeView.setOnClickListener(negativeButtonOnclickListener);
		}

		return this;
	}
	
	/**
	 * The first call creates and shows the dialog through the builder and keeps it. Later calls
	 * show that same dialog again. Nothing happens before makeDialog.
	 */
	public void show() {
		if (mDialog != null)
			mDialog.show();
		else if (mBuilder != null)
			mDialog = mBuilder.show();
	}
	
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
