/*
 * Shows a non-cancelable notice that the account was signed in on another device, offering to log
 * in again or log out. Callers set text, listeners and the exit flag through chained setters, then
 * call makeDialog and then show. makeDialog builds the view only once. The default positive action
 * runs the application's login check behind a progress dialog. The default negative action logs
 * out right away. On failure or logout the host activity can also be finished.
 */
package com.zalneno.magicbox.UI.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.util.LoginUtil;
import com.umeng.analytics.MobclickAgent;

public class ConflictTipsDialog {
	private AlertDialog mDialog;
	private AlertDialog.Builder mBuilder;
	private Activity mActivity;

	/**
	 * Default "log in again" action: close this dialog, show a progress dialog, then ask the
	 * application to check the login and wait for the result callback.
	 */
	private View.OnClickListener positiveButtonOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			final ProgressDialog progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("登录中");
			progressDialog.show();
			MagicBoxApplication.getInstance().checkLogin(new MagicBoxApplication.HuanxinLoginListener() {
				
				@Override
				public void loginSuccess() {
					progressDialog.dismiss();
					// The toast is posted through runOnUiThread so it appears whichever thread the
					// login callback runs on.
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
				
				@Override
				public void loginError(String errorMsg) {
					// A failed re-login is treated like choosing to exit: the logout event is
					// recorded, the user is logged out and a failure toast is shown.
					progressDialog.dismiss();
					MobclickAgent.onEvent(mActivity, "logout");
					LoginUtil.getInstance().loginOut(mActivity);
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
						}
					});
					// ifExitActivity is read when the callback runs, not when the dialog was
					// built.
					if (mActivity != null && ifExitActivity) {
						mActivity.finish();
					}
				}
			});
		}
	};
	/**
	 * Default "exit" action: dismiss, show a logged-out toast, record the logout event and log the
	 * user out, then finish the activity if ifExitActivity is set.
	 */
	private View.OnClickListener negativeButtonOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mActivity, "您已退出账号.", Toast.LENGTH_SHORT).show();
				}
			});
			MobclickAgent.onEvent(mActivity, "logout");
			LoginUtil.getInstance().loginOut(mActivity);
			if (mActivity != null && ifExitActivity) {
				mActivity.finish();
			}
		}
	};
	
	private String title = "下线通知";
	private String message = "您的账号在另一设备登录,是否重新登录.退出登录后观察可能会收到重复影片.";
	private String positivieButtonText = "重新登录";
	private String negativeButtonText = "退出";
	
	/**
	 * False by default, so logging out leaves the host activity open unless
	 * setIfExitActivity(true) is called.
	 */
	private boolean ifExitActivity = false;

	public ConflictTipsDialog(Activity activity) {
		mActivity = activity;
	}
	
	public ConflictTipsDialog setIfExitActivity(boolean ifExit) {
		this.ifExitActivity = ifExit;
		return this;
	}

	/**
	 * Takes effect only if called before makeDialog, because makeDialog binds the listeners once.
	 */
	public ConflictTipsDialog setPositiveButtonOnclickListener(View.OnClickListener listener) {
		positiveButtonOnclickListener = listener;
		return this;
	}
	
	public ConflictTipsDialog setNegativeButtonOnclickListener(View.OnClickListener listener) {
		negativeButtonOnclickListener = listener;
		return this;
	}

	public ConflictTipsDialog setMessage(String msg) {
		message = msg;
		return this;
	}

	public ConflictTipsDialog setPositiveButtonText(String msg) {
		positivieButtonText = msg;
		return this;
	}

	public ConflictTipsDialog setNegativeButtonText(String msg) {
		negativeButtonText = msg;
		return this;
	}

	/**
	 * Inflates the custom layout, fills in the title, message and button texts and binds the
	 * listeners. It does this only on the first call, so changes made by setters after that are
	 * not applied. setCancelable(false) stops back press or an outside touch from closing the
	 * dialog.
	 */
	public ConflictTipsDialog makeDialog() {

		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(mActivity);
			View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_conflict , null, false);
			mBuilder.setView(view);
			((TextView) view.findViewById(R.id.titleview)).setText(title);
			((TextView) view.findViewById(R.id.contentview)).setText(message);
			final TextView positivieView = (TextView) view.findViewById(R.id.positivieview);
			final TextView negativeView = (TextView) view.findViewById(R.id.negativeview);
			mBuilder.setCancelable(false);
			positivieView.setText(positivieButtonText);
			negativeView.setText(negativeButtonText);
			positivieView.setOnClickListener(positiveButtonOnclickListener);
			negativeView.setOnClickListener(negativeButtonOnclickListener);
		}

		return this;
	}
	
	/**
	 * Does nothing until makeDialog has run. The dialog is created once and each call shows
	 * that same dialog again.
	 */
	public void show() {
		if (mBuilder != null) {
			if (mDialog == null)
				mDialog = mBuilder.create();
			mDialog.show();
		}
	}
	
	/**
	 * Does nothing if show has never created the dialog.
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
