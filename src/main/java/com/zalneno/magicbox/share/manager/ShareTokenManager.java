/*
 * Stores the Sina Weibo uid and token in the private "share_token" preferences; each public method
 * calls init first, so callers need no setup.
 */
package com.zalneno.magicbox.share.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Sina Weibo sign-in (uid and token) of the old home's "bind Weibo" in preferences.
 */
public class ShareTokenManager {

	private static final String PREFS = "share_token";
	private static final String SINA_UID = "sina_uid";
	private static final String SINA_TOKEN = "sina_token";

	private static SharedPreferences preferences;

	public static void init(Context context) {
		// Lazily opened once on the application context and kept in a static field, so later calls
		// reuse it.
		if (preferences == null) {
			preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}
	}

	public static void saveSina(Context context, String uid, String token) {
		init(context);
		preferences.edit().putString(SINA_UID, uid).putString(SINA_TOKEN, token).commit();
	}

	public static boolean isSinaBound(Context context) {
		init(context);
		// Bound means a token is stored; the uid is not checked.
		return preferences.getString(SINA_TOKEN, null) != null;
	}

	public static void logoutSina(Context context) {
		init(context);
		preferences.edit().remove(SINA_UID).remove(SINA_TOKEN).commit();
	}
}
