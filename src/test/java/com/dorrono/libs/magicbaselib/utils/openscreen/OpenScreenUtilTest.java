/*
 * Serves one open-screen campaign whose window closes four seconds from now, starts HTTP and
 * connectivity, then lets OpenScreenUtil fetch the campaign and its cover. The promise result, the
 * cached info, the stored cover length and shouldShow are checked while the window is open. The
 * test then sleeps past the end time and checks that shouldShow turns false for the same cached
 * campaign.
 */
package com.dorrono.libs.magicbaselib.utils.openscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.HandlerThread;

import com.dorrono.android.lib.http.HttpManager;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.atomic.AtomicReference;

import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The open-screen window: OpenScreenUtil fetches the backend's campaign (times in epoch seconds)
 * and its cover at start-up, and the splash shows it only while now is within start..end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenScreenUtilTest {

    @Test
    public void showsTheCampaignOnlyWithinItsWindow() throws Exception {
        TestServer.start();
        TestServer.clear();

        // The start-up order of MainApp: HTTP, connectivity, then the open screen.
        Application app = RuntimeEnvironment.getApplication();
        // Skipped when an earlier test in the same process already set HttpManager up.
        if (HttpManager.getDefault() == null) {
            HandlerThread thread = new HandlerThread("Http");
            thread.start();
            final AtomicReference<Boolean> ready = new AtomicReference<>(false);
            HttpManager.initialize(app, thread, true, "Http").then(new SimpleResolver<Void, Void>() {
                @Override
                public Void resolve(Void v) {
                    ready.set(true);
                    return null;
                }
            });
            Loopers.await(ready::get);
        }
        ConnectionUtils.init(app);
        // Converted to seconds because the campaign times are in epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        // Four seconds keeps the final sleep short, but the checks up to shouldShow must finish
        // before then or that check fails; with now = 1000 the window is 940..1004.
        long end = now + 4;
        TestServer.put("openscreen", "[{\"id\":\"1\",\"is_open\":\"1\",\"title\":\"Spring\","
                + "\"cover\":\"http://cdn.example/covers/spring.png\",\"option_type\":\"1\","
                + "\"option_link\":\"http://www.app-home.example/spring\","
                + "\"start_time\":\"" + (now - 60) + "\",\"end_time\":\"" + end + "\"}]");
        // Eight bytes, the same count asserted as the cover file's length, so that check shows the
        // whole file was downloaded and stored.
        TestServer.putFile("covers/spring.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // Called only after the server data and connectivity are in place, because it fetches
        // during start-up.
        OpenScreenUtil.init(app);

        final AtomicReference<Object> outcome = new AtomicReference<>();
        // Resolution marks the campaign as active; a rejection stores the Exception, which then
        // fails the equality check.
        OpenScreenUtil.getPromise().then(new DirectResolver<Void, Void>() {
            @Override
            public Void resolve(Void v) {
                outcome.set("active");
                return null;
            }

            @Override
            public Void reject(Exception e) {
                outcome.set(e);
                return null;
            }
        });
        Loopers.await(() -> outcome.get() != null);
        assertEquals("active", outcome.get());
        // Exactly one request, so the later calls read the cached copy instead of fetching again.
        assertEquals(1, TestServer.requests("Open_Screen").size());
        OpenScreenInfo info = OpenScreenUtil.loadInfo();
        assertEquals("Spring", info.getTitle());
        assertEquals("http://www.app-home.example/spring", info.getLinkUrl());
        assertEquals(8, OpenScreenUtil.getCoverFile(info).length());
        assertTrue(OpenScreenUtil.shouldShow());

        // The same cached campaign once its end time has passed.
        while (System.currentTimeMillis() <= end * 1000) {
            Thread.sleep(50);
        }
        assertFalse(OpenScreenUtil.shouldShow());
    }
}
