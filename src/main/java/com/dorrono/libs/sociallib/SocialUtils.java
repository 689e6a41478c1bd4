package com.dorrono.libs.sociallib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Holds the one Umeng social service the sign-ins go through, so the activity result of a
 * platform client reaches the handler that started it.
 */
public class SocialUtils
{
    private static final String SERVICE_DESCRIPTOR = "com.umeng.login";

    private static UMSocialService service;

    public static void init(Context context)
    {
        getService();
    }

    public static synchronized UMSocialService getService()
    {
        if (service == null)
        {
            service = UMServiceFactory.getUMSocialService(SERVICE_DESCRIPTOR);
        }
        return service;
    }

    /**
     * Called from the activity that started a sign-in; the platform's SSO handler (if that
     * platform signed in through its own client) completes the authorization.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        UMSsoHandler ssoHandler = getService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
