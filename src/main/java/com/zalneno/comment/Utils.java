package com.zalneno.comment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers of the comment module: the app's version name (for the User-Agent header, set by
 * LZX_Constant.init_Header) and the network check.
 */
public class Utils {

	public static String versionName = "1.0.0";

	/** True when a network is connected. */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				return info != null && info.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
