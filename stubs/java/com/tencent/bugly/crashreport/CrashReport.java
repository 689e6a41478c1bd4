// Stand-in for the Tencent Bugly crash-report SDK (not served by any registry): plain, reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
