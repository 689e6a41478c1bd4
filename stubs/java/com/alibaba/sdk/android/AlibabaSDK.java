// Stand-in for the Alibaba (Taobao) trade SDK com.alibaba.sdk.android (not served by any registry): plain, no shop is reached; every trade answers cancelled.
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

/**
 * No Taobao page is ever shown: each item-detail call only reports a user-cancel failure to its
 * callback, and init succeeds at once.
 */
public class AlibabaSDK {
    private static final ItemService itemService = new ItemService() {
        @Override
        public void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback, Object webViewSettings,
                                                long itemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams) {
            answer(callback);
        }

        @Override
        public void showTaokeItemDetailByOpenItemId(Activity activity, TradeProcessCallback callback, Object webViewSettings,
                                                    String openItemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams) {
            answer(callback);
        }
    };

    public static void asyncInit(Context context, InitResultCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The trade service; no other service exists. */
    public static <T> T getService(Class<T> type) {
        return type == ItemService.class ? type.cast(itemService) : null;
    }

    private static void answer(TradeProcessCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onFailure(ResultCode.USER_CANCEL.code, ResultCode.USER_CANCEL.message);
    }
}
