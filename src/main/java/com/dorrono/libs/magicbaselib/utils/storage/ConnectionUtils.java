/*
 * Keeps one application context and a set of listeners, and registers a connectivity broadcast
 * receiver that passes connectivity changes on to those listeners on the main thread. The query
 * methods read the active network from ConnectivityManager each time they are called. init must
 * run first: the queries check for it and throw IllegalStateException, while addListener and
 * removeListener use the listener set directly. onConnected builds a one-shot listener on top of
 * that set.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.MainThread;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络状态帮助类
 */
public class ConnectionUtils {
	private ConnectionUtils() {}

	/**
	 * Set once by the first init call; later calls are ignored whatever context they pass, so the
	 * receiver stays registered on that first context.
	 */
	private static Context appContext;
	private static Set<ConnectivityListener> listeners;

	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A no-connectivity broadcast is forwarded only if the active network, read again, is
			// neither connected nor connecting, so loss is reported only while no usable network
			// exists.
			boolean noConnected = intent.getBooleanExtra(ConnectivityManager
					.EXTRA_NO_CONNECTIVITY, false);
			if (noConnected) {
				NetworkInfo networkInfo = getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
					notifyListeners(intent);
				}
				return;
			}

			boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			if (isFailOver) {
				notifyListeners(intent);
			} else {
				notifyListeners(intent);
			}
		}
	};

	public static void init(Context context) {
		if (appContext == null) {
			appContext = context;
			listeners = new HashSet<>();
			appContext.registerReceiver(receiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private static void checkInitialized() {
		if (appContext == null || listeners == null) {
			throw new IllegalStateException("ConnectionUtils not initialized");
		}
	}

	/**
	 * 网络是否已经连接
	 * @return boolean
	 */
	public static boolean isConnected() {
		checkInitialized();
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		if (connectivityManager != null) {
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Only a fully connected network counts; a network that is still connecting gives
			// false.
			connected = networkInfo != null && networkInfo.isConnected();
		}
		return connected;
	}

	/**
	 * 获取当前网络情况
	 * @return NetworkInfo
	 */
	public static NetworkInfo getActiveNetworkInfo() {
		checkInitialized();
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
	}

	/**
	 * 是否为wifi网络
	 * @return boolean
	 */
	public static boolean isWifi() {
		checkInitialized();
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = false;
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Wi-Fi, Ethernet and WiMAX all count here, and only while that network is connected.
			wifi = networkInfo != null
					&& networkInfo.isConnected()
					&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
					|| networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
					|| networkInfo.getType() == ConnectivityManager.TYPE_WIMAX);
		}
		return wifi;
	}

	/**
	 * 是否为移动网络
	 * @return boolean
	 */
	public static boolean isMobile() {
		checkInitialized();
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobile = false;
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Mobile, mobile DUN and VPN types count as mobile; a connected Wi-Fi network gives
			// false.
			mobile = networkInfo != null
					&& networkInfo.isConnected()
					&& (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
					|| networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
					|| networkInfo.getType() == ConnectivityManager.TYPE_VPN
			);
		}
		return mobile;
	}

	@MainThread
	public static void onConnected(final ConnectedCallback callback) {
		// The listener removes itself before invoking the callback, so the callback fires at most
		// once: on the first change broadcast after which isConnected is true. If the device is
		// already connected when this is called, nothing fires until the next broadcast.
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

	@MainThread
	public static void addListener(ConnectivityListener listener) {
		// listeners is null until init runs, so this must be called after init.
		listeners.add(listener);
	}

	@MainThread
	public static void removeListener(ConnectivityListener listener) {
		listeners.remove(listener);
	}

	@MainThread
	private static void notifyListeners(Intent intent) {
		// Iterates over a copy so that a listener may remove itself during the loop, as the
		// onConnected listener does.
		for (ConnectivityListener listener : new HashSet<ConnectivityListener>(listeners)) {
			listener.onConnectivityChanged(intent);
		}
	}

	public interface ConnectedCallback {

		@MainThread
		void onConnected();
	}

	public interface ConnectivityListener {

		@MainThread
		void onConnectivityChanged(Intent intent);
	}
}
