/*
 * Gives a one-line text for a message: the plain text of a text message, or a bracketed label for
 * other types.
 */
package com.dorrono.libs.chatlib.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * One line standing for a message, as the conversation list shows the last one.
 */
public class MessageSummary {

    public static String getSummary(EMMessage message, Context context) {
        // A null message, a text message without a TextMessageBody and any type not listed all
        // give an empty string.
        if (message == null) {
            return "";
        }
        switch (message.getType()) {
            case TXT:
                return message.getBody() instanceof TextMessageBody
                        ? ((TextMessageBody) message.getBody()).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case LOCATION:
                return "[位置]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }
}
