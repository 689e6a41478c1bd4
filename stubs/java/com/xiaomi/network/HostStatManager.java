// Stand-in for internals of the Xiaomi push SDK (not served by any registry), only as far as the SDK files of the first commit (com/xiaomi) use them: nothing is collected or uploaded.
package com.xiaomi.network;

import com.xiaomi.stats.thrift.host.data.HostStatRecord;

import java.util.ArrayList;
import java.util.List;

public class HostStatManager {
    /** Batches waiting for upload; none are ever queued. */
    final List<HostStatBatch> batches = new ArrayList<HostStatBatch>();
    volatile boolean uploading;

    public static class HostStatBatch {
        private final List<HostStatRecord> records;
        private final double rate;

        public HostStatBatch(List<HostStatRecord> records, double rate) {
            this.records = records;
            this.rate = rate;
        }

        public List<HostStatRecord> getRecords() {
            return records;
        }

        public double getRate() {
            return rate;
        }
    }

    /** No stats server: nothing is sent. */
    static void uploadHostStat(HostStatManager manager, List<HostStatRecord> records, double rate) throws org.apache.thrift.f_2 {
    }
}
