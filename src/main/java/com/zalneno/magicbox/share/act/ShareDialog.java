package com.zalneno.magicbox.share.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalneno.magicbox.info.Info_Movie;

/**
 * The old home's share choice: a list of platforms; the chosen one goes to the handler as a
 * message (what: the platform's SHARE_MEDIA ordinal, obj: the movie), which opens ShareActivity.
 */
public class ShareDialog {

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN };
	private static final String[] NAMES = { "微信好友", "微信朋友圈", "新浪微博", "腾讯微博", "QQ空间", "人人网" };

	private final AlertDialog dialog;

	/** hasBoundSina: the Weibo row says it shares with the bound account. */
	public ShareDialog(Context context, final Handler handler, final Info_Movie movie, boolean hasBoundSina) {
		String[] names = NAMES.clone();
		if (hasBoundSina) {
			names[2] = names[2] + "（已绑定）";
		}
		dialog = new AlertDialog.Builder(context).setTitle("分享")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						handler.sendMessage(Message.obtain(handler, PLATFORMS[which].ordinal(), movie));
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
