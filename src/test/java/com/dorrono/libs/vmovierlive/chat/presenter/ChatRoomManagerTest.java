/*
 * Checks that a chat line sent into a live room by another member shows up in the signed-in
 * viewer's chat list. Each test starts the app through LiveFixture, seeds the test server with a
 * host, a viewer and an open room 7 tied to chat room room7, and signs in as the viewer. The test
 * then opens the watch screen, waits for the chat kit to join room7, pushes a message through the
 * Rong client as member 3, and waits for the list to render it.
 */
package com.dorrono.libs.vmovierlive.chat.presenter;

import android.app.Application;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorrono.libs.vmovierlive.LiveFixture;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.zalneno.magicbox.res.R;
import com.zalneno.magicbox.testing.TestServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Chat between the members of a live room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRoomManagerTest {

    private ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        LiveFixture.startApp();
        // Drops whatever an earlier test stored or recorded, so the records seeded below are all
        // this test sees.
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"1\",\"username\":\"主播\",\"platform\":\"qq\",\"openid\":\"host\"},"
                + "{\"uid\":\"2\",\"username\":\"观众\",\"platform\":\"qq\",\"openid\":\"viewer\"}]");
        // The room is open and not closed (is_open 1, is_close 0), the one combination that lets
        // the viewer into its chat room.
        TestServer.put("live_rooms", "[{\"liveid\":\"7\",\"chatroomId\":\"room7\",\"broadcaster_uid\":\"1\","
                + "\"is_open\":\"1\",\"is_close\":\"0\",\"rtmp\":\"rtmp://127.0.0.1/live/7\"}]");
        // Signing in has to come before the watch screen opens, because the Viewer hook that
        // joining depends on reads whether a user is logged in.
        LiveFixture.login("viewer");
    }

    @After
    public void tearDown() {
        // Stays null when a test fails before opening the watch screen.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** What another member's client sends: a chat line as the live library encodes it. */
    private static void say(String roomId, String uid, String name, String text) {
        // Built as the library encodes a chat line: sender type "user" plus the sender's id and
        // name, so the list can print the name in front of the text.
        ChatMessage.LikeMessage line = new ChatMessage.LikeMessage();
        line.setSenderType("user");
        line.setUserInfo(new UserInfo(uid, name, Uri.EMPTY));
        line.setContent(text);
        Message message = Message.obtain(roomId, Conversation.ConversationType.CHATROOM, line.toTextMessage());
        // The sender is uid 3, not the signed-in viewer (uid 2), so the line counts as coming from
        // another member.
        message.setSenderUserId(uid);
        RongIMClient.getInstance().sendMessage(message, null, null, null, null);
    }

    @Test
    public void chatMessageReachesTheOtherMembersOfTheRoom() throws Exception {
        screen = LiveFixture.watch("7");
        final View chat = LiveFixture.viewer(screen.get()).getView().findViewById(R.id.chatRoomChatRecyclerView);
        // Nothing is sent until the kit reports room7 as its current room, so the message goes to
        // the room this screen listens on.
        LiveFixture.await(() -> "room7".equals(LiveChatKit.getInstance().getCurrentRoomId()));

        say("room7", "3", "甲", "大家好");
        // Expected text is the sender's name, a full-width colon, then the content.
        LiveFixture.await(() -> LiveFixture.showsText(chat, "甲：大家好"));
    }
}
