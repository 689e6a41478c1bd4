/*
 * Holds process-wide device and app values and builds from them the header list that
 * HttpConnection attaches to its Apache requests. init reads the version and IMEI from the given
 * Context, then copies each value into a new mCommonParams as strings, so Width, Height and
 * pixel_ratio must be set before init and a later change needs another init call.
 */
package com.zalneno.comment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VariableData {

	public static int VERSIONCODE;
	public static String VERSION = "1.0.0";

	public static int pixel_ratio;
	public static int Width;
	public static int Height;

	/**
	 * Read by HttpConnection to pick the User-Agent suffix: -1 unknown, 0 WiFi, 1 not WiFi.
	 */
	public static int hasWifi = -1;

	public static String IMEI;

	public static int BannerSize = 5;

	public static List<NameValuePair> mCommonParams;

	public static boolean isHome = true;

	public static void init(Context context) {

		// A null context skips the version and IMEI lookup, but the header list is still built
		// from the current values, so UID may carry a null IMEI.
		if (context != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);

				VERSION = info.versionName;
				VERSIONCODE = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				IMEI = tm.getDeviceId();
			} catch (SecurityException e) {
				// Android 10 and later give the IMEI to system apps only; IMEI keeps its value.
			}
		}

		// get common params

		mCommonParams = new ArrayList<NameValuePair>();
		mCommonParams.add(new BasicNameValuePair("Type", "json"));
		mCommonParams.add(new BasicNameValuePair("App-Version", "" + VERSIONCODE));
		mCommonParams.add(new BasicNameValuePair("Width", "" + Width));
		mCommonParams.add(new BasicNameValuePair("Height", "" + Height));
		mCommonParams.add(new BasicNameValuePair("Pixel-Ratio", ""
				+ pixel_ratio));
		mCommonParams.add(new BasicNameValuePair("Client-Id", ""));

		mCommonParams.add(new BasicNameValuePair("UID", IMEI));
		mCommonParams.add(new BasicNameValuePair("Client-Secret", ""));

		mCommonParams.add(new BasicNameValuePair("Auth-Key", "AUTH_KEY"));
		mCommonParams.add(new BasicNameValuePair("User-Agent", String.format(
				"DorronoApp %s / Android %s / WiFi", Utils.versionName,
				android.os.Build.VERSION.RELEASE)));
	}

}
