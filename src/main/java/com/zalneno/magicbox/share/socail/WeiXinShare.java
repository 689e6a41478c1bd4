/*
 * Builds and sends a WeChat share request entirely from the constructor. The constructor registers
 * the SDK handle, picks a title and description, and then sends either an image message or a
 * webpage link, depending on whether a URL was given. Both send paths try to build a JPEG
 * thumbnail from imagePath and hand the media object to sendObject, which wraps it in a request
 * whose target scene comes from getScene. The api handle is per-instance state; once unRegister
 * clears it, sendImageMessage and sendWebUrl do nothing.
 */
package com.zalneno.magicbox.share.socail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 *
 */
public class WeiXinShare {

	private static final String TAG = "WeiXinShare.java";
	private Context mContext;
	private boolean toFriends = false;
	private String webUrl = null;
	private String imagePath = null;
	private static int i = 0;
	private static final String TITLE = "魔力盒";
	private String title = null;
	private String description = null;

	public static final int THUMB_SIZE = 100;

	private IWXAPI api = null;

	// 微信分享，调用该方法
	public WeiXinShare(Context context, String webUrl, String imagePath, String title, String description, boolean toFriends) {
		// Registration comes first so api exists before the send at the end of the constructor;
		// the fields below are set before that send reads them.
		register(context);
		this.mContext = context;
		this.toFriends = toFriends;
		this.imagePath = imagePath;
		this.webUrl = webUrl;
		
		// The default app title gets fixed promotional text, while any other title is prefixed and
		// gets a generic description. The chosen text does not depend on toFriends, which only
		// affects the scene.
		if (title.equals(TITLE)) {
			if (toFriends) {
				this.title = "#魔力盒#零流量看视频";
				this.description = "wifi环境自动缓存3部短片，地铁公交没信号时不再无聊！看完自动删除不费存储空间";
			} else {
				this.title = "#魔力盒#零流量看视频";
				this.description = "wifi环境自动缓存3部短片，地铁公交没信号时不再无聊！看完自动删除不费存储空间";
			}
		} else {
			if (toFriends) {
				this.title = "#魔力盒#" + title;
				this.description = "分享自#魔力盒#安卓客户端";
			} else {
				this.title = "#魔力盒#" + title;
				this.description = "分享自#魔力盒#安卓客户端";
			}
		}
		
		Log.i(TAG, "WeiXinShare imagePath >>>>> " + this.imagePath);
		Log.i(TAG, "WeiXinShare title >>>>> " + this.title);  // title是标题
		Log.i(TAG, "WeiXinShare description >>>>> " + this.description); // 是描述
		Log.i(TAG, "WeiXinShare toFriends >>>>> " + toFriends);
		Log.i(TAG, "WeiXinShare webUrl >>>>> " + this.webUrl);
		// A null or empty URL sends imagePath as an image; for example, webUrl "" takes the image
		// branch.
		if (webUrl == null || webUrl.length() == 0) {
			// 发送图片
			sendImageMessage();
		} else {
			// 发送链接
			sendWebUrl();
		}
	}
	
	/** 注册第三方应用*/
	public void register(Context context) {
		if (api == null) {
			// A handle is created only once; repeated calls keep the existing one.
			api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}
	}
	
	/** 解注册*/
	public void unRegister() {
		if (api != null) {
			api.unregisterApp();
			// Clearing api makes later sends no-ops and lets register create a fresh handle.
			api = null;
		}
	}

	/** 发送图片*/
	public void sendImageMessage() {
		if (api != null) {
			WXImageObject imgObject = new WXImageObject();
			imgObject.imagePath = this.imagePath;
			// 设置缩略图
			byte[] datas = null;
			// Any thumbnail failure, such as an unreadable path, leaves datas null, and the
			// message is still sent, just without a thumbnail.
			try {
				datas = getThumbBytes(this.imagePath);
			} catch (Exception e) {
			}
			// Image messages carry the title but no description.
			sendObject(imgObject, datas, title, null);
		}
	}

	/** 发送链接*/
	public void sendWebUrl() {
		if (api != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webUrl;
			// 设置缩略图
			byte[] datas = null;
			try {
				datas = getThumbBytes(this.imagePath);
			} catch (Exception e) {
			}
			sendObject(webpage, datas, title, description);
		}
	}

	/** 发送请求*/
	public boolean sendObject(WXMediaMessage.IMediaObject mediaObject, byte[] imgBytes, String title, String desc) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mediaObject;
		// 设置标题
		msg.title = title;
		// 设置描述
		msg.description = desc;
		msg.thumbData = imgBytes;
		// 发送请求
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// 设置区域：
		// 分享到微信
		req.scene = getScene();
		// The millisecond timestamp gives each request a distinct transaction tag.
		req.transaction = "appdata://" + System.currentTimeMillis();

		// Returns the SDK's result for sendReq; callers must make sure api is non-null first.
		return api.sendReq(req);
	}

	/** 设置区域：分享到微信（或者朋友圈）*/
	public int getScene() {
		// Timeline is used only when toFriends is set and the installed WeChat reports an API
		// level at or above this threshold; otherwise it falls back to a chat session.
		return toFriends && isVersionSupportFriends() ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
	}

	/** 微信版本是否支持分享到朋友圈*/
	public boolean isVersionSupportFriends() {
		// Compares the installed app's reported API level against a fixed minimum.
		return api.getWXAppSupportAPI() >= 553779201;
	}

	/** 生成缩略图*/
	public byte[] getThumbBytes(String path) {
		return bmpToByteArray(getImageThumbnail(path), true);
	}

	/** 生成Bitmap*/
	private Bitmap getImageThumbnail(String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// Scales the height to keep the aspect ratio at a width of THUMB_SIZE: an 800x600 image
		// gives 600*100/800 = 75, so the thumbnail is 100x75. Integer division truncates.
		int height = bmp.getHeight() * THUMB_SIZE / bmp.getWidth();
		// OPTIONS_RECYCLE_INPUT frees the full decoded bitmap once the thumbnail is extracted.
		return ThumbnailUtils.extractThumbnail(bmp, THUMB_SIZE, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 生成二进制图片*/
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			// Recycling is done after compress, once the bytes are already in the stream.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
