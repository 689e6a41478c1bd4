package com.dorrono.libs.log;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 在Application的onCreate中调用 {@link #installAsRootHandler()} 后可以用JUL来记log,会输出到Android控制台.
 */
public class AndroidLogHandler extends Handler {

	/**
	 * Logs the caller's class and method through the JUL logger of the given tag, at CONFIG level.
	 * 
	 * When used at the entry of a method, it may greatly help trace function call flow.
	 */
	public static void logCaller(String tag) {
		StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
		// Uses the same frame index as MagicLog.logCaller. CONFIG maps to Android DEBUG in
		// toAndroidPriority.
		if(stackTrace.length>4) {
			StackTraceElement caller = stackTrace[3];
			Logger logger = Logger.getLogger(tag);
			logger.log(Level.CONFIG, "[StackTrace] " + caller.getClassName() + "#" + caller.getMethodName());
		}
	}
	
	public static void installAsRootHandler() {
		try {
			Logger rootLogger = LogManager.getLogManager().getLogger("");
			// getHandlers returns an array, so removing handlers while looping over it does not
			// disturb the loop.
			Iterable<Handler> handlers = Arrays.asList(rootLogger.getHandlers());
			for(Handler handler : handlers) {
				rootLogger.removeHandler(handler);
			}
	
			// After this, the root logger's only handler is this one, so JUL records reach logcat
			// only through publish.
			LogManager.getLogManager()
					.getLogger("")
					.addHandler(new AndroidLogHandler());
		} catch(Exception e) {
			// A failure is only printed, and the caller carries on without the handler.
			e.printStackTrace();
		}
	} // installAsRootHandler
	
	@Override
	public void close() {
		// Do nothing
		
	}

	@Override
	public void flush() {
		
	}

	@Override
	public void publish(LogRecord record) {
		
        // Skip records this handler does not accept
        if (!super.isLoggable(record)) {
        	return;
        }

        String tag = record.getLoggerName();

        // If the tag name is too large, we'll just shorten it
        if (tag.length() > 50){
        	// Keeps the last 50 characters. For example, a 60-character logger name loses its
        	// first 10.
        	tag = tag.substring(tag.length() - 50);
        }
        
        try {
            // Map the JUL level to an Android priority
            int level = toAndroidPriority(record.getLevel());
            // Routed through MagicLog.println, so MagicLog's level threshold filters JUL records
            // as well.
            MagicLog.println(level, tag, new SimpleFormatter().formatMessage(record));
 
            // We have a throwable with the log message
            if (record.getThrown() != null) {
            	// The stack trace is written as a second entry at the same priority as the
            	// message.
            	MagicLog.println(level, tag, Log.getStackTraceString(record.getThrown()));
            }
        }catch (RuntimeException e){
        	// Caught so that a logging failure never propagates into the code that logged.
        	MagicLog.error("AndroidLoggingHandler",  "Error logging message.", e);
        }
		
	}
	
	/**
	 * SEVERE (1000) maps to ERROR, WARNING (900) to WARN, INFO (800) to INFO, CONFIG (700) to
	 * DEBUG, and FINE and below to VERBOSE. A custom level in between falls to the next lower
	 * band, for example 850 becomes INFO.
	 */
	static int toAndroidPriority(Level loggerLevel) {
		int loggerLevelValue = loggerLevel.intValue();

		if (loggerLevelValue >= Level.SEVERE.intValue()) {
			return MagicLog.LEVEL_ERROR;
		} else if (loggerLevelValue >= Level.WARNING.intValue()) {
			return MagicLog.LEVEL_WARN;
		} else if (loggerLevelValue >= Level.INFO.intValue()) {
			return MagicLog.LEVEL_INFO;
		} else if (loggerLevelValue >= Level.CONFIG.intValue()) {
			return MagicLog.LEVEL_DEBUG;
		} else {
			return MagicLog.LEVEL_VERBOSE;
		}
	}

}
