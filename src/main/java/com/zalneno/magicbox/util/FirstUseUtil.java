/*
 * Keeps one-time flags in the private "firstuse" preferences file, each read as true until its
 * setter has run once. A single shared instance is built on the first getInstance call, which also
 * opens the file into the static firstUseSPreferences. Every getter and setter reads or writes
 * that one file, so getInstance must run before any of them. Each getter/setter pair works on its
 * own key, and no method here writes true back.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstUseUtil {
	private static FirstUseUtil instance;
	private static Context mContext;
	public static SharedPreferences firstUseSPreferences;

	/**
	 * Only the context from the first call is kept; later contexts are ignored, and the
	 * preferences stay bound to the first one.
	 */
	public static synchronized FirstUseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new FirstUseUtil();
			mContext = context;
			firstUseSPreferences = mContext.getSharedPreferences("firstuse",
					Context.MODE_PRIVATE);
		}
		return instance;
	}



	public boolean getNoWifitoHot() {
		return firstUseSPreferences.getBoolean("nowifi", true);
	}

	public void setNoWifitoHot() {
		// commit writes synchronously and returns whether it succeeded, but the result is not
		// checked here.
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("nowifi", false);
		editor.commit();
	}

	public boolean getThreeButton() {
		return firstUseSPreferences.getBoolean("scd", true);
	}

	public void setThreeButton() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("scd", false);
		editor.commit();
	}

	public boolean getComment() {
		return firstUseSPreferences.getBoolean("comment", true);
	}

	public void setComment() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("comment", false);
		editor.commit();
	}

	public boolean getShare() {
		return firstUseSPreferences.getBoolean("share", true);
	}

	public void setShare() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("share", false);
		editor.commit();
	}

	public boolean getCollectToLike() {
		return firstUseSPreferences
				.getBoolean("collecttolike", true);
	}

	public void setCollectToLike() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("collecttolike", false);
		editor.commit();
	}

	public boolean getCollectToUserInfo() {
		return firstUseSPreferences.getBoolean(
				"collecttouserinfo", true);
	}

	public void setCollectToUserInfo() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("collecttouserinfo", false);
		editor.commit();
	}
}
