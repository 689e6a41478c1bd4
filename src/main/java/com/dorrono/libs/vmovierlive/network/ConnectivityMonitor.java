/*
 * Watches Android connectivity broadcasts and tells one ConnectivityListener only when the
 * connected state flips. register records the current state and subscribes the receiver, and
 * unregister removes it. The registered flag turns a repeated call of either method into a no-op,
 * so they can be called in any order.
 */
package com.dorrono.libs.vmovierlive.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dorrono.libs.vmovierlive.network.ConnectivityMonitor.ConnectivityListener;

public class ConnectivityMonitor {
    private final Context context;
    private boolean registered;
    private boolean isConnected;
    private final ConnectivityListener listener;
    /**
     * Calls the listener only when the fresh state differs from the stored one, so a broadcast
     * that repeats the current state stays silent.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasConnected = ConnectivityMonitor.this.isConnected;
            ConnectivityMonitor.this.isConnected = NetworkUtils.isConnected(context);
            if(wasConnected != ConnectivityMonitor.this.isConnected) {
                ConnectivityMonitor.this.listener.onConnectivityChanged(ConnectivityMonitor.this.isConnected);
            }

        }
    };

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        // Keeps the application context so the registered receiver holds no shorter-lived context.
        // With a null context, register and unregister do nothing.
        this.context = context != null ? context.getApplicationContext() : null;
        this.listener = listener;
    }

    public void register(){
        if (!registered && context != null) {
            this.isConnected = checkConnected();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(this.receiver, filter);
            this.registered = true;
        }
    }

    public void unregister(){
        if (registered && context != null) {
            this.context.unregisterReceiver(this.receiver);
            this.registered = false;
        }
    }

    public boolean checkConnected(){
        return NetworkUtils.isConnected(context);
    }

    /**
     * Told when the network goes from connected to not connected or back.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
