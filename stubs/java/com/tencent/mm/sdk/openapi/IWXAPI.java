// Stand-in for the old WeChat open SDK (not served by any registry): plain, requests are accepted and go nowhere.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean sendReq(BaseReq req);

    int getWXAppSupportAPI();
}
