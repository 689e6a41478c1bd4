package com.zalneno.magicbox.share.socail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.Helper;

/**
 * Share and sign-in of the older half over Umeng social: each screen sets what the next share
 * sends (set*), then posts it through {@link #mController}; Weibo and QQ sign-in end in the
 * app's own login (HttpCenter.postWeiboConnect/postQQConnect) and the APP_LOGIN_* broadcasts.
 */
public class MoliheShareUtil {

	private static final String APP_NAME = "魔力盒";

	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private static MoliheShareUtil instance;

	private final Context context;

	private MoliheShareUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MoliheShareUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MoliheShareUtil(context);
		}
		return instance;
	}

	/** Hands what the next postShare sends to mController: the text, and the picture with the title and link. */
	private void setShare(String title, String text, String image, String url) {
		mController.setShareContent(text);
		UMImage media = new UMImage(context, image);
		media.setTitle(title);
		media.setTargetUrl(url);
		mController.setShareMedia(media);
	}

	/** The magic-box video of a slot (util.Helper.infoMovies). */
	public void setShareMovie(Context context, int slot) {
		Info_Movie movie = Helper.infoMovies[slot];
		setShareMovie(movie);
	}

	/** A video given as its post JSON. */
	public void setShareFindDetailMovie(String movieJson) {
		setShareMovie(JsonToObject.getMoliheMovie(movieJson, new Info_Movie()));
	}

	private void setShareMovie(Info_Movie movie) {
		if (movie == null) {
			return;
		}
		setShare(movie.title, "#" + APP_NAME + "#" + movie.title, movie.thumbnail, movie.sharelink);
	}

	public void setShareJsWebviewUrl(String title, String url) {
		setShare(title, title, null, url);
	}

	/** A picture (a local file) alone. */
	public void setShareJsWebviewImg(String title, String imagePath) {
		setShare(title, title, imagePath, null);
	}

	/** A web page with its own texts: the default one, and the one for Weibo (unused here). */
	public void setShareCommon(Context context, String image, String title, String defaultDescription,
			String url, String weiboDescription) {
		setShare(title, defaultDescription, image, url);
	}

	public void setShareYearSummary(Context context, String image, String title,
			String defaultDescription, String url, String weiboDescription) {
		setShareCommon(context, image, title, defaultDescription, url, weiboDescription);
	}

	public void setShareOpenScreen(String title, String imagePath) {
		setShare(title, title, imagePath, null);
	}

	public void setShareApp(Context context) {
		setShare(APP_NAME, "#" + APP_NAME + "# wifi环境自动缓存，零流量看视频", null,
				com.zalneno.magicbox.share.manager.ShareConstants.APP_WAP_DOWNLOAD);
	}

	public void loginbySina(boolean fromLead) {
		login(SHARE_MEDIA.SINA);
	}

	public void loginbyQQ(boolean fromLead) {
		login(SHARE_MEDIA.QQ);
	}

	/** Signs in on the platform, then to the app; the outcome goes out as APP_LOGIN_* broadcasts. */
	private void login(final SHARE_MEDIA platform) {
		mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				context.sendBroadcast(new Intent(Helper.APP_LOGIN_FIAL));
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				String uid = value == null ? null : value.getString("uid");
				if (uid == null || uid.length() == 0) {
					context.sendBroadcast(new Intent(Helper.APP_LOGIN_FIAL));
					return;
				}
				context.sendBroadcast(new Intent(Helper.APP_LOGIN_ING));
				String token = value.getString("access_token");
				if (platform == SHARE_MEDIA.SINA) {
					HttpCenter.postWeiboConnect(loginHandler, token, uid);
				} else {
					HttpCenter.postQQConnect(loginHandler, token, uid);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				context.sendBroadcast(new Intent(Helper.APP_LOGIN_FIAL));
			}
		});
	}

	/** JsonToObject.JsonToUserHead's status: -1 failed, 0 signed in, 1 nothing to merge, 2 history to merge. */
	private final Handler loginHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String action;
			switch (msg.arg1) {
			case 0:
				action = Helper.APP_LOGIN_SUCCESS;
				break;
			case 1:
				action = Helper.APP_LOGIN_SUCCESS_NOJOB;
				break;
			case 2:
				action = Helper.APP_LOGIN_SUCCESS_COMBINEHISTORY;
				break;
			default:
				action = Helper.APP_LOGIN_FIAL;
				break;
			}
			context.sendBroadcast(new Intent(action));
		}
	};
}
