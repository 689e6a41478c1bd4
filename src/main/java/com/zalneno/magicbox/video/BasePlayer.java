/*
 * Activity base for a player that reads a list of paths, a post id and a display name from its
 * launching intent. It also offers helpers that label the current part of a multi-part item and a
 * check for whether a process is in the foreground. onCreate must fill pathList before either
 * naming helper runs, because both read its size.
 */
package com.zalneno.magicbox.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BasePlayer extends Activity {
	private static final String TAG = "BasePlayer";

	public Long time = 0L;
	public Long duration;

	public ArrayList<String> pathList;
	public String postID;
	public String name;
	public int position;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		pathList = intent.getStringArrayListExtra("path");
		postID = intent.getStringExtra("postID");
		name = intent.getStringExtra("name");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public String namesToName(String name, int position) {
		// With more than one path, appends a 1-based part counter. For example, position 1 of 3
		// gives "Name (2/3)". A single path leaves the name unchanged.
		name = (pathList.size() != 1) ? (name + " ("
				+ (position + 1) + "/" + pathList
				.size() + ")"
				) : name;
		return name;
	}

	public String namesToName2(String name, int position) {
		// Keeps the text before the last "(" and appends a fresh counter. With several paths, the
		// name must contain "(", otherwise substring(0, -1) throws.
		name = (pathList.size() != 1) ? (name.substring(0,
				name.lastIndexOf("(")) + " (" + (position + 1) + "/"
				+ pathList.size() + ")") : name;
		return name;
	}

	/**
	 *
	 * @param context
	 * @param packageName
	 *            包名
	 * @return true:处于前台 false:处于后台
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		boolean isTopActivity = false;
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcessInfo = activityManager
				.getRunningAppProcesses();
		if (runningAppProcessInfo.size() != 0) {
			for (RunningAppProcessInfo appProcess : runningAppProcessInfo) {
				// Compares against the process name, so packageName must equal that name. It is
				// the package name unless a process is renamed.
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					isTopActivity = true;
					break;
				}
			}
		}
		return isTopActivity;
	}

}
