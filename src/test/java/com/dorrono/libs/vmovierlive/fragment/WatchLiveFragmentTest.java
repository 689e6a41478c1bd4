/*
 * Checks how the watch screen treats a room it cannot join. Setup seeds room 10 (open but closed)
 * and room 11 (not open), with a viewer who is not an admin, and signs in. The single test opens
 * each room in turn. It checks that the closed room swaps the screen for the end fragment, and
 * that the unopened room leaves the screen in place with a not-started notice. In neither case is
 * a chat room joined.
 */
package com.dorrono.libs.vmovierlive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dorrono.libs.vmovierlive.LiveFixture;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The viewer's way into a live room: the room's open and closed flags decide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchLiveFragmentTest {

    private ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        LiveFixture.startApp();
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"1\",\"username\":\"主播\",\"platform\":\"qq\",\"openid\":\"host\"},"
                + "{\"uid\":\"2\",\"username\":\"观众\",\"platform\":\"qq\",\"openid\":\"viewer\",\"is_admin\":0}]");
        // Room 10 has is_close 1, so it counts as finished even though is_open is 1. Room 11 has
        // both flags at 0, so it has not started yet.
        TestServer.put("live_rooms", "[{\"liveid\":\"10\",\"chatroomId\":\"room10\",\"broadcaster_uid\":\"1\","
                + "\"is_open\":\"1\",\"is_close\":\"1\",\"rtmp\":\"rtmp://127.0.0.1/live/10\"},"
                + "{\"liveid\":\"11\",\"chatroomId\":\"room11\",\"broadcaster_uid\":\"1\","
                + "\"is_open\":\"0\",\"is_close\":\"0\",\"rtmp\":\"rtmp://127.0.0.1/live/11\"}]");
        LiveFixture.login("viewer");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void closedOrUnopenedRoomTurnsTheViewerAway() throws Exception {
        // A closed room gives way to the end screen and its chat room is never joined.
        screen = LiveFixture.watch("10");
        // "liveFragment" is Viewer.TAG. The Viewer hook for a lost room adds LiveEndFragment under
        // that same tag, so this lookup finds the end screen, and viewer() then returns null.
        LiveFixture.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("liveFragment")
                instanceof LiveEndFragment);
        assertNull(LiveFixture.viewer(screen.get()));
        assertTrue(TextUtils.isEmpty(LiveChatKit.getInstance().getCurrentRoomId()));
        // The first screen is torn down here, and the field is then reassigned, so tearDown only
        // destroys the second screen.
        screen.pause().stop().destroy();

        // A room not open yet tells a viewer who is no admin that it has not started, and does not
        // let them in either.
        screen = LiveFixture.watch("11");
        // Two getLiveTask requests means one for each room opened in this test. The notice dialog
        // has to be showing, not just created.
        LiveFixture.await(() -> TestServer.requests("getLiveTask").size() == 2
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // One more simulated second lets pending work run, so the assertions below also cover a
        // late join.
        LiveFixture.idleFor(1000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(LiveFixture.showsText(notice.getWindow().getDecorView(), "直播未开始"));
        // Unlike the closed room, this Viewer is not swapped out; it simply stays out of the chat
        // room.
        assertNotNull(LiveFixture.viewer(screen.get()));
        assertTrue(TextUtils.isEmpty(LiveChatKit.getInstance().getCurrentRoomId()));
        // The second request is the one for room 11.
        assertEquals("11", TestServer.requests("getLiveTask").getJSONObject(1).getJSONObject("params").getString("liveid"));
    }
}
