/*
 * Uses ChatFixture to log two server users in turn into the one chat client, so each message is
 * checked from the receiver's side after the sender has logged out. One test sends "hello" from
 * mb1 to mb2 and reads mb2's conversation row. mb2 then blacklists mb1, and a second message from
 * mb1 must leave mb2's conversation unchanged. The other test sends a bodiless VIDEO message from
 * mb4 to mb3 and looks for its summary in mb3's chat screen.
 */
package com.dorrono.libs.chatlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.dorrono.libs.chatlib.ChatFixture;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.helper.BlackListManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A message typed in one user's chat screen reaches the other user's conversation list, unread,
 * until the other user blacklists the sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFragmentTest {

    /**
     * Polls row 0 of the conversation list until its name reads "amy". ChatFixture.row returns
     * null while the row is not laid out, which the condition treats as not ready. The row is then
     * looked up again for the caller.
     */
    private static View amysRowFor(BaseConversationListFragment list) throws Exception {
        final ListView view = (ListView) list.getView().findViewById(R.id.conversation_list);
        // The row names the sender once her profile is loaded through the user id in the message.
        Loopers.await(() -> {
            View row = ChatFixture.row(view, 0);
            return row != null && "amy".equals(ChatFixture.text(row, R.id.name));
        });
        return ChatFixture.row(view, 0);
    }

    @Test
    public void messageArrivesUnreadUnlessSenderIsBlacklisted() throws Exception {
        TestServer.start();
        TestServer.clear();
        // Two users: uid 1 "amy" with chat name mb1, and uid 2 "bob" with mb2.
        TestServer.put("users", "[{\"uid\":\"1\",\"username\":\"amy\",\"platform\":\"qq\",\"openid\":\"chat-amy\",\"huanxin_uid\":\"mb1\"},"
                + "{\"uid\":\"2\",\"username\":\"bob\",\"platform\":\"qq\",\"openid\":\"chat-bob\",\"huanxin_uid\":\"mb2\"}]");
        ChatFixture.startApp();

        ChatFixture.login("chat-amy", "mb1");
        ChatFragment amysChat = ChatFixture.openChat("mb2");
        ChatFixture.send(amysChat, "hello");
        assertTrue(ChatFixture.showsText(amysChat.getView(), "hello"));
        // amy logs out before bob logs in, since EMChatManager.getInstance() is the one client
        // both sessions use.
        ChatFixture.logout();

        ChatFixture.login("chat-bob", "mb2");
        View row = amysRowFor(ChatFixture.show(new BaseConversationListFragment()));
        assertEquals("hello", ChatFixture.text(row, R.id.message));
        assertEquals("1", ChatFixture.text(row, R.id.unread_msg_number));
        // The row's unread count of 1 matches the client's total for bob: only "hello" has
        // arrived.
        assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());

        final AtomicReference<Boolean> added = new AtomicReference<>();
        // Called while bob is logged in, so the blacklist is bob's; amysChat's Activity serves as
        // the Context argument.
        BlackListManager.addToBlackList(amysChat.getActivity(), "mb1", new BlackListManager.BlackListCallback() {
            @Override
            public void onSuccess() {
                added.set(true);
            }

            @Override
            public void onError() {
                added.set(false);
            }
        });
        // The callback may arrive later, so the test waits until it has set either true or false.
        Loopers.await(() -> added.get() != null);
        assertTrue(added.get());
        ChatFixture.logout();

        ChatFixture.login("chat-amy", "mb1");
        // A new chat screen, since amy's first one belonged to her earlier session.
        ChatFixture.send(ChatFixture.openChat("mb2"), "again");
        ChatFixture.logout();

        ChatFixture.login("chat-bob", "mb2");
        row = amysRowFor(ChatFixture.show(new BaseConversationListFragment()));
        assertEquals("hello", ChatFixture.text(row, R.id.message));
        assertEquals("1", ChatFixture.text(row, R.id.unread_msg_number));
        // The row still shows "hello" with one unread, and the conversation holds 1 message, so
        // "again" was not stored for bob.
        assertEquals(1, EMChatManager.getInstance().getConversation("mb1").getMsgCount());
    }

    @Test
    public void aVideoMessageFromThePeerShowsItsSummary() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"3\",\"username\":\"cy\",\"platform\":\"qq\",\"openid\":\"chat-cy\",\"huanxin_uid\":\"mb3\"},"
                + "{\"uid\":\"4\",\"username\":\"dan\",\"platform\":\"qq\",\"openid\":\"chat-dan\",\"huanxin_uid\":\"mb4\"}]");
        ChatFixture.startApp();

        // The peer's client sends a video, a type this app has no row of its own for.
        ChatFixture.login("chat-dan", "mb4");
        // No body is added: the VIDEO type alone decides the summary checked below.
        EMMessage video = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        video.setReceipt("mb3");
        EMChatManager.getInstance().sendMessage(video, null);
        ChatFixture.logout();

        ChatFixture.login("chat-cy", "mb3");
        ChatFragment chat = ChatFixture.openChat("mb4");
        // The peer's chat screen shows the video summary text among its rows.
        assertTrue(ChatFixture.showsText(chat.getView(), "[视频]"));
        ChatFixture.logout();
    }
}
