// Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.baichuan.android.trade;

import android.content.Context;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(Context context, AlibcTradeInitCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
