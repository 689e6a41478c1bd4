/*
 * Wraps chat failures as a checked exception that carries an integer code and a text. The negative
 * constants are the library's own codes, each paired with a message where one is defined.
 * fromErrorCode instead copies the value and message of a RongIM error code, and falls back to
 * ERROR_UNKNOWN when given null. Instances come only from the two static factories.
 */
package com.dorrono.libs.vmovierlive.chat.kit;

import io.rong.imlib.RongIMClient;

public class LiveChatException extends Exception {
    public static final int ERROR_GENERIC = -100;
    public static final int ERROR_UNKNOWN = -101;
    public static final String MESSAGE_UNKNOWN = "unknow_error";

    public static final int ERROR_CHAT_USER_NULL = -102;
    public static final String MESSAGE_CHAT_USER_NULL = "chatuser is null";

    public static final int ERROR_TOKEN_INCORRECT = -103;
    public static final String MESSAGE_TOKEN_INCORRECT = "token_incorrected";


    public static final int ERROR_USER_PROVIDER_NULL = -104;
    public static final String MESSAGE_USER_PROVIDER_NULL = "userProvider is null.";

    public static final int ERROR_CHATROOM_ID_NULL = -105;
    public static final String MESSAGE_CHATROOM_ID_NULL = "chatRoom's id is null";

    public static final int ERROR_LIFECYCLE_WRONG = -106;
    public static final String MESSAGE_LIFECYCLE_WRONG = "the lifecycle is wrong";

    public static final int ERROR_CHATROOM_NOT_EXIST = -107;
    public static final String MESSAGE_CHATROOM_NOT_EXIST = "chatroom not exist";

    private static final long serialVersionUID = 42543534176214L;
    private final int errorType;
    private final String errorString;

    public static LiveChatException create(int errorType, String errorString) {
        return new LiveChatException(errorType, errorString);
    }

    /**
     * Example: a null errorCode gives errorType -101 with the text unknow_error.
     */
    public static LiveChatException fromErrorCode(RongIMClient.ErrorCode errorCode) {
        return errorCode != null ?
                LiveChatException.create(errorCode.getValue(), errorCode.getMessage()) :
                LiveChatException.create(LiveChatException.ERROR_UNKNOWN, LiveChatException.MESSAGE_UNKNOWN);
    }

    /**
     * The superclass is built without a message, so getMessage returns null. The code and text are
     * read through getErrorType and getErrorString.
     */
    private LiveChatException(int errorType, String errorString) {
        this.errorType = errorType;
        this.errorString = errorString;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return "LiveChatException{" +
                "errorType=" + errorType +
                ", errorString='" + errorString + '\'' +
                '}';
    }
}
