// Stand-in for internals of the Xiaomi push SDK (not served by any registry), only as far as the SDK files of the first commit (com/xiaomi) use them: nothing is collected or uploaded.
package com.xiaomi.push.logcache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogCacheManager {
    final Context context;
    final List<LogCacheJob> uploadQueue = new ArrayList<LogCacheJob>();

    public LogCacheManager(Context context) {
        this.context = context;
    }

    abstract class LogCacheJob {
        public abstract void process();

        public abstract void postProcess();
    }

    class UploadTask extends LogCacheJob {
        final String appId;
        final String appKey;
        final File file;
        final boolean wifiOnly;

        UploadTask(String appId, String appKey, File file, boolean wifiOnly) {
            this.appId = appId;
            this.appKey = appKey;
            this.file = file;
            this.wifiOnly = wifiOnly;
        }

        /** No log server: nothing is sent. */
        @Override
        public void process() {
        }

        @Override
        public void postProcess() {
        }
    }

    /** Nothing is scheduled. */
    static void scheduleNext(LogCacheManager manager, long delay) {
    }
}
