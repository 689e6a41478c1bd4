/*
 * Counts distinct movies played and reports when that count reaches the login-guide threshold,
 * storing everything in the private "LoginGuideSharePreferences" file. playOneMovie marks each
 * path once and raises play_time, isShowLoginGuide compares play_time to MAX_PLAY_Time, and
 * setHasShowed stops all further counting.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginGuideSharePreferencesManager {
	private static final String NAME = "LoginGuideSharePreferences";
	private static final String SAVE = "save";
	private static final String PLAY_Time = "play_time";
	private static final String SHOWED = "showed";
	private static final int MAX_PLAY_Time = 3;
	private Context context;
	private SharedPreferences preferences;
	private static LoginGuideSharePreferencesManager mGuideSharePrefence;

	private LoginGuideSharePreferencesManager(Context context) {
		this.context = context;
		// 获得一个SharedPreferences引用
		preferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 获得实例
	 * 
	 * @param context
	 * @return LoginGuideSharePreferencesManager
	 */
	public static synchronized LoginGuideSharePreferencesManager getInstance(Context context) {
		if (mGuideSharePrefence == null) {
			mGuideSharePrefence = new LoginGuideSharePreferencesManager(context);
		}
		return mGuideSharePrefence;
	}

	/**
	 * 已播放电影数达到上限时显示登录引导
	 */
	public boolean isShowLoginGuide() {

		// This is an equality test, so it is true only while the count is exactly 3. For example,
		// after paths A, B, A, C the count is 3, because the repeat of A is skipped.
		return preferences.getInt(PLAY_Time, 0) == MAX_PLAY_Time;
	}

	/**
	 * 记录已播放的电影
	 * 
	 * @param pFullPath 电影信息
	 */
	public void playOneMovie(String pFullPath) {
		SharedPreferences.Editor mEditor = preferences.edit();
		String ifSave = preferences.getString(pFullPath, "");
		int playTime = preferences.getInt(PLAY_Time, 0);
		// A path already stored as "save" is skipped, and once the guide has been shown no further
		// paths are recorded or counted.
		if (TextUtils.isEmpty(ifSave) && !getHasShowed()) {
			mEditor.putString(pFullPath, SAVE);
			mEditor.putInt(PLAY_Time, playTime + 1);
			mEditor.commit();
		}
	}

	public void setHasShowed() {
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putBoolean(SHOWED, true);
		mEditor.commit();
	}

	public boolean getHasShowed() {
		return preferences.getBoolean(SHOWED, false);
	}

}
