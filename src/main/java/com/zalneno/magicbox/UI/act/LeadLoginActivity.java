/*
 * Runs a login prompt screen: two image buttons start social login through the share helper, and a
 * text button skips straight to the home screen. Login progress comes back as broadcasts, handled
 * by a receiver registered in onCreate and removed in onDestroy. On success the activity opens the
 * home screen and finishes; depending on the broadcast it first either posts a history merge
 * silently or asks the user whether to merge. When the previous session was not logged in, device
 * likes replace the stored login likes before leaving. Results from authorization screens reach
 * the social SDK through onActivityResult.
 */
package com.zalneno.magicbox.UI.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.new2.DeviceLike;
import com.zalneno.magicbox.new2.Like;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;

//首页引导登陆页面
public class LeadLoginActivity extends BaseActivity {

	protected static final String TAG = "LeadLoginActivity";

	private Context context;

	/**
	 * Shared static service; onActivityResult asks its config for the single-sign-on handler that
	 * matches a request code.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.zalneno.magicbox");

	/** 新浪微博、QQ登陆授权 */
	private ImageView leadlogin_weibo, leadlogin_qq;
	private TextView tv_notlogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_leadlogin);
		// The listeners, receiver, handlers and dialog all use it as their context.
		context = this;
		leadlogin_weibo = (ImageView) findViewById(R.id.leadlogin_weibo);
		leadlogin_qq = (ImageView) findViewById(R.id.leadlogin_qq);
		tv_notlogin = (TextView) findViewById(R.id.tv_notlogin);
		leadlogin_weibo.setOnClickListener(onClickListener);
		leadlogin_qq.setOnClickListener(onClickListener);
		tv_notlogin.setOnClickListener(onClickListener);

		CommonUtil.getInstance().getsetIntentForQA(context);

		// Reading the device ID can throw, for instance a SecurityException without phone
		// permission, or return an empty value; both cases show the same dialog, and the screen
		// keeps loading either way.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = tm.getDeviceId();
			if (TextUtils.isEmpty(IMEI)) {
				CommonUtil.getInstance().showDialog_About_IMEI(context);
			}
		} catch (Exception e) {
			CommonUtil.getInstance().showDialog_About_IMEI(context);
		}
		
		IntentFilter intentFilter_leadlogin = new IntentFilter();
		intentFilter_leadlogin.addAction("APP_LOGIN_ING");
		intentFilter_leadlogin.addAction("APP_LOGIN_FIAL");
		intentFilter_leadlogin.addAction("APP_LOGIN_SUCCESS");
		intentFilter_leadlogin.addAction("APP_LOGIN_SUCCESS_COMBINEHISTORY");
		intentFilter_leadlogin.addAction("APP_LOGIN_SUCCESS_NOJOB");
		// From Android 13 an export flag can be given; not exported means only broadcasts sent
		// from this app reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(leadloginBroadcastReceiver, intentFilter_leadlogin, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(leadloginBroadcastReceiver, intentFilter_leadlogin);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(leadloginBroadcastReceiver);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leadlogin_weibo:
				MoliheShareUtil.getInstance(context).loginbySina(true);
				break;
			case R.id.leadlogin_qq:
				MoliheShareUtil.getInstance(context).loginbyQQ(true);
				break;
			case R.id.tv_notlogin:
				Intent intent = new Intent(LeadLoginActivity.this, ActivityHomeNew.class);
				startActivity(intent);
				finish();
				// finish() only schedules destruction, so this analytics event is still logged.
				MobclickAgent.onEvent(context, "without_login");
				break;
			}
		}
	};

	private BroadcastReceiver leadloginBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Only the five registered actions arrive here; each success branch shows the same
			// success toast.
			if (arg1.getAction().equals("APP_LOGIN_ING")) {
				Toast.makeText(context, R.string.login_ing, Toast.LENGTH_SHORT).show();
			} else if (arg1.getAction().equals("APP_LOGIN_FIAL")) {
				Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
			} else if (arg1.getAction().equals("APP_LOGIN_SUCCESS")) {
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LeadLoginActivity.this, ActivityHomeNew.class);
				startActivity(intent);
				finish();
			}else if(arg1.getAction().equals("APP_LOGIN_SUCCESS_NOJOB")){
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
				
				// The reply goes to a handler that ignores every message, so the merge result is
				// never shown.
				HttpCenter.postCombineHistroy(noToastcombineHandler, LZX_Constant.Uniqid);
				
				// Example: with 2 stored login likes and 3 device likes, the login likes are
				// deleted, then the 3 device likes are copied, leaving exactly 3 login likes. When
				// the last session was logged in, nothing is touched.
				if(!TempObject.getInstance().isLastisLogin()){
				List<DeviceLike> deviceLikeList = DataDbManager3.loadAllDeviceLike();
					//如果登录喜好大于0 那么清空 如果设备喜好大于0 那么移植到登录喜好
					if(DataDbManager3.loadAllLoginLike().size()!=0){
						DataDbManager3.deleteAllLoginLike();
					}
					for(DeviceLike deviceLike : deviceLikeList){
						DataDbManager3.addLoginLike(deviceLike.getId(), deviceLike.getSelectnum(), deviceLike.getJson());
					}
			}
				
				Intent intent = new Intent(LeadLoginActivity.this, ActivityHomeNew.class);
				startActivity(intent);
				finish();
			}else if(arg1.getAction().equals("APP_LOGIN_SUCCESS_COMBINEHISTORY")){
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
				// The activity stays open until one of the dialog's buttons is pressed.
				showCombineDialog();
			}

		}
	};
	
	private Like onuploadlike = new Like();

	/**
	 * Branches on arg1 rather than what: 0 shows a sync-complete toast, -1 a server-failure toast,
	 * and any other value is ignored.
	 */
	private Handler combineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 0:
				Toast.makeText(context, "同步完成", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "服务器崩溃了", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;

			}
		}

	};

	// 同步结果不做提示
	private Handler noToastcombineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Has only a default case, so every reply is dropped.
			switch (msg.what) {
			default:
				break;

			}
		}

	};
	
	public void showCombineDialog() {

		// The message text comes from TempObject. Both buttons cancel the dialog, open the home
		// screen and finish; dismissing it with Back runs neither handler, so the activity stays
		// open.
		AlertDialog mDeleteDialog = new AlertDialog.Builder(context).setTitle("提醒").setMessage(TempObject.getInstance().getCombineTag())
				.setPositiveButton(R.string.combine, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						MobclickAgent.onEvent(context, "combineWatchHistory");

						// Unlike the no-prompt path, replies go to combineHandler, so the user
						// sees the outcome.
						HttpCenter.postCombineHistroy(combineHandler, LZX_Constant.Uniqid);

						dialog.cancel();
						if(!TempObject.getInstance().isLastisLogin()){
						List<DeviceLike> deviceLikeList = DataDbManager3.loadAllDeviceLike();
							//如果登录喜好大于0 那么清空 如果设备喜好大于0 那么移植到登录喜好
							if(DataDbManager3.loadAllLoginLike().size()!=0){
								DataDbManager3.deleteAllLoginLike();
							}
							for(DeviceLike deviceLike : deviceLikeList){
								DataDbManager3.addLoginLike(deviceLike.getId(), deviceLike.getSelectnum(), deviceLike.getJson());
							}
					}
						startActivity(new Intent(LeadLoginActivity.this, ActivityHomeNew.class));
						finish();
					}
				}).setNegativeButton(R.string.incombine, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						MobclickAgent.onEvent(context, "noCombineWatchHistory");

						dialog.cancel();
						// Declining only clears the login likes: no merge is posted and no device
						// likes are copied.
						if(DataDbManager3.loadAllLoginLike().size()!=0){
							DataDbManager3.deleteAllLoginLike();
						}
						startActivity(new Intent(LeadLoginActivity.this, ActivityHomeNew.class));
						finish();
					}
				}).create();
		mDeleteDialog.show();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null handler means the request code does not belong to a login authorization, so the
		// result is left alone.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected void onResume() {
		super.onResume();
		// Page timing is keyed by this name; onPause ends the same page, so the two calls must
		// stay paired.
		MobclickAgent.onPageStart("LeadLoginActivity");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeadLoginActivity");
		MobclickAgent.onPause(this);
	}

}
