/*
 * A second entry point that routes one tag's log records to the Android log.
 */
package com.dorrono.android.lib.download.util;

import com.dorrono.android.lib.download.log.DownloadLog;

public class LogUtils {

    /** Same as {@link DownloadLog#init(String)}. */
    public static void prepare(String tag) {
        DownloadLog.init(tag);
    }

}
