package com.dorrono.android.lib.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network as the download engine sees it. Same checks as the player's ConnectionUtils
 * (Ethernet and WiMAX count as Wi-Fi, DUN and VPN as mobile), but init keeps the latest context:
 * DownloadManager2.obtain calls it on every call.
 */
public class NetworkState {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET
                || info.getType() == ConnectivityManager.TYPE_WIMAX);
    }

    public static boolean isMobileConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_MOBILE
                || info.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                || info.getType() == ConnectivityManager.TYPE_VPN);
    }

}
