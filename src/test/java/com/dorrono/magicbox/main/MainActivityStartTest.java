package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dorrono.magicbox.utils.UpdateManager;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: MainApp's start-up behind the splash, then the guide on the first run; on a later
 * start of MainActivity the splash leads to the open screen while the backend runs a campaign
 * (shown once per process), else to the front page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void guideOnTheFirstRunThenTheOpenScreenOnceThenTheFrontPage() throws Exception {
        TestServer.start();
        TestServer.clear();
        long now = System.currentTimeMillis() / 1000;
        long end = now + 3600;
        TestServer.put("openscreen", "[{\"id\":\"1\",\"is_open\":\"1\",\"title\":\"Spring\","
                + "\"cover\":\"http://cdn.example/covers/spring.png\",\"option_type\":\"1\","
                + "\"option_link\":\"http://www.app-home.example/spring\","
                + "\"start_time\":\"" + (now - 60) + "\",\"end_time\":\"" + end + "\"}]");
        TestServer.putFile("covers/spring.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        AppFixture.grantPermissions();

        // First run: the guide, which leads through the preference page ("跳过") to the front page.
        ActivityController<MainActivity> first = AppFixture.launch();
        GuideFragment guide = AppFixture.awaitScreen(first.get(), GuideFragment.class);
        assertTrue(MainApp.isReady);
        assertEquals(UpdateManager.getVersionName(app), app.getSharedPreferences("GuidePreference",
                Context.MODE_PRIVATE).getString("version", null));
        AppFixture.click(guide.getView(), R.id.startMolihe);
        PreferSettingFragment prefer = AppFixture.awaitScreen(first.get(), PreferSettingFragment.class);
        AppFixture.click(prefer.getView(), R.id.fragment_title_options);
        AppFixture.awaitScreen(first.get(), FrontPageFragment.class);
        first.pause().stop().destroy();

        // A later start while the campaign runs: the open screen, skipped to the front page.
        ActivityController<MainActivity> second = AppFixture.launch();
        OpenFragment open = AppFixture.awaitScreen(second.get(), OpenFragment.class);
        assertNull(second.get().findFragment(GuideFragment.class));
        AppFixture.click(open.getView(), R.id.skipLayout);
        AppFixture.awaitScreen(second.get(), FrontPageFragment.class);
        second.pause().stop().destroy();

        // The open screen has been shown in this process: from the splash to the front page.
        ActivityController<MainActivity> third = AppFixture.launch();
        FrontPageFragment front = AppFixture.awaitScreen(third.get(), FrontPageFragment.class);
        assertNull(third.get().findFragment(OpenFragment.class));
        assertEquals(FrontPageFragment.TAB_HOME, front.getCurrentTab());
        assertEquals(1, TestServer.requests("Open_Screen").size());
    }
}
