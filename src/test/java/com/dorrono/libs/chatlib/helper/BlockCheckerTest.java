/*
 * Seeds the server with one account whose chat_blocked is set, starts the chat through ChatFixture
 * and signs that account in. The test waits for the chat config to be marked banned, then checks
 * three things: the chat is logged out, the last block-check request carried uid "3", and a chat
 * screen shows the banned tip with send disabled.
 */
package com.dorrono.libs.chatlib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.chatlib.ChatFixture;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.easemob.chat.EMChat;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An account the server blocks from chat does not stay logged in to it, and cannot send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockCheckerTest {

    @Test
    public void blockedAccountIsLoggedOutOfChat() throws Exception {
        TestServer.start();
        // Cleared first, so this is the only user on the server.
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"3\",\"username\":\"cat\",\"platform\":\"qq\",\"openid\":\"chat-cat\","
                + "\"huanxin_uid\":\"mb3\",\"chat_blocked\":\"1\"}]");
        ChatFixture.startApp();
        final ChatConfig config = ChatManager.getInstance().getConfig();

        // StoreFixture.login is used rather than ChatFixture.login, because the latter waits for
        // the chat user name, which a blocked account need not keep; the banned flag is awaited
        // instead.
        StoreFixture.login("chat-cat");
        Loopers.await(config::isBanned);
        assertFalse(EMChat.getInstance().isLoggedIn());
        JSONArray checks = TestServer.requests("magicbase_chat_check_block");
        assertEquals("3", ((JSONObject) checks.get(checks.size() - 1)).getJSONObject("params").getString("userid"));

        // The chat screen tells why and does not send.
        View chat = ChatFixture.openChat("mb1").getView();
        assertEquals(chat.getContext().getString(R.string.chat_banned_tip), ChatFixture.text(chat, R.id.chat_state_tip));
        assertFalse(chat.findViewById(R.id.chat_send).isEnabled());
    }
}
