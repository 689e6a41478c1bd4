// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.c.c_2;
import com.umeng.socialize.handler.UMSSOHandler;
import com.umeng.socialize.handler.UMWXHandler;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final UMWXHandler wxHandler;

    private UMShareAPI(Context context) {
        wxHandler = new UMWXHandler(context);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The WeChat handler for the WeChat platforms; none for the others. */
    public UMSSOHandler getHandler(c_2 platform) {
        return platform == c_2.WEIXIN || platform == c_2.WEIXIN_CIRCLE ? wxHandler : null;
    }
}
