package com.dorrono.android.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pingplusplus.android.PaymentActivity;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A Ping++ payment through PayHelper, and its order check against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayHelperTest {

    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    // PayHelper holds its listener weakly; the test keeps it.
    private final PayHelper.PayResultListener listener = new PayHelper.PayResultListener() {
        @Override
        public void onSuccess() {
            outcomes.add("paid");
        }

        @Override
        public void onError(int errorCode, String errMsg) {
            outcomes.add(errorCode + " " + errMsg);
        }
    };

    @BeforeClass
    public static void startServer() {
        TestServer.start();
        TestServer.put("orders", "[{\"orderNo\":\"A-1\",\"status\":1},{\"orderNo\":\"A-2\",\"status\":0}]");
    }

    /** Starts a payment of the order from a host screen; returns the Ping++ screen's answer. */
    private Intent pay(PayHelper payHelper, String orderNo) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        payHelper.startPayment(host, "{\"orderNo\":\"" + orderNo + "\"}", listener);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PayHelper.REQUEST_CODE, started.requestCode);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        return shadowOf(payment).getResultIntent();
    }

    /** The host resumes without the answer having reached PayHelper: the order check decides. */
    private void checkOnResume(PayHelper payHelper) throws Exception {
        payHelper.checkResultOnResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Loopers.await(() -> !outcomes.isEmpty());
    }

    @Test
    public void cancelledByDefaultAndTheOrderCheckConfirmsOnlyAPaidOrder() throws Exception {
        PayHelper payHelper = new PayHelper().setTestMode(true);
        payHelper.handleActivityResult(PayHelper.REQUEST_CODE, Activity.RESULT_OK, pay(payHelper, "A-1"));
        assertEquals(Arrays.asList(PayHelper.ERROR_CANCELLED + " " + PayHelper.CANCEL_FAIL_MESSAGE), outcomes);

        // Only the test pays: it answers in the payment screen's stead.
        outcomes.clear();
        payHelper = new PayHelper().setTestMode(true);
        pay(payHelper, "A-1");
        payHelper.handleActivityResult(PayHelper.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("pay_result", "success"));
        assertEquals(Arrays.asList("paid"), outcomes);

        // The answer never reaches PayHelper: the backend holds A-1 as paid, A-2 as initialized.
        outcomes.clear();
        payHelper = new PayHelper().setTestMode(true);
        pay(payHelper, "A-1");
        checkOnResume(payHelper);
        assertEquals(Arrays.asList("paid"), outcomes);

        outcomes.clear();
        payHelper = new PayHelper().setTestMode(true);
        pay(payHelper, "A-2");
        checkOnResume(payHelper);
        assertEquals(Arrays.asList(PayHelper.ERROR_NOT_STARTED + " initialized"), outcomes);
    }
}
