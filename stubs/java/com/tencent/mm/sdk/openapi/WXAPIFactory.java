// Stand-in for the old WeChat open SDK (not served by any registry): plain, requests are accepted and go nowhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /** A WeChat that supports sharing to the timeline. */
    private static final int SUPPORTED_API = 0x22000001;

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = true;
                return true;
            }

            @Override
            public void unregisterApp() {
                registered = false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registered && req != null;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }
        };
    }
}
