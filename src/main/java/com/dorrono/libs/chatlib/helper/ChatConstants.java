/*
 * Shared constant keys and values for the chat library: three integer type codes plus string keys
 * for call kind, chat type, user id, notification handling and an awaken flag.
 */
package com.dorrono.libs.chatlib.helper;

public class ChatConstants {

    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final int typeThree = 3;

    public static final String isVoiceCall = "is_voice_call";
    public static final String isVideoCall = "is_video_call";


    public static final String chatType = "chatType";
    public static final String userId = "userId";

    public static final String notificationType = "notification_type";
    public static final String notificationSingle = "notification_single";
    public static final String notificationMulti = "notification_multi";
    public static final String notificationUsed = "notification_used";

    public static final String awaken = "awaken";
}
