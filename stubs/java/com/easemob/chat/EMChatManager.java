// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
// Any non-empty id logs in. Each account's conversations live in memory for the life of the
// process; a sent message is stored on both sides and handed to the event listeners when its
// addressee is the account logged in here.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything stays in process. No server is contacted, the password is ignored, and delivery
 * writes directly into the addressee's in-memory conversation unless the sender is on the
 * addressee's blacklist. Listeners receive the message only when the addressee is the account
 * logged in here. getConversation, getAllConversations, deleteConversation and getUnreadMsgsCount
 * all read the current account's map, and a null account gets a fresh empty map each time.
 */
public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    /** account -> (peer -> conversation) */
    private final Map<String, Map<String, EMConversation>> accounts = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    private final EMChatOptions chatOptions = new EMChatOptions();
    private volatile String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * The password is never checked; the callback's onSuccess comes first, and only then does
     * every connection listener hear onConnected.
     */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.length() == 0) {
            if (callback != null) {
                callback.onError(-1, "empty user name");
            }
            return;
        }
        synchronized (this) {
            currentUser = userName;
            conversationsOf(userName);
        }
        if (callback != null) {
            callback.onSuccess();
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        currentUserNick = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    public void loadAllConversations() {
        // Conversations are always in memory.
    }

    public synchronized EMConversation getConversation(String userName) {
        Map<String, EMConversation> conversations = conversationsOf(currentUser);
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversationsOf(currentUser));
    }

    public synchronized boolean deleteConversation(String userName) {
        return conversationsOf(currentUser).remove(userName) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Stores the message with its sender and its addressee; the addressee's listeners get it. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String from = message.getFrom() != null ? message.getFrom() : currentUser;
        String to = message.getTo();
        if (from == null || to == null) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) {
                callback.onError(-1, from == null ? "not logged in" : "no receipt");
            }
            return;
        }
        message.setFrom(from);
        message.setMsgTime(System.currentTimeMillis());
        message.status = EMMessage.Status.SUCCESS;
        EMMessage received = message.receivedCopy();
        boolean deliver;
        synchronized (this) {
            conversationOf(from, to).add(message, false);
            deliver = !EMContactManager.getInstance().blackListOf(to).contains(from);
            if (deliver) {
                conversationOf(to, from).add(received, true);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
        if (deliver && to.equals(currentUser)) {
            EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, received);
            for (EMEventListener listener : eventListeners) {
                listener.onEvent(event);
            }
        }
    }

    public boolean isSlientMessage(EMMessage message) {
        return false;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void registerEventListener(EMEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    public void endCall() {
        // No calls are ever placed.
    }

    private Map<String, EMConversation> conversationsOf(String account) {
        if (account == null) {
            return new LinkedHashMap<String, EMConversation>();
        }
        Map<String, EMConversation> conversations = accounts.get(account);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            accounts.put(account, conversations);
        }
        return conversations;
    }

    private EMConversation conversationOf(String account, String peer) {
        Map<String, EMConversation> conversations = conversationsOf(account);
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }
}
