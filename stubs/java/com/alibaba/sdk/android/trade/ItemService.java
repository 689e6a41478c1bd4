// Stand-in for the Alibaba (Taobao) trade SDK com.alibaba.sdk.android (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

public interface ItemService {
    /** webViewSettings: the SDK's web view settings, unused here. */
    void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback, Object webViewSettings,
                                     long itemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams);

    void showTaokeItemDetailByOpenItemId(Activity activity, TradeProcessCallback callback, Object webViewSettings,
                                         String openItemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams);
}
