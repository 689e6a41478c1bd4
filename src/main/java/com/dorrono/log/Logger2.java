package com.dorrono.log;

import android.util.Log;

/**
 * Wrapper over android.util.Log. Methods that check enabled stay silent after disable(); the rest
 * always log.
 */
public class Logger2 {

    private static final String TAG = "Dorrono";

    /**
     * Priority constant for the println method; use Log.v.
     */

    public static final int VERBOSE = 2;

    /**
     * Priority constant for the println method; use Log.d.
     */

    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; use Log.i.
     */

    public static final int INFO = 4;

    /**
     * Priority constant for the println method; use Log.w.
     */

    public static final int WARN = 5;

    /**
     * Priority constant for the println method; use Log.e.
     */

    public static final int ERROR = 6;

    /**
     * 日志标记是否输出
     */
    public static boolean enabled = true;

    /**
     * Send an {@link #VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void verbose(String tag, String msg) {
        // enabled is read on every call, so enable() and disable() take effect at once.
        if (enabled == true) {
            Log.v(tag, msg);
        }
    }

    /**
     * Send a {@link #DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void debug(String tag, String msg) {
        if (enabled == true) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send an {@link #INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void info(String tag, String msg) {
        if (enabled == true) {
            Log.i(tag, msg);
        }
    }

    /**
     * Send a {@link #WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void warn(String tag, String msg) {
        if (enabled == true) {
            Log.w(tag, msg);
        }
    }

    /**
     * Send an {@link #ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void error(String tag, String msg) {
        if (enabled == true) {
            Log.e(tag, msg);
        }
    }

    /**
     * Send a {@link #ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (enabled == true) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Send an {@link #VERBOSE} log message.
     * @param msg The message you would like logged.
     */
    public static void verbose(String msg) {
        // Delegates to verbose(tag, msg), so it honours enabled.
        verbose(TAG, msg);
    }

    /**
     * Send a {@link #DEBUG} log message.
     * @param msg The message you would like logged.
     */
    public static void debug(String msg) {
        debug(TAG, msg);
    }

    /**
     * Send an {@link #INFO} log message.
     * @param msg The message you would like logged.
     */
    public static void info(String msg) {
        // Calls Log directly and ignores enabled, unlike verbose(msg) and debug(msg). The same
        // holds for warn(msg) and both error(msg) forms.
        Log.i(TAG, msg);
    }

    /**
     * Send a {@link #WARN} log message.
     * @param msg The message you would like logged.
     */
    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Send an {@link #ERROR} log message.
     * @param msg The message you would like logged.
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Send a {@link #ERROR} log message.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void println(int importance, String tag, String msg) {
        // Ignores enabled. The constants above equal Log.VERBOSE through Log.ERROR, 2 to 6, so
        // they can be passed as importance.
        Log.println(importance, tag, msg);
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * 输出第一个外部调用者
     */
    public static void logCaller() {
        if (enabled == true) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // stack[3] is taken as the method that called logCaller. On Android the frames before
            // logCaller belong to the runtime's stack capture and Thread.getStackTrace. Calling
            // this through another helper shifts the index by one. With 4 frames or fewer, nothing
            // is logged.
            if (stack.length > 4) {
                StackTraceElement caller = stack[3];
                Log.d(TAG, "[StackTrace] " + caller.getClassName() + "#" + caller.getMethodName());
            }
        }
    }

    /**
     * 输出当前函数到开始函数的调用栈
     */
    public static void logStackTrace() {
        if (enabled == true) {
            // A new Throwable records the current stack without being thrown; its top frame is
            // logStackTrace itself.
            Throwable throwable = new Throwable();
            Log.d(TAG, Log.getStackTraceString(throwable));
        }
    }
}
