/*
 * Drives one end-to-end path through the app under Robolectric. It puts an anchor user and a
 * closed live room on the test server, launches the app with the guide marked seen, signs the user
 * in with QQ, and follows the settings button to the live screen. Each AppFixture await polls
 * until its condition holds, so every step starts only after the one before it has taken effect.
 * The checks then read the server's state back: the room's is_open flag and how many
 * createLiveTask requests arrived.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Going live: a signed-in user with live rights finds "开始直播" in the settings; it opens the
 * broadcast, which opens the user's live task on the backend, joins its chat room and shows the
 * broadcaster.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowFragmentTest {

    @Test
    public void startLiveFromTheSettingsOpensTheBroadcastersRoom() throws Exception {
        TestServer.start();
        TestServer.clear();
        // The row's openid is the one given to the QQ sign-in below, so the login resolves to uid
        // 7, the user row that carries is_live 1.
        TestServer.put("users", "[{\"uid\":\"7\",\"username\":\"夜航主播\",\"platform\":\"qq\",\"openid\":\"anchor-openid\","
                + "\"is_live\":1}]");
        // broadcaster_uid 7 ties the room to the user above, and is_open starts at "0", so the
        // later assertion of "1" shows that the broadcast changed it.
        TestServer.put("live_rooms", "[{\"liveid\":\"20\",\"title\":\"夜航\",\"chatroomId\":\"room20\",\"broadcaster_uid\":\"7\","
                + "\"is_open\":\"0\",\"is_close\":\"0\",\"push_link\":\"rtmp://127.0.0.1/live/20\"}]");
        AppFixture.grantPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        AppFixture.guideSeen();
        MainActivity main = AppFixture.launch().get();
        FrontPageFragment front = AppFixture.awaitScreen(main, FrontPageFragment.class);
        // The sign-in account is set before loginWithQq runs, and the await after it blocks until
        // UserUtil reports a logged-in user, so the settings are opened only once the login is
        // done.
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "anchor-openid", "夜航主播", null);
        LoginUtil.getInstance().loginWithQq(main);
        AppFixture.await(() -> UserUtil.getInstance().isLoggedIn());

        AppFixture.click(front.getView(), R.id.fragment_title_options);
        SettingFragment setting = AppFixture.awaitScreen(main, SettingFragment.class);
        // The start-live row is asserted visible before the click, so a hidden row fails here and
        // does not surface later as a timeout in awaitScreen.
        assertEquals(View.VISIBLE, setting.getView().findViewById(R.id.setting_start_live).getVisibility());
        AppFixture.click(setting.getView(), R.id.setting_start_live);

        LiveShowFragment live = AppFixture.awaitScreen(main, LiveShowFragment.class);
        // Two conditions are waited on together: the chat kit's current room must equal the room's
        // chatroomId, room20, and the broadcaster's name must appear somewhere in the live
        // screen's view tree.
        AppFixture.await(() -> "room20".equals(LiveChatKit.getInstance().getCurrentRoomId())
                && FrontPageFixture.findText(live.getView(), "夜航主播") != null);
        // is_open going from "0" to "1", together with exactly one createLiveTask request, shows
        // that the task was opened once.
        assertEquals("1", TestServer.record("live_rooms", "liveid", "20").getString("is_open"));
        assertEquals(1, TestServer.requests("createLiveTask").size());
    }
}
