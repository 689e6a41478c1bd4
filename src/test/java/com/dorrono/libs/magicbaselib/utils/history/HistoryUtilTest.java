/*
 * Drives HistoryUtil against TestServer after StoreFixture has started the app and signed a user
 * in: three adds, a listing, one removal and a second listing. Each asynchronous call is turned
 * into a blocking step by polling Loopers until a callback fills an AtomicReference. list()
 * renders the result as sorted text so that one string comparison checks ids, titles, positions
 * and the total together.
 */
package com.dorrono.libs.magicbaselib.utils.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Watch history of a signed-in user, kept on the server: added while playing, listed, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryUtilTest {

    /** The listed videos with their play positions, and the total the server reported. */
    private static String list() throws Exception {
        // Stays null until either callback runs, which is the condition the wait below polls.
        final AtomicReference<String> outcome = new AtomicReference<>();
        HistoryUtil.getInstance().loadHistory(new HistoryUtil.ListCallback() {
            @Override
            public void onLoaded(ArrayList<HistoryInfo> values, int total) {
                // TreeMap sorts by video id, so the text does not depend on the order the server
                // returns rows in.
                Map<String, String> played = new TreeMap<>();
                for (HistoryInfo info : values) {
                    // Each value is title@position, for example "One@30" for v1 added at 30.
                    played.put(info.getVideoId2(), info.getTitle() + "@" + info.getPlayDuration());
                }
                // Map.toString gives "{v1=One@30, v2=Two@45}", and the total is appended as " of
                // 2".
                outcome.set(played + " of " + total);
            }

            @Override
            public void onError() {
                // A fixed string lets the assertion fail with a readable value instead of a wait
                // that never ends.
                outcome.set("error");
            }
        });
        Loopers.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void addsListsAndDeletesHistory() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"v1\",\"title\":\"One\"},{\"id\":\"v2\",\"title\":\"Two\"}]");
        StoreFixture.startApp();
        StoreFixture.login("history-openid");
        HistoryUtil history = HistoryUtil.getInstance();

        // A video left at 0 seconds is not recorded.
        history.addHistory("v1", "30");
        history.addHistory("v2", "45");
        // The listing below still shows v2 at 45, so this call neither replaces nor clears the
        // earlier position.
        history.addHistory("v2", "0");
        // addHistory takes no callback, so the test waits until the server holds the rows.
        Loopers.await(() -> TestServer.records("history").size() == 2);
        // Two requests for three calls shows that the zero-position add never leaves the client.
        assertEquals(2, TestServer.requests("magicbase_history_add").size());
        assertEquals("{v1=One@30, v2=Two@45} of 2", list());

        // Null until a callback runs; true on success and false on failure.
        final AtomicReference<Boolean> removed = new AtomicReference<>();
        history.removeHistory("v1", new HistoryUtil.SyncCallback() {
            @Override
            public void onSuccess() {
                removed.set(true);
            }

            @Override
            public void onFailure() {
                removed.set(false);
            }
        });
        Loopers.await(() -> removed.get() != null);
        assertTrue(removed.get());
        // The total drops from 2 to 1 along with the v1 row.
        assertEquals("{v2=Two@45} of 1", list());
    }
}
