/*
 * Base activity for the video players that reads type, path, site index, title and video size from
 * its intent and keeps the playback position across pause and resume. For local files, onPause
 * saves the second and section (segment) to Helper.settings under per-site keys, and onResume
 * restores them and walks forward to the saved segment. Online videos instead store their time
 * through MagicBoxApplication, keyed by path. Multi-part local files are named like
 * base(index_count). next, previous and onResume find sibling parts with getMovie and then call
 * initVideoView, which is an empty hook in this class.
 */
package com.zalneno.magicbox.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LocalBasePlayer extends BaseActivity {
	private static final String TAG = "LocalBasePlayer";

	public int second = 0;
	public int section = 0;
	public int type = 0;
	public int allTime = 0;
	public int site = 0;
	public String path;
	public String title;
	public boolean hasSetResult = false;
	public final static int HIDE_TIME = 3 * 1000;
	public final static double PercentEnd = 0.9;
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_ONLINE = 1;
	public static final int TYPE_WEBVIEW = 2;
	public Handler mHandler = new Handler();

	protected Intent intent;
	protected int videoHeight = 0;
	protected int videoWidth = 0;
	public static final String VIDEO_WIDTH = "video_width";
	public static final String VIDEO_HEIGHT = "video_height";
	protected int widthPixels = 0;
	protected int heightPixels = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		type = intent.getIntExtra("type", TYPE_LOCAL);
		path = intent.getStringExtra("path");
		site = intent.getIntExtra("site", 0);
		title = intent.getStringExtra("title");
		videoHeight = intent.getIntExtra(VIDEO_HEIGHT, 0);
		videoWidth = intent.getIntExtra(VIDEO_WIDTH, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;


		Log.v(TAG, "[" + site + "] | path >>>>> " + path);
		Log.v(TAG, "type: " + type);
		if (type == TYPE_ONLINE) {
			Helper.onlinePlayerAlive = true;
			Log.v(TAG, "getNetworkType: " + NetWorkUtil.getInstance(this).getNetworkType());
			// Logs the data-usage analytics event only when the network type is 3G.
			if (NetWorkUtil.getInstance(this).getNetworkType() == NetWorkUtil.TypeNet.Type3G) {
				// 发送流量使用
				MobclickAgent.onEvent(this, "dataflow_play_video");
			}
		} else {
			Helper.onlinePlayerAlive = false;
		}

	}


	public void initVideoView() {
	}

	public boolean next() {
		boolean isLast = false;
		// Resets second so the new part starts from 0. isLast is true when a following part was
		// found and loaded.
		second = 0;
		String _path = getMovie(true);
		if (_path != null) {
			path = _path;
			initVideoView();
			isLast = true;
		}
		return isLast;
	}

	public boolean previous() {
		boolean isMax = false;
		second = 0;
		// Same as next but searches backward. isMax is true when an earlier part was loaded.
		String _path = getMovie(false);
		if (_path != null) {
			path = _path;
			initVideoView();
			isMax = true;
		}
		return isMax;
	}

	public String getMovie(boolean flag) {
		File file = new File(path);
		String _name = file.getName();
		// Parses names like "film(3_5)" as index 3 of count 5. A name without all of "(", "_" and
		// ")" counts as a single file, and the method returns null.
		if (_name.contains("(") && _name.contains(")") && _name.contains("_")) {
			int _FirstPosition = _name.lastIndexOf("(");
			int _MiddlePosition = _name.lastIndexOf("_");
			int _LastPosition = _name.lastIndexOf(")");
			// _name becomes the base before the last "(" and is later matched as a substring in
			// sibling names.
			_name = _name.substring(0, _FirstPosition);
			int currentIndex = Integer.parseInt(file.getName().substring(_FirstPosition + 1,
					_MiddlePosition));
			int videoNum = Integer.parseInt(file.getName().substring(_MiddlePosition + 1,
					_LastPosition));
			// Moving forward stops when the index equals the count, and moving back stops at index
			// 0.
			if (flag) {
				if (videoNum == currentIndex)
					return null;
			} else {
				if (currentIndex == 0)
					return null;
			}

			File parent = file.getParentFile();

			// listFiles order is not defined, so the first match whose index differs by exactly
			// one wins. The current file differs by zero and is passed over.
			for (File f : parent.listFiles()) {
				String _name_ = f.getName();
				if (_name_.contains(_name)) {
					// positions are taken from the sibling's own name
					_FirstPosition = _name_.lastIndexOf("(");
					_LastPosition = _name_.lastIndexOf("_");
					// Siblings must follow the same "base(index_count)" layout, as "film(3_5)"
					// does with "film(2_5)".
					int fIndex = Integer.parseInt(_name_.substring(_FirstPosition + 1,
							_LastPosition));
					if (flag) {
						if (fIndex - currentIndex == 1) {
							// section takes the new part's index, which onPause then saves.
							section = fIndex;
							return f.getAbsolutePath();
						}

					} else {
						if (currentIndex - fIndex == 1) {
							section = fIndex;
							return f.getAbsolutePath();
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void finish() {
		super.finish();
	}


	protected void onResume() {
		super.onResume();
		LZX_Constant.playing = true;
		// Restores per-site second and section, using site as an index into the SECONDS and
		// SECTIONS arrays, so it must be in their range.
		if (type == TYPE_LOCAL) {
			second = Helper.settings.getInt(
					Helper.SECONDS[site], 0);
			section = Helper.settings.getInt(
					Helper.SECTIONS[site], 0);
			String oldPath = path;
			path = intent.getStringExtra("path");
			String path_ = path;
			// This steps forward from the intent's path once for each stored segment above 1, and
			// getMovie reads the updated path each time. If a segment is missing, both values
			// reset to 0.
			for (int i = section; i > 1; i--) {
				// For example, section 3 runs two steps, from film(1_5) to film(2_5) to film(3_5).
				// getMovie overwrites section on each step, but the loop count is fixed at the
				// start.
				path_ = getMovie(true);
				if (path_ == null) {
					second = section = 0;
					break;
				}
				path = path_;
			}
			// The view is rebuilt only when the resolved path differs from the path held before
			// resume.
			if (path != null && !path.equals(oldPath)) {
				initVideoView();
			}
			Helper.playing = true;
		} else if (type == TYPE_ONLINE) {
			// Online playback restores the time stored under this path.
			second = MagicBoxApplication.getVideoPlayTime(path);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LZX_Constant.playing = false;
		if (type == TYPE_LOCAL) {
			// When hasSetResult is true, the saved second becomes 0. The flag is then cleared, so
			// it affects only this pause.
			if (hasSetResult) {
				second = 0;
			}
			hasSetResult = false;
			// Two separate edits, each committed synchronously, both keyed by site.
			Helper.settings.edit()
					.putInt(Helper.SECONDS[site], second).commit();
			Helper.settings.edit()
					.putInt(Helper.SECTIONS[site], section).commit();
			Helper.playing = false;
		} else if (type == TYPE_ONLINE) {
			MagicBoxApplication.saveVideoPlayTime(path, second);
		}
	}
}
