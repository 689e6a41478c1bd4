/*
 * Wraps the Alibaba Baichuan trade SDK. initSdk starts the SDK's asynchronous setup, and
 * openDetailPage shows an item's detail page natively and reports cart or payment results through
 * TradeCallback. The setup callbacks only log, and logDebug writes nothing while DEBUG is false.
 */
package com.dorrono.libs.trade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;

import java.util.Map;

public class TaobaoTradeHelper {

    private static final String TAG = "TaobaoUtil";

    /**
     * Compile-time switch. While it is false, every logDebug call is a no-op, including the setup
     * success and failure messages.
     */
    private static final boolean DEBUG = false;

    private static void logDebug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void initSdk(Context context) {
        logDebug("init");
        //初始化百川
        AlibcTradeSDK.asyncInit(context, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                logDebug("百川初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                logDebug("初始化失败,错误码 = " + code + " / 错误消息 = " + msg);
            }
        });
    }

    /**
     * Result codes passed to onTradeResult. Failures go to onTradeFailure instead, with the SDK's
     * code and message.
     */
    public interface TradeCallback {
        int RESULT_ADDED_TO_CART = 1;
        int RESULT_PAID = 2;

        /**
         * @param resultCode result code can be {@link #RESULT_ADDED_TO_CART} or {@link #RESULT_PAID}
         */
        void onTradeResult(int resultCode);

        void onTradeFailure(int code, String msg);
    }

    public static void openDetailPage(Activity activity, String itemId, String taokePid, Map<String, String> map, final TradeCallback callback) {
        AlibcTaokeParams alibcTaokeParams = null;
        // Taoke params are built only when taokePid has text. Otherwise null is passed to the SDK.
        if (!TextUtils.isEmpty(taokePid)) {
            alibcTaokeParams = new AlibcTaokeParams(taokePid, null, null);
        }
        AlibcTrade.show(activity, new AlibcDetailPage(itemId), new AlibcShowParams(OpenType.Native, false), alibcTaokeParams, map, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                // Cart maps to RESULT_ADDED_TO_CART (1) and pay maps to RESULT_PAID (2). Any other
                // result type reaches no callback.
                if (tradeResult.resultType.equals(ResultType.TYPECART)) {
                    //加购成功
                    logDebug("加购成功");
                    if (callback != null) {
                        callback.onTradeResult(TradeCallback.RESULT_ADDED_TO_CART);
                    }
                } else if (tradeResult.resultType.equals(ResultType.TYPEPAY)) {
                    //支付成功
                    logDebug("支付成功");
                    if (callback != null) {
                        callback.onTradeResult(TradeCallback.RESULT_PAID);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // callback may be null, and both branches check it before use.
                if (callback != null) {
                    callback.onTradeFailure(code, msg);
                }
            }
        });
    }

    private static String getStringByName(String name, Context context) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
