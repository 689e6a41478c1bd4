/*
 * A log-cache job that gathers log files for one date range into a single file and then queues
 * that file for upload. process builds the file under the external files directory's .logcache
 * folder and stores it in logFile. postProcess reads logFile, so it must run after process.
 * postProcess always asks the owner to schedule its next job with no delay, whether or not a file
 * was queued.
 */
package com.xiaomi.push.logcache;

import com.xiaomi.common.utils.file.StorageUtils;

import java.io.File;
import java.util.Date;

class LogFileUploadTask extends LogCacheManager.LogCacheJob {
    final String appId;
    final String appKey;
    final int days;
    final Date endDate;
    File logFile;
    final LogCacheManager owner;
    final Date startDate;
    final boolean wifiOnly;

    LogFileUploadTask(LogCacheManager logCacheManager, int i, Date date, Date date2, String str, String str2, boolean z) {
        logCacheManager.super();
        this.owner = logCacheManager;
        this.days = i;
        this.startDate = date;
        this.endDate = date2;
        this.appId = str;
        this.appKey = str2;
        this.wifiOnly = z;
    }

    @Override
    public void process() {
        if (StorageUtils.isExternalStorageAvailable()) {
            try {
                File dir = new File(this.owner.context.getExternalFilesDir(null) + "/.logcache");
                dir.mkdirs();
                if (dir.isDirectory()) {
                    LogFileCollector logFileCollector = new LogFileCollector();
                    logFileCollector.setDays(this.days);
                    this.logFile = logFileCollector.collect(this.owner.context, this.startDate, this.endDate, dir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void postProcess() {
        // A null or missing file queues nothing. That is the case when storage was unavailable or
        // collection threw NullPointerException.
        if (!(this.logFile == null || !this.logFile.exists())) {
            this.owner.uploadQueue.add(this.owner.new UploadTask(this.appId, this.appKey, this.logFile, this.wifiOnly));
        }
        LogCacheManager.scheduleNext(this.owner, 0L);
    }
}
