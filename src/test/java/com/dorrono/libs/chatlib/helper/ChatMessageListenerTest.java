/*
 * Signs mb2 in after FrontPageFixture.start, then delivers messages by sending them from mb1 to
 * mb2 through EMChatManager, and reads the notifications recorded by Robolectric's
 * NotificationManager shadow. The first message arrives while mb2's chat with mb1 is open and is
 * expected to raise no notification. After the shadow ActivityManager reports the app's process as
 * cached, the next message must raise a notification whose text counts one message.
 */
package com.dorrono.libs.chatlib.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorrono.libs.chatlib.ChatFixture;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalneno.magicbox.testing.TestServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Private messages reaching the chat as MainApp joins it (ChatNotifier's texts): a message read
 * with its chat open is not announced, and the first one after the app goes to the background is
 * announced on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageListenerTest {

    private static void messageFromAmy(String text) {
        // A send message with its sender set by hand to mb1, so sending it while mb2 is logged in
        // delivers it as a message from mb1.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom("mb1");
        message.setReceipt("mb2");
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().sendMessage(message, null);
        // Idling lets the message listeners run before the caller checks notifications.
        ChatFixture.idle();
    }

    @Test
    public void backgroundMessageAfterOneReadInTheOpenChatIsAnnouncedAlone() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"2\",\"username\":\"bob\",\"platform\":\"qq\",\"openid\":\"chat-bob\",\"huanxin_uid\":\"mb2\"}]");
        FrontPageFixture.start();
        ChatFixture.login("chat-bob", "mb2");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ChatFixture.openChat("mb1");
        messageFromAmy("hi");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Bob leaves the app: its process drops to the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the process as not in the foreground. The shadow's list holds
        // only this process, matched by package name and pid.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        messageFromAmy("are you there?");

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The count is 1, not 2, because "hi" was read in the open chat.
        assertEquals("收到1条新的私信.", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
