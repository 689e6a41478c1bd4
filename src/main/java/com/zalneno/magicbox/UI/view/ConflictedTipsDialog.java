/*
 * Asks whether to move chat to this device when the account is already chatting on another one,
 * using the standard AlertDialog message and buttons. Callers adjust text or listeners with
 * chained setters, then call makeDialog and then show. By default the positive button runs the
 * application's login check behind a progress dialog. It then passes the result to the optional
 * HuanxinLoginListener given at construction. The negative button only dismisses.
 */
package com.zalneno.magicbox.UI.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.base.MagicBoxApplication.HuanxinLoginListener;

public class ConflictedTipsDialog {
	private AlertDialog.Builder mBuilder;
	private Activity mActivity;

	/**
	 * The dialog argument is the one clicked, so this dismisses itself before starting the login
	 * check.
	 */
	private DialogInterface.OnClickListener positiveButtonOnclickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			final ProgressDialog progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("登录中");
			progressDialog.show();
			MagicBoxApplication.getInstance().checkLogin(new MagicBoxApplication.HuanxinLoginListener() {
				
				@Override
				public void loginSuccess() {
					progressDialog.dismiss();
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						}
					});
					// The caller's listener is invoked after the toast is posted, on whatever
					// thread checkLogin uses.
					if (huanxinLoginListener != null) 
						huanxinLoginListener.loginSuccess();
				}
				
				@Override
				public void loginError(String errorMsg) {
					progressDialog.dismiss();
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
						}
					});
					if (huanxinLoginListener != null) 
						huanxinLoginListener.loginError(errorMsg);
				}
			});
		}
	};
	/**
	 * Default "not now" action only closes the dialog, with no logout or other side effect.
	 */
	private DialogInterface.OnClickListener negativeButtonOnclickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	private String message = "您的账号正在其他设备上使用聊天功能,是否切换到当前设备聊天.";
	private String positivieButtonText = "切换到当前/重新登录";
	private String negativeButtonText = "暂不切换";
	private HuanxinLoginListener huanxinLoginListener = null;

	public ConflictedTipsDialog(Activity activity) {
		this(activity, null);
	}

	/**
	 * listener may be null, and both callbacks then check for null before forwarding.
	 */
	public ConflictedTipsDialog(Activity activity, HuanxinLoginListener listener) {
		mActivity = activity;
		huanxinLoginListener = listener;
	}

	public ConflictedTipsDialog setPositiveButtonOnclickListener(OnClickListener listener) {
		positiveButtonOnclickListener = listener;
		return this;
	}
	
	public ConflictedTipsDialog setNegativeButtonOnclickListener(OnClickListener listener) {
		negativeButtonOnclickListener = listener;
		return this;
	}

	public ConflictedTipsDialog setMessage(String msg) {
		message = msg;
		return this;
	}

	public ConflictedTipsDialog setPositiveButtonText(String msg) {
		positivieButtonText = msg;
		return this;
	}

	public ConflictedTipsDialog setNegativeButtonText(String msg) {
		negativeButtonText = msg;
		return this;
	}

	/**
	 * The builder is filled once, so text or listener changes made after the first call are not
	 * applied. The dialog cannot be cancelled by back press or an outside touch.
	 */
	public ConflictedTipsDialog makeDialog() {

		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(mActivity);
			mBuilder.setMessage(message);
			mBuilder.setCancelable(false);
			mBuilder.setPositiveButton(positivieButtonText, positiveButtonOnclickListener);
			mBuilder.setNegativeButton(negativeButtonText, negativeButtonOnclickListener);
		}

		return this;
	}
	
	/**
	 * Builder.show creates a new dialog on every call, so calling show twice stacks two dialogs.
	 * Nothing happens before makeDialog.
	 */
	public void show() {
		if (mBuilder != null)
			mBuilder.show();
	}

}
