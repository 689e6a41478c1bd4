/*
 * Runs on a timer to send the manager's pending host-stat batches. It copies the batch list under
 * the manager's lock, then uploads each non-empty batch with that batch's own rate. An f_2 failure
 * is logged and the loop moves on to the next batch, and the manager's uploading flag is cleared
 * at the end.
 */
package com.xiaomi.network;

import com.xiaomi.common.utils.log.Logger;
import com.xiaomi.stats.thrift.host.data.HostStatRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

class HostStatUploadTask extends TimerTask {
    final HostStatManager uploader;

    HostStatUploadTask(HostStatManager hostStatManager) {
        this.uploader = hostStatManager;
    }

    public void run() {
        List<HostStatManager.HostStatBatch> unupload = new ArrayList<>();
        // The copy is taken while holding the manager's monitor, so the uploads themselves run
        // without holding it.
        synchronized (this.uploader) {
            unupload.addAll(this.uploader.batches);
        }
        for (HostStatManager.HostStatBatch batch : unupload) {
            List<HostStatRecord> records = batch.getRecords();
            double rate = batch.getRate();
            try {
                if (records != null) {
                    if (records.size() > 0) {
                        HostStatManager.uploadHostStat(this.uploader, records, rate);
                    }
                }
            } catch (org.apache.thrift.f_2 e) {
                Logger.log("uploadHostStat exception" + e.toString());
            }
        }
        this.uploader.uploading = false;
    }
}
