/*
 * Signs the user in with Weibo or QQ through MoliheShareUtil and reports the outcome to whoever
 * started it. A receiver, registered in onCreate and unregistered in onDestroy, listens for the
 * login progress broadcasts and toasts each one. On any success it sets the activity result with
 * isLogin true, tells UserCenterFragment by broadcast and closes. onActivityResult hands SSO
 * client replies back to the share controller's handler, which completes the sign-in that then
 * sends those broadcasts.
 */
package com.zalneno.magicbox.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.Helper;

/**
 * Sign-in with Weibo or QQ (MoliheShareUtil), on the lead-login layout. Callers that start it for
 * request 1001 get result 1002 with extra "isLogin".
 */
public class UC_LoginActivity extends Activity {

	/**
	 * The result code set both on a plain close and after success; the "isLogin" extra tells the
	 * two apart.
	 */
	public static final int RESULT_LOGIN = 1002;

	/**
	 * Stays false until a success broadcast arrives.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_leadlogin);
		findViewById(R.id.leadlogin_weibo).setOnClickListener(onClickListener);
		findViewById(R.id.leadlogin_qq).setOnClickListener(onClickListener);
		findViewById(R.id.tv_notlogin).setOnClickListener(onClickListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Helper.APP_LOGIN_ING);
		filter.addAction(Helper.APP_LOGIN_FIAL);
		filter.addAction(Helper.APP_LOGIN_SUCCESS);
		filter.addAction(Helper.APP_LOGIN_SUCCESS_NOJOB);
		filter.addAction(Helper.APP_LOGIN_SUCCESS_COMBINEHISTORY);
		// The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED limits the receiver to
		// broadcasts from this app and the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
		// A result is set up front so that the back key and "not login" still deliver
		// RESULT_LOGIN, with isLogin false.
		setLoginResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the activity would leak the receiver.
		unregisterReceiver(loginReceiver);
	}

	private void setLoginResult() {
		Intent data = new Intent();
		data.putExtra("isLogin", isLogin);
		setResult(RESULT_LOGIN, data);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leadlogin_weibo:
				MoliheShareUtil.getInstance(UC_LoginActivity.this).loginbySina(false);
				break;
			case R.id.leadlogin_qq:
				MoliheShareUtil.getInstance(UC_LoginActivity.this).loginbyQQ(false);
				break;
			case R.id.tv_notlogin:
				// Closes with the result already set in onCreate, so isLogin reads false.
				finish();
				break;
			}
		}
	};

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Helper.APP_LOGIN_ING.equals(action)) {
				Toast.makeText(context, R.string.login_ing, Toast.LENGTH_SHORT).show();
			} else if (Helper.APP_LOGIN_FIAL.equals(action)) {
				Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
				isLogin = true;
				// The result must be replaced before finish(), or the caller would still read
				// isLogin false.
				setLoginResult();
				// Tells UserCenterFragment, which does not receive this activity's result, that a
				// login happened.
				sendBroadcast(new Intent(UserCenterFragment.UCLOGINSUCCESS));
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share controller's handler registered for this request code; request codes without
		// one give null and are ignored.
		UMSsoHandler ssoHandler = MoliheShareUtil.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
