package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.android.lib.pay.PayHelper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

/**
 * Pays an order: asks the server (payment_create) for the order's charge, then hands the charge to
 * PayHelper, which runs the payment channel. The outcome goes to PayCallback.onError with a status:
 * {@link #STATUS_PAID} when paid, otherwise the PayHelper, server or network code.
 */
public class PayUtils {

    private static final String TAG = PayUtils.class.getSimpleName();

    public static final int REQUEST_CODE = PayHelper.REQUEST_CODE;

    /**
     * The status reported for a completed payment.
     */
    public static final int STATUS_PAID = 10000;

    private static final String PAID_MESSAGE = "支付成功";

    public interface PayCallback {
        /**
         * The order has its charge and the payment channel has been opened.
         */
        void onSuccess();

        /**
         * The payment has ended: {@link #STATUS_PAID}, or why it did not go through.
         */
        void onError(int status, String message);
    }

    private PayHelper payHelper;
    // PayHelper holds its listener only weakly; this keeps it until the result arrives.
    private PayHelper.PayResultListener payResultListener;

    /**
     * Creates an order for quantity items of productId and pays it.
     */
    @MainThread
    public void startPay(@NonNull String productId, @NonNull String payType, @NonNull String subject,
                         @NonNull String price, @NonNull String extra, @NonNull String channel, int quantity,
                         @NonNull Activity activity, @Nullable PayCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.PAYMENT_CREATE_URL);
        request.addParam("productId", productId);
        request.addParam("payType", payType);
        request.addParam("subject", subject);
        request.addParam("price", price);
        request.addParam("extra", extra);
        request.addParam("channel", channel);
        request.addParam("quantity", String.valueOf(quantity));
        requestCharge(request, activity, callback);
    }

    /**
     * Pays an order the server has already made (its number comes from a web page).
     */
    @MainThread
    public void startLegacyPay(@NonNull String orderNo, int serverType, @NonNull Activity activity,
                               @Nullable PayCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.PAYMENT_CREATE_URL);
        request.addParam("orderNo", orderNo);
        request.addParam("serverType", String.valueOf(serverType));
        requestCharge(request, activity, callback);
    }

    private void requestCharge(HttpRequest request, final Activity activity, final PayCallback callback) {
        request.setNeedLogin(true);
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int code, HttpResponse response, RequestParams options) {
                if (!response.success || response.data == null
                        || TextUtils.isEmpty(response.data.getString("orderNo"))) {
                    MagicLog.info(TAG, "no charge: " + response.statusCode + " " + response.message);
                    if (callback != null) {
                        callback.onError(response.statusCode, response.message);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                payHelper = new PayHelper();
                payHelper.startPayment(activity, response.data.toString(), payResultListener = new PayHelper.PayResultListener() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onError(STATUS_PAID, PAID_MESSAGE);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errMsg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String message, int statusCode, RequestParams options) {
                MagicLog.info(TAG, "charge request failed: " + statusCode + " " + message);
                if (callback != null) {
                    callback.onError(statusCode, message);
                }
            }
        });
    }

    /**
     * Back from the payment channel without a result: asks the order's state.
     */
    public void resumePay() {
        if (payHelper != null) {
            payHelper.checkResultOnResume();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (payHelper != null) {
            payHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
