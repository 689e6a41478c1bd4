/*
 * Tracks network connectivity for the app through one static context and a set of listeners, both
 * created by init. init registers a receiver for connectivity-change broadcasts, and the receiver
 * passes each broadcast on to the listeners. runWhenConnected builds on those listeners to fire a
 * callback once. The query methods read the active network from the system ConnectivityManager on
 * every call rather than caching it. init must run before any other method: the queries throw
 * IllegalStateException otherwise, and the listener methods dereference a null set.
 */
package com.dorrono.android.lib.player.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.MainThread;

import java.util.HashSet;
import java.util.Set;

public class ConnectionUtils {
    private static Context appContext;

    private ConnectionUtils() {
    }

    private static Set<ConnectivityListener> listeners;

    /**
     * Only the first call has any effect; later calls, even with a different context, are ignored,
     * so the receiver is registered only once.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
            listeners = new HashSet<>();

            appContext.registerReceiver(connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    private static void checkInitialized() {
        if (appContext == null ||
                listeners == null) {
            throw new IllegalStateException("ConnectionUtils not initialized");
        }
    }


    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A no-connectivity broadcast notifies only when the active network is absent or
            // neither connected nor connecting; failover and all other broadcasts notify
            // unconditionally.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                NetworkInfo networkInfo = getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    notifyListeners(intent);
                }
            }
            else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
                notifyListeners(intent);
            }
            else {
                notifyListeners(intent);
            }
        }
    };

    public static boolean isConnected() {
        checkInitialized();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connected = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Only a fully connected network counts; one that is still connecting yields false.
            connected = (networkInfo != null) && networkInfo.isConnected();
        }

        return connected;
    }

    public static NetworkInfo getActiveNetworkInfo() {
        checkInitialized();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }

        return networkInfo;
    }

    public static boolean isWifiConnected() {
        checkInitialized();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connected = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null &&
                    networkInfo.isConnected()) {
                // Wi-Fi, Ethernet and WiMAX all count as a Wi-Fi style connection here.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                        || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                    connected = true;
                }
            }
        }

        return connected;
    }

    public static boolean isMobileConnected() {
        checkInitialized();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connected = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null &&
                    networkInfo.isConnected()) {
                // Mobile, mobile DUN and VPN types are grouped together as mobile.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
                        networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    connected = true;
                }
            }
        }

        return connected;
    }

    /**
     * Nothing fires at once even if the device is already connected: the check runs only when a
     * broadcast arrives. The listener removes itself before invoking the callback, so the callback
     * fires at most once.
     */
    @MainThread
    public static void runWhenConnected(final ConnectedCallback callback) {
        addListener(new ConnectivityListener() {
            @Override
            public void onConnectivityChanged(Intent intent) {
                if (isConnected()) {
                    removeListener(this);
                    callback.onConnected();
                }
            }
        });
    }

    /**
     * Listeners live in a HashSet, so adding the same instance twice keeps one entry; the set is
     * null before init.
     */
    @MainThread
    public static void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    @MainThread
    public static void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @MainThread
    private static void notifyListeners(Intent intent) {
        // Iterates over a copy so a listener may remove itself, as the one from runWhenConnected
        // does, without a ConcurrentModificationException.
        for (ConnectivityListener listener : new HashSet<>(listeners)) {
            listener.onConnectivityChanged(intent);
        }
    }

    public interface ConnectivityListener {
        @MainThread
        void onConnectivityChanged(Intent intent);
    }

    public interface ConnectedCallback {
        @MainThread
        void onConnected();
    }

}
