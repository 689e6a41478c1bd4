// Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;

import java.util.Map;

public class AlibcTrade {
    public static final int CODE_CANCELLED = -1;

    private static volatile ResultType resultForTests;

    /** For tests only: the result later trades answer (null: cancelled). */
    public static void setResultForTests(ResultType result) {
        resultForTests = result;
    }

    public static int show(Activity activity, AlibcDetailPage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> trackParams,
                           AlibcTradeCallback callback) {
        ResultType result = resultForTests;
        if (callback != null) {
            if (result != null) {
                callback.onTradeSuccess(new TradeResult(result));
            } else {
                callback.onFailure(CODE_CANCELLED, "cancelled");
            }
        }
        return 0;
    }
}
