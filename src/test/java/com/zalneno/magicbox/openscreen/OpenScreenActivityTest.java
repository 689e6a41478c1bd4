package com.zalneno.magicbox.openscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.dorrono.magicbox.main.FrontPageFixture;
import com.umeng.analytics.MobclickAgent;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.JsWebviewActivity;
import com.zalneno.magicbox.UI.act.WelcomeActivity;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older half's open-screen cover: a start fetches the backend's open-screen record and its
 * cover, a later start shows the cover (OpenScreenActivity from WelcomeActivity); a tap opens the
 * record's link, and the cover closes itself once its ring has run out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class OpenScreenActivityTest {

    @Test
    public void coverFromTheBackendShowsOpensItsLinkAndCloses() throws Exception {
        TestServer.start();
        TestServer.clear();
        long now = System.currentTimeMillis() / 1000;
        TestServer.put("openscreen", "[{\"id\":\"1\",\"is_open\":\"1\",\"title\":\"春日\","
                + "\"cover\":\"http://cdn.example/covers/spring.png\",\"option_type\":\"1\","
                + "\"option_link\":\"http://www.app-home.example/spring\","
                + "\"start_time\":\"" + (now - 60) + "\",\"end_time\":\"" + (now + 3600) + "\"}]");
        final byte[] cover = FrontPageFixture.png(Color.RED);
        TestServer.putFile("covers/spring.png", cover);
        MobclickAgent.setConfigParam("OpenScreenSwitch", "1");
        // A returning user of this version: the welcome screen goes on to the home.
        RuntimeEnvironment.getApplication().getSharedPreferences("MagicBox_v2", Context.MODE_PRIVATE)
                .edit().putString("UpdateVersion", "1.0").commit();

        // The first start fetches the record and its cover; the next one shows the cover.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        final File saved = new File(OpenScreenView.mbOpenFilePath, "spring.png");
        Loopers.await(() -> saved.length() == cover.length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(OpenScreenActivity.class.getName(), next.getComponent().getClassName());

        OpenScreenActivity activity = Robolectric.buildActivity(OpenScreenActivity.class, next).setup().get();
        final OpenScreenView view = (OpenScreenView) activity.findViewById(R.id.openView);
        Loopers.await(() -> view.tempBitmap != null);
        assertEquals(Color.RED, ((BitmapDrawable) view.openImageView.getDrawable()).getBitmap().getPixel(3, 3));

        view.openImageView.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsWebviewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.app-home.example/spring", link.getStringExtra(JsWebviewActivity.OPENLINK));
        assertEquals("春日", link.getStringExtra(JsWebviewActivity.TITLE));

        // The ring fills (100 every 100 ms up to its maximum), then the cover fades out.
        long end = System.currentTimeMillis() + 20_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
