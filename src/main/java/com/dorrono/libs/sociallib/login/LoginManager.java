package com.dorrono.libs.sociallib.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrono.libs.sociallib.SharePlatform;
import com.dorrono.libs.sociallib.SocialUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * Signs the user in with a third-party platform through the Umeng social SDK and reports the
 * platform's token to a LoginListener.
 */
public class LoginManager
{
    /**
     * onSuccess receives the platform's answer: "access_token" and "uid" (the platform's openid).
     */
    public interface LoginListener
    {
        void onSuccess(Bundle bundle, SharePlatform platform);

        void onError(SharePlatform platform);

        void onCancel(SharePlatform platform);
    }

    private final Activity activity;

    private LoginManager(Activity activity)
    {
        this.activity = activity;
    }

    public static LoginManager create(Activity activity)
    {
        return new LoginManager(activity);
    }

    /**
     * An answer without a uid counts as an error, since the server login needs it.
     */
    public void login(final SharePlatform platform, final LoginListener listener)
    {
        SHARE_MEDIA media = SHARE_MEDIA.valueOf(platform.name());
        SocialUtils.getService().doOauthVerify(activity, media, new SocializeListeners.UMAuthListener()
        {
            @Override
            public void onStart(SHARE_MEDIA media)
            {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA media)
            {
                listener.onError(platform);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA media)
            {
                if (value != null && !TextUtils.isEmpty(value.getString("uid")))
                {
                    listener.onSuccess(value, platform);
                }
                else
                {
                    listener.onError(platform);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA media)
            {
                listener.onCancel(platform);
            }
        });
    }
}
