// Stand-in for the Rong Cloud IM SDK (not served by any registry): in-process replacement.
// connect() succeeds for any non-empty token and takes the token's text as the user id. Chat-room
// members are kept in memory; every room id can be joined. A sent message gets an id and a send
// time and is handed to the receive listener when it comes from another user to this user (private)
// or to a room this user is in.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all state in one shared in-memory instance and runs every callback and listener on the
 * caller's thread before the method returns, unlike the real client, which reports results
 * asynchronously after reaching its servers.
 */
public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        NOT_IN_CHATROOM(23408, "not in chatroom"),
        RC_CHATROOM_NOT_EXIST(23410, "chatroom does not exist"),
        RC_NET_CHANNEL_INVALID(30001, "not connected");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1), CONNECTED(0), CONNECTING(1), DISCONNECTED(2),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3), TOKEN_INCORRECT(4), SERVER_INVALID(5);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageListener receiveListener;

    private final Map<String, Set<String>> chatRooms = new HashMap<String, Set<String>>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String userId;
    private int lastMessageId;

    /**
     * Ignores the app key and sets nothing up, whereas the real SDK uses it to identify the app to
     * its servers.
     */
    public static void init(Context context, String appKey) {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Any non-empty token connects at once and is itself taken as the user id; the real SDK has
     * its server check the token and reports the user id bound to it.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            instance.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return instance;
        }
        synchronized (instance) {
            instance.userId = token;
        }
        instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(token);
        }
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void logout() {
        synchronized (this) {
            for (Set<String> members : chatRooms.values()) {
                members.remove(userId);
            }
            userId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * Creates a missing room and ignores defMessageCount, whereas the real call fails for a room
     * that does not exist and fetches that many recent messages on joining.
     */
    public void joinExistChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        ErrorCode error = null;
        synchronized (this) {
            if (userId == null) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            } else {
                Set<String> members = chatRooms.get(roomId);
                if (members == null) {
                    members = new LinkedHashSet<String>();
                    chatRooms.put(roomId, members);
                }
                members.add(userId);
            }
        }
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        }
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        ErrorCode error = null;
        synchronized (this) {
            Set<String> members = chatRooms.get(roomId);
            if (userId == null) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            } else if (members == null || !members.remove(userId)) {
                error = ErrorCode.NOT_IN_CHATROOM;
            }
        }
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        }
    }

    /**
     * Ignores memberCount and order and fills in no member list, unlike the real SDK.
     */
    public void getChatRoomInfo(String roomId, int memberCount, ChatRoomInfo.ChatRoomMemberOrder order,
                                ResultCallback<ChatRoomInfo> callback) {
        ChatRoomInfo info = null;
        synchronized (this) {
            Set<String> members = chatRooms.get(roomId);
            if (members != null) {
                info = new ChatRoomInfo(roomId, members.size());
            }
        }
        if (callback != null) {
            if (info != null) {
                callback.onSuccess(info);
            } else {
                callback.onError(ErrorCode.RC_CHATROOM_NOT_EXIST);
            }
        }
    }

    /** The sender is this user unless the message already names one (as a test may do). */
    public void sendMessage(Message message, String pushContent, String pushData,
                            SendMessageCallback sendCallback, ResultCallback<Message> resultCallback) {
        ErrorCode error = null;
        boolean deliver = false;
        synchronized (this) {
            message.setMessageId(++lastMessageId);
            if (message.getSenderUserId() == null) {
                message.setSenderUserId(userId);
            }
            String sender = message.getSenderUserId();
            if (userId == null) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                Set<String> members = chatRooms.get(message.getTargetId());
                if (members == null || !members.contains(sender) && sender.equals(userId)) {
                    error = ErrorCode.NOT_IN_CHATROOM;
                } else {
                    deliver = !sender.equals(userId) && members.contains(userId);
                }
            } else {
                deliver = !userId.equals(sender) && userId.equals(message.getTargetId());
            }
            if (error == null) {
                message.setSentTime(System.currentTimeMillis());
            }
        }
        if (error != null) {
            if (resultCallback != null) {
                resultCallback.onError(error);
            }
            if (sendCallback != null) {
                sendCallback.onError(message.getMessageId(), error);
            }
            return;
        }
        if (resultCallback != null) {
            resultCallback.onSuccess(message);
        }
        if (sendCallback != null) {
            sendCallback.onSuccess(message.getMessageId());
        }
        OnReceiveMessageListener listener = receiveListener;
        if (deliver && listener != null) {
            listener.onReceived(message, 0);
        }
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onChanged(newStatus);
        }
    }
}
