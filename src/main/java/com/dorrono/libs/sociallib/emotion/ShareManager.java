package com.dorrono.libs.sociallib.emotion;

import android.app.Activity;

import com.dorrono.libs.sociallib.SharePlatform;
import com.dorrono.libs.sociallib.SocialUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;

/**
 * Sharing to the social platforms through the Umeng social SDK: a ShareContent goes to WeChat (a
 * chat or the moments), Weibo, QQ or Qzone, and the outcome comes back to a ShareListener.
 */
public class ShareManager {

    /**
     * The outcome of one share. WeChat moments report as WEIXIN, Qzone as QQ.
     */
    public interface ShareListener {
        void onSuccess(SharePlatform platform);

        void onError(SharePlatform platform);

        void onCancel(SharePlatform platform);
    }

    /**
     * What a share shows: title, text, the page it links to and its picture. Serializable so that
     * it can travel in an Intent.
     */
    public static class ShareContent implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String text;
        public String targetUrl;
        public String imageUrl;
        /**
         * True when the picture itself is shared rather than the linked page.
         */
        public boolean imageOnly;

        /**
         * Empty content: the platform shares the app itself.
         */
        public ShareContent() {
        }

        public ShareContent(String title, String text, String targetUrl, String imageUrl) {
            this(title, text, targetUrl, imageUrl, false);
        }

        public ShareContent(String title, String text, String targetUrl, String imageUrl, boolean imageOnly) {
            this.title = title;
            this.text = text;
            this.targetUrl = targetUrl;
            this.imageUrl = imageUrl;
            this.imageOnly = imageOnly;
        }
    }

    private static final int SUCCESS = 200;
    private static final int CANCEL = 40000;

    private final Activity activity;

    private ShareManager(Activity activity) {
        this.activity = activity;
    }

    public static ShareManager create(Activity activity) {
        return new ShareManager(activity);
    }

    public void shareToWeixin(ShareContent content, ShareListener listener) {
        share(SHARE_MEDIA.WEIXIN, SharePlatform.WEIXIN, content, listener);
    }

    public void shareToMoments(ShareContent content, ShareListener listener) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, SharePlatform.WEIXIN, content, listener);
    }

    public void shareToSina(ShareContent content, ShareListener listener) {
        share(SHARE_MEDIA.SINA, SharePlatform.SINA, content, listener);
    }

    public void shareToQQ(ShareContent content, ShareListener listener) {
        share(SHARE_MEDIA.QQ, SharePlatform.QQ, content, listener);
    }

    public void shareToQzone(ShareContent content, ShareListener listener) {
        share(SHARE_MEDIA.QZONE, SharePlatform.QQ, content, listener);
    }

    private void share(SHARE_MEDIA media, final SharePlatform platform, ShareContent content, final ShareListener listener) {
        UMSocialService service = SocialUtils.getService();
        service.setShareContent(content.text);
        UMImage image = new UMImage(activity, content.imageUrl);
        image.setTitle(content.title);
        if (!content.imageOnly) {
            image.setTargetUrl(content.targetUrl);
        }
        service.setShareMedia(image);
        service.postShare(activity, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int eCode, SocializeEntity entity) {
                if (listener == null) {
                    return;
                }
                if (eCode == SUCCESS) {
                    listener.onSuccess(platform);
                } else if (eCode == CANCEL) {
                    listener.onCancel(platform);
                } else {
                    listener.onError(platform);
                }
            }
        });
    }
}
