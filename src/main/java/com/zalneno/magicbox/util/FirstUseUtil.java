package com.zalneno.magicbox.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-feature first-use flags kept in the "firstuse" preferences file. Each getter returns true
 * until its setter has stored false. Nothing in this class sets a flag back to true.
 */
public class FirstUseUtil {
	private static FirstUseUtil instance;
	private static Context mContext;
	public static SharedPreferences firstUseSPreferences;

	/**
	 * Only the first call's context opens the preferences file; contexts passed on later calls are
	 * ignored.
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
		boolean isVisible = firstUseSPreferences.getBoolean("nowifi", true);
		return isVisible;
	}

	public void setNoWifitoHot() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("nowifi", false);
		// commit() writes synchronously, so the flag is on disk before this method returns.
		editor.commit();
	}

	public boolean getThreeButton() {
		boolean isVisible = firstUseSPreferences.getBoolean("scd", true);
		return isVisible;
	}

	public void setThreeButton() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("scd", false);
		editor.commit();
	}

	public boolean getComment() {
		boolean isVisible = firstUseSPreferences.getBoolean("comment", true);
		return isVisible;
	}

	public void setComment() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("comment", false);
		editor.commit();
	}

	public boolean getShare() {
		boolean isVisible = firstUseSPreferences.getBoolean("share", true);
		return isVisible;
	}

	public void setShare() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("share", false);
		editor.commit();
	}

	public boolean getCollectToLike() {
		boolean isVisible = firstUseSPreferences
				.getBoolean("collecttolike", true);
		return isVisible;
	}

	public void setCollectToLike() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("collecttolike", false);
		editor.commit();
	}

	public boolean getCollectToUserInfo() {
		boolean isVisible = firstUseSPreferences.getBoolean(
				"collecttouserinfo", true);
		return isVisible;
	}

	public void setCollectToUserInfo() {
		SharedPreferences.Editor editor = firstUseSPreferences.edit();
		editor.putBoolean("collecttouserinfo", false);
		editor.commit();
	}
}
