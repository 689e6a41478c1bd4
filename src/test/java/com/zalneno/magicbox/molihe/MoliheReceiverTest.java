/*
 * Sends the Wi-Fi state broadcast with the Molihe flag on and Wi-Fi connected, checks that the
 * receiver starts MoliheService, runs one start command on it and reads back the Last preference.
 * Robolectric only records the start, so the test builds the service from the recorded intent.
 */
package com.zalneno.magicbox.molihe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The old box's Wi-Fi pre-download: Wi-Fi comes on, the receiver starts the service, which asks for films. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class MoliheReceiverTest {

    @Test
    public void wifiOnWithAnEmptyBoxAsksForThreeFilms() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; Max 1000 bounds the range the third step wraps within, starting
        // from Last 120.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("Molihe", true)
                .putInt("Max", 1000).putInt("Last", 120).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Idling the main looper delivers the broadcast to the receiver, which records the service
        // start read below.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MoliheService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MoliheService.class, started).create().startCommand(0, 1);

        // Each film asked for steps "Last" back 50 (wrapping below 0): 120 -> 70 -> 20 -> 969.
        assertEquals(969, app.getSharedPreferences("MyPrefsFile", 0).getInt("Last", 0));
    }
}
