// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
    SocializeConfig getConfig();

    /** The share's text and media, held in the entity until the next share replaces them. */
    SocializeEntity getEntity();

    void setShareContent(String content);

    void setShareMedia(UMediaObject media);

    /** Shares the entity's text and media; the listener gets that entity. */
    void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

    void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

    void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);
}
