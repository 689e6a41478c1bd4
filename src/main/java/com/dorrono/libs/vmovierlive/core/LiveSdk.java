/*
 * Entry point for the library. init keeps the application context, sets up LiveApi with the
 * endpoint, starts the player library's DNS cache for the hosts in a string-array resource and
 * sets up BalanceManager. getPusher and getPlayer then build a new instance on every call from
 * that stored context, so init has to run first or they are handed null.
 */
package com.dorrono.libs.vmovierlive.core;

import android.content.Context;

import com.pili.pldroid.player.PLNetworkManager;
import com.dorrono.libs.vmovierlive.balance.BalanceManager;
import com.dorrono.libs.vmovierlive.network.LiveApi;
import com.dorrono.libs.vmovierlive.network.Logger2;

import java.net.UnknownHostException;

public class LiveSdk {

    /**
     * Status codes reported to player and pusher listeners sit just above 5000, from CODE_READY
     * 5001 to CODE_TIMEOUT 5007.
     */
    private static final int BASE_CODE = 5000;
    public static final int CODE_READY = BASE_CODE + 1;
    public static final int CODE_PREPARING = BASE_CODE + 2;
    public static final int CODE_UNKNOWN = BASE_CODE + 3;
    public static final int CODE_STREAMING = BASE_CODE + 4;
    public static final int CODE_IO_ERROR = BASE_CODE + 5;
    public static final int CODE_BUFFERING = BASE_CODE + 6;
    public static final int CODE_TIMEOUT = BASE_CODE + 7;

    private static Context appContext;

    public static void init(Context context, String endPoint) {
        appContext = context.getApplicationContext();

        LiveApi.init(context, endPoint);

        // The array is found by name at runtime, so the app must define "default_live_domains"; if
        // it does not, getIdentifier returns 0 and getStringArray throws
        // Resources.NotFoundException.
        int arrayId = context.getResources()
                .getIdentifier("default_live_domains", "array", context.getPackageName());
        String[] hosts = context.getResources().getStringArray(arrayId);
        // An UnknownHostException here is only printed, and init still goes on to BalanceManager.
        try {
            PLNetworkManager.getInstance().startDnsCacheService(context, hosts);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        BalanceManager.init(context);
    }

    public static LivePusher getPusher() {
        return QiniuPusher.create(appContext);
    }

    public static LivePlayer getPlayer() {
        return PiliPlayer.create(appContext);
    }

    public static void setDebugEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

}
