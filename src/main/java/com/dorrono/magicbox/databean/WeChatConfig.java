/*
 * Pairs a WeChat app id with an IWXAPI instance. The id is set at construction, and the api stays
 * null until setApi is called.
 */
package com.dorrono.magicbox.databean;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeChatConfig {
    private String appId;
    private IWXAPI api;

    public WeChatConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }
}
