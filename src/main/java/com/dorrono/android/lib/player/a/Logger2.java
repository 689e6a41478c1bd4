/*
 * Static wrappers that pass a tag and message to the matching android.util.Log priority method,
 * each gated by one shared flag.
 */
package com.dorrono.android.lib.player.a;

import android.util.Log;

/**
 * Magic Box Player Library.
 */

public class Logger2 {
    /**
     * These values equal the android.util.Log priority constants, VERBOSE through ERROR.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;

    private static final String TAG = "MagicBox";
    /**
     * Private and assigned nowhere else in this class, so every wrapper below always logs.
     */
    private static boolean enabled = true;

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    /**
     * Also passes the throwable, so Log prints its stack trace.
     */
    public static void errorWithException(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.e(tag, message, tr);
        }
    }
}
