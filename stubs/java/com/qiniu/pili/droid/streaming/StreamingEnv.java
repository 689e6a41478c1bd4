// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): nothing to load.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {

    private StreamingEnv() {
    }

    public static void init(Context context) {
    }
}
