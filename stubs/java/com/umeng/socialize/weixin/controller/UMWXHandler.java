// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
    private final Context context;
    private final String appId;

    public UMWXHandler(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void addToSocialSDK() {
    }
}
