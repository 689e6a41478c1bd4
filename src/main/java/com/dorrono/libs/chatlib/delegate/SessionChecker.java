package com.dorrono.libs.chatlib.delegate;

import android.content.Intent;

import com.easemob.chat.EMMessage;

/**
 * Supplied by the app: whether new messages may be taken in now, and the texts, icon and launch
 * intents of the notification that announces them.
 */
public interface SessionChecker {

    /**
     * Asked for each incoming message. While it answers false the message is not announced.
     */
    boolean isChatInitialized();

    String getSingleMessageText(EMMessage message);

    /**
     * @param count        messages announced since the notification was last cleared
     * @param fromUsersNum distinct senders among them
     */
    String getMultiMessageText(EMMessage message, int count, int fromUsersNum);

    String getNotificationTitle(EMMessage message);

    int getSmallIcon(EMMessage message);

    Intent getSingleMessageIntent(EMMessage message);

    Intent getMultiMessageIntent();
}
