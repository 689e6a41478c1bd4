// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Returns a share-and-sign-in service that reaches no platform: postShare at once calls its
 * listener's onStart then onComplete with code 200 and the held entity, while doOauthVerify and
 * getPlatformInfo answer from the account map that setSignInAccount fills, where the real SDK goes
 * through the platform's app or web page. Each call builds a new service with its own entity and
 * ignores the descriptor.
 */
public class UMServiceFactory {
    private static final int OK = 200;
    private static final int CANCELLED = 40000;
    private static final Map<SHARE_MEDIA, String[]> accounts = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    /** The account a sign-in on that platform completes for (a test or the start sets it); null uid clears it. */
    public static synchronized void setSignInAccount(SHARE_MEDIA platform, String uid, String name, String avatarUrl) {
        if (uid == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new String[]{uid, name, avatarUrl});
        }
    }

    private static synchronized String[] accountOf(SHARE_MEDIA platform) {
        return accounts.get(platform);
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            private final SocializeConfig config = new SocializeConfig();
            private final SocializeEntity entity = new SocializeEntity();

            @Override
            public SocializeConfig getConfig() {
                return config;
            }

            @Override
            public SocializeEntity getEntity() {
                return entity;
            }

            @Override
            public void setShareContent(String content) {
                entity.setShareContent(content);
            }

            @Override
            public void setShareMedia(UMediaObject media) {
                entity.setMedia(media);
            }

            @Override
            public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
                if (listener != null) {
                    listener.onStart();
                    listener.onComplete(platform, OK, entity);
                }
            }

            @Override
            public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
                if (listener == null) {
                    return;
                }
                listener.onStart(platform);
                String[] account = accountOf(platform);
                if (account == null) {
                    listener.onCancel(platform);
                    return;
                }
                Bundle value = new Bundle();
                value.putString("uid", account[0]);
                // The token is built from the uid, not issued by a platform, so no server would
                // accept it.
                value.putString("access_token", "token-" + account[0]);
                listener.onComplete(value, platform);
            }

            @Override
            public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
                if (listener == null) {
                    return;
                }
                listener.onStart();
                String[] account = accountOf(platform);
                if (account == null) {
                    listener.onComplete(CANCELLED, null);
                    return;
                }
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("uid", account[0]);
                info.put("screen_name", account[1]);
                info.put("profile_image_url", account[2]);
                listener.onComplete(OK, info);
            }
        };
    }
}
