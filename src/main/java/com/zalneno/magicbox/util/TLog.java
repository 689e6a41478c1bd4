package com.zalneno.magicbox.util;

import android.util.Log;

/**
 * Error-level log lines tagged by the caller (an object's class, or a text).
 */
public class TLog {

	public static void ELog(Object tag, Object msg) {
		String name;
		if (tag instanceof String) {
			name = (String) tag;
		} else if (tag instanceof Class) {
			name = ((Class<?>) tag).getSimpleName();
		} else {
			name = tag == null ? "TLog" : tag.getClass().getSimpleName();
		}
		Log.e(name, String.valueOf(msg));
	}
}
