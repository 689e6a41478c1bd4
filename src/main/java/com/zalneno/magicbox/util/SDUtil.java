package com.zalneno.magicbox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.zalneno.magicbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage the app keeps its files on: the phone storage or a removable card, chosen in the
 * settings screen and kept in preferences ("SDSelect": the label, "SDPath": the root).
 */
public class SDUtil {

	private static final String PREFS = "MagicBox_SD";
	private static final String KEY_SELECT = "SDSelect";
	private static final String KEY_PATH = "SDPath";
	private static SDUtil instance;

	private final Context context;
	private final SharedPreferences preferences;

	/** One storage root. */
	public static class SDCardInfo {
		public String path;

		public SDCardInfo(String path) {
			this.path = path;
		}
	}

	private SDUtil(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized SDUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SDUtil(context);
		}
		return instance;
	}

	/** The chosen root, else the phone's external storage. */
	public String getSDPath() {
		String path = preferences.getString(KEY_PATH, null);
		if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
			path = Environment.getExternalStorageDirectory().getPath();
		}
		return path;
	}

	public void setSDPath(String path) {
		preferences.edit().putString(KEY_PATH, path).commit();
	}

	/** Label of the chosen storage (R.string.sdcardone by default). */
	public String getSDSelect() {
		return preferences.getString(KEY_SELECT, context.getString(R.string.sdcardone));
	}

	public void setSDSelect(String select) {
		preferences.edit().putString(KEY_SELECT, select).commit();
	}

	/** The mounted storage roots: the phone storage first, then any removable card. */
	public List<SDCardInfo> getExternalStorageDirectory() {
		List<SDCardInfo> list = new ArrayList<SDCardInfo>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			list.add(new SDCardInfo(Environment.getExternalStorageDirectory().getPath()));
		}
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (int i = 1; i < dirs.length; i++) {
				if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
					// <root>/Android/data/<package>/files -> <root>
					File root = dirs[i].getParentFile().getParentFile().getParentFile().getParentFile();
					list.add(new SDCardInfo(root.getPath()));
				}
			}
		}
		return list;
	}

	/** Size in bytes of a file, or of everything under a folder; 0 when absent. */
	public static Long getPathSize(String path) {
		return Long.valueOf(size(new File(path)));
	}

	private static long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}
}
