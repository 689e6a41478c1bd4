package com.dorrono.libs.log;

import android.util.Log;

/**
 * This class is to help unify log uses in the project.
 */
public class MagicLog {

	private static final String TAG = "MagicBox";
	
	/**
	 * These values equal the android.util.Log priorities (VERBOSE 2 up to ERROR 6), so they can be
	 * passed straight to Log.println.
	 */
	public static final int LEVEL_VERBOSE = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_INFO = 4;
	public static final int LEVEL_WARN = 5;
	public static final int LEVEL_ERROR = 6;
	
	private static boolean enabled = true;
	/**
	 * Threshold: a message is written only when its priority is at least this value. The VERBOSE
	 * default lets every level through.
	 */
	private static int level = MagicLog.LEVEL_VERBOSE;
	
	/**
	 * No range check is made. Any value above LEVEL_ERROR (6) silences every method here,
	 * including error.
	 */
	public static void setLevel(int level) {
		MagicLog.level = level;
	}
	
	public static void info(String tag, String msg) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_INFO) {
			Log.i(tag, msg);
		}
	}
	
	public static void info(String tag, String msg, Throwable tr) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_INFO) {
			Log.i(tag, msg, tr);
		}
	}
	
	public static void debug(String tag, String msg) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void verbose(String tag, String msg) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_VERBOSE) {
			Log.v(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_WARN) {
			Log.w(tag, msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_ERROR) {
			Log.e(tag, msg);
		}
	}
	
	public static void error(String tag, String msg, Throwable tr) {
		if(!enabled) {
			return;
		}
		if(level <= MagicLog.LEVEL_ERROR) {
			Log.e(tag, msg, tr);
		}
	}
	
	public static void verbose(String msg) {
		verbose(TAG, msg);
	}
	
	public static void debug(String msg) {
		debug(TAG, msg);
	}
	
	public static void info(String msg) {
		info(TAG, msg);
	}
	
	public static void warn(String msg) {
		warn(TAG, msg);
	}
	
	public static void error(String msg) {
		error(TAG, msg);
	}
	
	public static void error(String msg, Throwable tr) {
		error(TAG, msg, tr);
	}
	
	public static void println(int priority, String tag, String msg) {
		// Same threshold test as the named methods. For example, with level INFO (4), priority 3
		// is dropped and priority 5 is written.
		if(!enabled) {
			return;
		}
		if(level <=priority) {
			Log.println(priority, tag, msg);
		}
	}
	
	public static void enable(){
		MagicLog.enabled = true;
	}
	
	public static void disable() {
		MagicLog.enabled = false;
	}
	
	/**
	 * Trace the caller's stack trace, but excluding this MagicLog's tracing which is intended
	 * to see the flow visually.
	 * 
	 * When used at the entry of a method, it may greatly help trace function call flow.
	 */
	public static void logCaller() {
		if(!enabled) {
			return;
		}
		StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
		// On Android the first frames belong to the stack capture and to logCaller itself, so
		// index 3 is read as the method that called logCaller.
		if(stackTrace.length > 4) {
			StackTraceElement caller = stackTrace[3];
			MagicLog.debug(TAG, "[StackTrace] " + caller.getClassName() + "#" + caller.getMethodName());
		}
	}

	/**
	 * Trace the caller's stack trace, but excluding this MagicLog's tracing which is intended to see the flow visually.
	 * 
	 * When used at the entry of a method, it may greatly help trace function call flow.
	 */
	public static void logCaller(String tag) {
		if(!enabled) {
			return;
		}
		StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
		if(stackTrace.length>4) {
			StackTraceElement caller = stackTrace[3];
			MagicLog.debug(tag, "[StackTrace] " + caller.getClassName() + "#" + caller.getMethodName());
		}
	}
	
	public static void logStackTrace() {
		if(!enabled) {
			return;
		}

		// This Throwable is never thrown. It only records the current stack. It is written with
		// Log.d, so the enabled flag applies but the level threshold does not.
		Throwable tr = new Throwable();
		String trStr = Log.getStackTraceString(tr);
		Log.d(TAG, trStr);
	}
	
	public static void logStackTrace(String tag) {
		if(!enabled) {
			return;
		}

		Throwable tr = new Throwable();
		String trStr = Log.getStackTraceString(tr);
		Log.d(tag, trStr);
	}
	
}
