// Stand-in for internals of the Xiaomi push SDK (not served by any registry), only as far as the SDK files of the first commit (com/xiaomi) use them: nothing is collected or uploaded.
package com.xiaomi.common.utils.log;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("XiaomiSdk", message);
    }
}
