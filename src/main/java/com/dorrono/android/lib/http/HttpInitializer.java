package com.dorrono.android.lib.http;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Process-wide set-up run once by HttpManager.initialize, before any manager exists.
 */
public final class HttpInitializer {

    private HttpInitializer() { }

    /**
     * Gives the process a default in-memory cookie store that accepts every cookie, unless one
     * is already set, so that URLConnection users keep cookies as HttpManager does.
     */
    public static void init(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        }
    }
}
