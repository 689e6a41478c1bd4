// Stand-in for internals of the Xiaomi push SDK (not served by any registry), only as far as the SDK files of the first commit (com/xiaomi) use them: nothing is collected or uploaded.
package com.xiaomi.common.utils.file;

import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
