// Stand-in for the Ping++ payment SDK (not served by any registry): plain, no payment channel; every payment answers "cancel" (only a test may set another answer).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1;

    static volatile String result = "cancel";

    /** For tests only: the "pay_result" that later payments answer ("success", "fail", "cancel", "invalid"). */
    public static void setResultForTests(String payResult) {
        result = payResult;
    }

    /** Starts PaymentActivity, which hands the result back to the activity with REQUEST_CODE_PAYMENT. */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
