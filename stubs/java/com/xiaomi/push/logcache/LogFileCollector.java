// Stand-in for internals of the Xiaomi push SDK (not served by any registry), only as far as the SDK files of the first commit (com/xiaomi) use them: nothing is collected or uploaded.
package com.xiaomi.push.logcache;

import android.content.Context;

import java.io.File;
import java.util.Date;

class LogFileCollector {
    private int days;

    void setDays(int days) {
        this.days = days;
    }

    /** No logs are kept, so no file is produced. */
    File collect(Context context, Date start, Date end, File dir) {
        return null;
    }
}
