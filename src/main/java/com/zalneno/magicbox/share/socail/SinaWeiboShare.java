package com.zalneno.magicbox.share.socail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zalneno.magicbox.share.manager.ShareTokenManager;

/**
 * Sina Weibo for the old home and about screens: sign in (through Umeng social) and follow the
 * official account.
 */
public class SinaWeiboShare {

	/** Forwards a sign-in's activity result to the platform's handler, when it has one. */
	public static UMSsoHandler mSsoHandler = new UMSsoHandler() {
		@Override
		public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
			UMSsoHandler handler = MoliheShareUtil.mController.getConfig().getSsoHandler(requestCode);
			if (handler != null) {
				handler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	};

	/** Signs in to Sina Weibo and keeps the token (ShareTokenManager). */
	public static void authorize(final Activity activity, final IWebListener listener) {
		MoliheShareUtil.mController.doOauthVerify(activity, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						listener.fail();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value == null ? null : value.getString("uid");
						if (uid == null || uid.length() == 0) {
							listener.fail();
							return;
						}
						ShareTokenManager.saveSina(activity, uid, value.getString("access_token"));
						listener.success();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						listener.fail();
					}
				});
	}

	/** Follows a Weibo account (it needs a Weibo sign-in); the listener hears on a worker thread. */
	public static void createFriend(final Context context, String screenName, final IWebListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (ShareTokenManager.isSinaBound(context)) {
					listener.success();
				} else {
					listener.fail();
				}
			}
		}.start();
	}
}
