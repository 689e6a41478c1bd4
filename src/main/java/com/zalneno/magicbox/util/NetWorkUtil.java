/*
 * Tracks the device's network type and pushes changes to registered listeners. One instance, built
 * from the application context, registers a connectivity broadcast receiver when the first
 * listener is added and unregisters it when the last one is removed. On each broadcast the
 * receiver classifies the active network with getNetworkType and appends the result to a static
 * history. It notifies every listener only when that history holds a first entry or an entry that
 * differs from the one before it.
 */
package com.zalneno.magicbox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class NetWorkUtil {
	private static final String TAG = NetWorkUtil.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	public enum TypeNet{
		/**
		 * Each constant keeps the int passed to its constructor, and getWifiNum returns it.
		 */
		None(0), TypeWiFi(1), Type3G(2), TypeNoWiFi(3),Type2G(4),Type4G(5);
		
		private int num = 0;
		
		private TypeNet(int type){
			this.num = type;
		}
		
		public int getWifiNum(){
			return num;
		}
	}
	
	private static NetWorkUtil instance = null;
	private Context mContext;
	private ArrayList<NetStateListener> mNetworkStateListeners;
	/**
	 * Static history of classified types, read by whetherProcessOrNot; it is cleared only when
	 * removeOnNetworkStateListener removes the last listener.
	 */
	private static ArrayList<TypeNet> mNetworkTypes = new ArrayList<TypeNet>();

	private NetWorkUtil(Context context) {
		mNetworkStateListeners = new ArrayList<NetStateListener>();
		// Keeping the application context lets the long-lived singleton and its registered
		// receiver outlive whichever caller first asked for it.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized NetWorkUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetWorkUtil(context);
		}
		return instance;
	}

	public void addOnNetworkStateListener(NetStateListener mListener) {
		if (mNetworkStateListeners != null) {
			// The receiver is registered before the first listener is added, so registration
			// happens once each time the count goes from zero to one.
			if (mNetworkStateListeners.size()== 0) {
				startNetworkTypeService();
			}
			// indexOf uses equals, so adding the same listener twice leaves one entry, and that
			// listener is notified once per change.
			if (mNetworkStateListeners.indexOf(mListener) == -1) {
				mNetworkStateListeners.add(mListener);
			}
		}
	}

	public void removeOnNetworkStateListener(NetStateListener mListener) {
		if (mNetworkStateListeners != null) {
			int index = mNetworkStateListeners.indexOf(mListener);
			if (index >= 0) {
				mNetworkStateListeners.remove(index);
				if (mNetworkStateListeners.size() == 0) {
					stopNetworkTypeService();
					// With the history cleared, the first broadcast after a new registration
					// counts as a first entry and is delivered.
					mNetworkTypes.clear();
				}
			}
		}
	}
	
	/**
	 * This keeps the recorded history. After a listener registers again, the next broadcast is
	 * compared against the last recorded type.
	 */
	public void removeAllListener(){
		if (mNetworkStateListeners != null) {
			mNetworkStateListeners.clear();
			stopNetworkTypeService();
		}
	}

	public interface NetStateListener {
		public void onNetworkState(TypeNet state_Type);
	}

	/**
	 * Returns None when there is no active network, when it is neither connected nor connecting,
	 * when it is unavailable, or when it is neither Wi-Fi nor mobile. TypeNoWiFi is returned for a
	 * connected mobile network whose subtype is not listed.
	 */
	public TypeNet getNetworkType() {
		TypeNet netType = TypeNet.None;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts too, provided it is reported available.
		if (ni != null && ni.isConnectedOrConnecting()&&ni.isAvailable()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				netType = TypeNet.TypeWiFi;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				// Subtypes are the TelephonyManager network type ints. Any value not listed below
				// maps to TypeNoWiFi, a mobile network of unknown generation.
				switch (ni.getSubtype()) {
				//2G
				case TelephonyManager.NETWORK_TYPE_GPRS://GPRS   [2G]
					netType = TypeNet.Type2G;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE://EDGE   [2G]
					netType = TypeNet.Type2G;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA://CDMA   [2G]
					netType = TypeNet.Type2G;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT://1xRTT   [2G]
					netType = TypeNet.Type2G;
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN://IDEN   [2G]
					netType = TypeNet.Type2G;
					break;
				//3G　
				case TelephonyManager.NETWORK_TYPE_UMTS://UMTS   [3G]
					netType = TypeNet.Type3G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0://EVDO rev.0   [3G]
					netType = TypeNet.Type3G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A://EVDO rev.A   [3G]
					netType = TypeNet.Type3G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA://HSDPA  [3G]
					netType = TypeNet.Type3G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA://HSUPA  [3G]
					netType = TypeNet.Type3G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA://HSPA [3G]
					netType = TypeNet.Type3G;
					break;
				
				case TelephonyManager.NETWORK_TYPE_EVDO_B://EVDO rev.B      [3g]
					netType = TypeNet.Type3G;
					break;
				//4G	
				case TelephonyManager.NETWORK_TYPE_LTE://: LTE    [4g]
					netType = TypeNet.Type4G;
					break;
				// Classified as Type3G, not Type4G.
				case TelephonyManager.NETWORK_TYPE_EHRPD://: EHRPD
					netType = TypeNet.Type3G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP://: HSPA+  [3g]
					netType = TypeNet.Type3G;
					break;
				default:
					netType = TypeNet.TypeNoWiFi;
					break;
				}
				break;
			default:
				netType = TypeNet.None;
				break;
			}
		}
		return netType;
	}

	private void startNetworkTypeService() {
		if (DEBUG) {
			Log.i(TAG, "startNetworkTypeService()");
		}
		if (mContext != null) {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mReceiver, mFilter);
		} else {
			throw new NullPointerException("mContext is null");
		}
	}

	private void stopNetworkTypeService() {
		if (DEBUG) {
			Log.i(TAG, "stopNetworkTypeService");
		}
		if (mContext != null) {
			if (mReceiver!= null) {
				try {
					mContext.unregisterReceiver(mReceiver);
				} catch (Exception e) {
					Log.w(TAG, "Receiver not registered ");
				}
			}
		} else {
			throw new NullPointerException("mContext is null");
		}
	}

	/**
	 * Field initialisers run before the constructor body, so this receiver already exists when
	 * startNetworkTypeService registers it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				TypeNet state_netype = getNetworkType();
				// Locks the class object, the same monitor the static synchronized getInstance
				// uses, so appending and notifying happen as one step.
				synchronized (NetWorkUtil.class) {
					mNetworkTypes.add(state_netype);
					if (mNetworkStateListeners != null) {
						boolean mIsProcess = whetherProcessOrNot();
						if (mIsProcess) {
							for (NetStateListener listener : mNetworkStateListeners) {
								listener.onNetworkState(state_netype);
							}
						}
					}
				}
				Log.i(TAG, "Network status changes" + ",the current network is : " + state_netype);
			}
		}
	};

	// Notify only on the first recorded state or when the state differs from the previous one
	private static boolean whetherProcessOrNot() {
		// Compares enum names. For example, the history [TypeWiFi, Type4G] gives true and [Type4G,
		// Type4G] gives false; an empty history gives false.
		boolean mIsProcess = false;
		int mTypesSize = mNetworkTypes.size();
		switch (mTypesSize) {
		case 0:
			mIsProcess = false;
			break;
		case 1:
			mIsProcess = true;
			break;
		default:
			mIsProcess = mNetworkTypes.get(mTypesSize - 1).toString().equals(
					mNetworkTypes.get(mTypesSize - 2).toString()) ? false
					: true;
			break;
		}
		return mIsProcess;
	}
	
	
	
}
