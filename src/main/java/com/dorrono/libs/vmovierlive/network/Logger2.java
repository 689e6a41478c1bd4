/*
 * Thin wrapper over android.util.Log with a static enabled switch. The methods that take a tag,
 * plus the tagless verbose and debug, check enabled before they log. The tagless info, warn and
 * error, and println, always go straight to Log, under the fixed tag or the given one. enable and
 * disable flip one shared flag for every caller.
 */
package com.dorrono.libs.vmovierlive.network;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "LiveSdk";
    /**
     * These equal Log's own priority values, so any of them can be passed to println as its
     * priority.
     */
    public static final int LEVEL_VERBOSE = Log.VERBOSE;
    public static final int LEVEL_DEBUG = Log.DEBUG;
    public static final int LEVEL_INFO = Log.INFO;
    public static final int LEVEL_WARN = Log.WARN;
    public static final int LEVEL_ERROR = Log.ERROR;

    /**
     * Public and static, so it can also be set directly, and the change holds for the whole
     * process.
     */
    public static boolean enabled = true;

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

    public static void error(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.e(tag, message, tr);
        }
    }

    public static void verbose(String message) {
        verbose(TAG, message);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }

    public static void println(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * 记录调用者栈（用于追踪谁调用了某个方法）
     */
    public static void logCaller() {
        if (!enabled) return;
        // Takes the frame at index 3 of the current thread's trace; the length check keeps that
        // index in range. Only the class and method name of that frame are logged.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length > 4) {
            StackTraceElement caller = stackTrace[3];
            Log.d(TAG, "[StackTrace] " + caller.getClassName() + "#" + caller.getMethodName());
        }
    }

    /**
     * 记录完整调用栈
     */
    public static void logStackTrace() {
        if (!enabled) return;
        // A new Throwable captures the stack at this point, and getStackTraceString turns it into
        // text.
        Log.d(TAG, Log.getStackTraceString(new Throwable()));
    }


}
