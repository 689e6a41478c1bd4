/*
 * Connects a PaymentDialog to PayUtils and turns each payment into a Promise. The constructor
 * builds the dialog with this object as its processor, and show opens it. When the dialog calls
 * pay, a new PayUtils starts the payment, and the callback from createPayCallback settles the
 * promise. The latest PayUtils is kept in payTask so the host activity can pass its
 * onActivityResult through this class. dismiss closes the dialog and drops it.
 */
package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.chat.ui.view.PaymentDialog;

import me.tangye.utils.async.Promise;

public class PayPresenter implements PaymentDialog.PaymentProcessor {

    private static final String TAG = PayPresenter.class.getSimpleName();

    private Activity activity;

    private PaymentDialog dialog;
    private PayUtils payTask;


    public PayPresenter(Activity activity) {
        this.activity = activity;
        dialog = new PaymentDialog(activity, this);
    }

    public void show(String source) {
        MagicLog.debug(TAG, "show : " + source);
        dialog.showFromSource(source);
    }

    @Override
    public Promise<Void> pay(@NonNull final String appId, @NonNull final String orderTitle, @NonNull final String productName, @NonNull final String amount, @NonNull final String extra, @NonNull final String productId, final int payType) {
        MagicLog.info(TAG, "onItemClick price : " + amount);
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                // Each pay call replaces payTask, so only the most recent payment receives the
                // activity results passed in through onActivityResult.
                payTask = new PayUtils();
                payTask.startPay(appId, orderTitle, productName, amount, extra, productId, payType, activity, createPayCallback(locker));
            }
        });
    }


    private PayUtils.PayCallback createPayCallback(final Promise.Locker<Void> locker) {
        return new PayUtils.PayCallback() {
            @Override
            public void onSuccess() {
                MagicLog.info(TAG, "payWhenStarted");
            }

            @Override
            public void onError(int code, String errMsg) {
                MagicLog.info(TAG, "payWhenFinished : " + code);
                // onSuccess only logs, so the promise is settled only here: it resolves only for
                // code 10000 and rejects for every other code.
                if (code == 10000) {
                    locker.resolve();
                } else {
                    locker.reject(new RuntimeException("交易失败..."));
                }
            }
        };
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // payTask stays null until the first pay call, so activity results that arrive before any
        // payment are ignored.
        if (payTask != null) {
            payTask.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Setting the field to null makes any later dismiss call do nothing.
            dialog = null;
        }
    }



}
