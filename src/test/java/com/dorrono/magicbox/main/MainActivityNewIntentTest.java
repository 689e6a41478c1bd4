package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dorrono.magicbox.messasge.MagicMessageReceiver;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zalneno.magicbox.UI.act.WelcomeActivity;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Intents that reach the running app (MainActivity is single-task, so they come to onNewIntent): a
 * magicbox:// link to a video and a tapped push for a video each open that video's detail page;
 * the older half's push opens its start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNewIntentTest {

    /** Waits until the newest detail page shows this title and returns the id it was opened for. */
    private static String detailShowing(final MainActivity main, final String title) throws Exception {
        AppFixture.await(() -> {
            DetailVideoPlayFragment detail = main.findFragment(DetailVideoPlayFragment.class);
            return detail != null && detail.getView() != null
                    && FrontPageFixture.findText(detail.getView(), title) != null;
        });
        return main.findFragment(DetailVideoPlayFragment.class).getArguments().getString("video_id");
    }

    @Test
    public void aDeepLinkAndATappedPushOpenTheirVideos() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\"},{\"id\":\"42\",\"title\":\"Night Ferry\"}]");
        AppFixture.grantPermissions();
        AppFixture.guideSeen();
        ActivityController<MainActivity> controller = AppFixture.launch();
        MainActivity main = controller.get();
        AppFixture.awaitScreen(main, FrontPageFragment.class);

        // A web page's link into the app, as the browser hands it over.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("magicbox://video/41")));
        assertEquals("41", detailShowing(main, "Harbor Lights"));

        // A push notification tapped: the push receiver starts MainActivity with its content.
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"catalog\":\"video\",\"id\":\"42\"}");
        new MagicMessageReceiver().onNotificationMessageClicked(app, message);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller.newIntent(launch);
        assertEquals("42", detailShowing(main, "Night Ferry"));

        // The older half's push (Umeng), tapped, opens its start screen (the app is not in the
        // foreground under Robolectric), which keeps the box's films in a database of its own.
        UMessage web = new UMessage();
        web.extra.put("catalog", "web");
        web.extra.put("id", TestServer.url("h5/notice.html"));
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, web);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(WelcomeActivity.class, start).setup().get().isFinishing());
    }
}
