package com.dorrono.libs.chatlib.listener;

import com.easemob.chat.EMMessage;

/**
 * Taps on a chat row. Avatar taps carry the user id of the message's sender.
 */
public interface ChatRowListener {

    void onAvatarClick(String userId);

    void onAvatarLongClick(String userId);

    /**
     * @return true when handled; false lets the row do its own action (play a voice clip, open a
     * place)
     */
    boolean onMessageClick(EMMessage message);

    void onMessageLongClick(EMMessage message);
}
