package com.dorrono.android.lib.download.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sends the records of the java.util.logging logger named tag to the Android log under that tag.
 * Levels still come from the logger hierarchy (e.g. "DM" set to ALL). Later calls for a tag do
 * nothing; the loggers are held here so their handler stays.
 */
public class DownloadLog {

    private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

    public static synchronized void init(String tag) {
        if (loggers.containsKey(tag)) {
            return;
        }
        Logger logger = Logger.getLogger(tag);
        logger.addHandler(new AndroidLogHandler(tag));
        logger.setUseParentHandlers(false);
        loggers.put(tag, logger);
    }

    private static class AndroidLogHandler extends Handler {

        private final String tag;

        AndroidLogHandler(String tag) {
            this.tag = tag;
        }

        @Override
        public void publish(LogRecord record) {
            int level = record.getLevel().intValue();
            int priority;
            if (level >= Level.SEVERE.intValue()) {
                priority = Log.ERROR;
            } else if (level >= Level.WARNING.intValue()) {
                priority = Log.WARN;
            } else if (level >= Level.INFO.intValue()) {
                priority = Log.INFO;
            } else if (level >= Level.CONFIG.intValue()) {
                priority = Log.DEBUG;
            } else {
                priority = Log.VERBOSE;
            }
            String message = new SimpleFormatter().formatMessage(record);
            if (record.getThrown() != null) {
                message += '\n' + Log.getStackTraceString(record.getThrown());
            }
            Log.println(priority, tag, message);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

}
