// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.c.c_2;

public class UMWXHandler extends UMSSOHandler {
    private final IWXAPI api;
    /** The share listener (the app sets it by reflection under this name). */
    private UMShareListener m;

    public UMWXHandler(Context context) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(null);
    }

    /** The WeChat api; a request it sends reports success to the share listener. */
    public IWXAPI e() {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return api.registerApp(appId);
            }

            @Override
            public void unregisterApp() {
                api.unregisterApp();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                boolean sent = api.sendReq(req);
                UMShareListener listener = m;
                if (listener != null) {
                    if (sent) {
                        listener.onResult(c_2.WEIXIN);
                    } else {
                        listener.onError(c_2.WEIXIN, new IllegalStateException("request not sent"));
                    }
                }
                return sent;
            }

            @Override
            public int getWXAppSupportAPI() {
                return api.getWXAppSupportAPI();
            }
        };
    }
}
