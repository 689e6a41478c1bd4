package com.dorrono.libs.chatlib.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.adapter.ChatHistoryAdapter;
import com.dorrono.libs.chatlib.helper.ChatManager;
import com.dorrono.libs.chatlib.helper.LoginManager;
import com.dorrono.libs.chatlib.listener.LoginCallback;
import com.dorrono.libs.chatlib.widget.ConversationListView;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat account's conversations, latest first, each with its peer, last message (or draft),
 * time and unread count (ChatHistoryAdapter). The list follows new messages while shown, and logs
 * the chat in when the app user is logged in and the chat is not. Subclasses add what a tap on a
 * row does in registerListeners.
 */
public class BaseConversationListFragment extends Fragment implements EMEventListener {

    protected ConversationListView conversationList;
    protected ChatHistoryAdapter adapter;

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chatlib_fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conversationList = (ConversationListView) view.findViewById(R.id.conversation_list);
        conversationList.setEmptyView(view.findViewById(R.id.conversation_empty));
        adapter = new ChatHistoryAdapter(getActivity(), R.layout.chat_historyrow, conversations);
        conversationList.setAdapter(adapter);
        registerListeners();
    }

    /**
     * Hook for the list's listeners, run once the list exists. The base adds none.
     */
    protected void registerListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this);
        if (ChatManager.getInstance().getMessageListener() != null) {
            ChatManager.getInstance().getMessageListener().cancelNotification();
        }
        loginIfNeeded();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainHandler.removeCallbacks(refreshTask);
    }

    /**
     * Called by the chat SDK on its own thread.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
                || event.getEvent() == EMNotifierEvent.Event.EventOfflineMessage) {
            mainHandler.post(refreshTask);
        }
    }

    /**
     * Reloads the conversations from the chat SDK.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        conversations.addAll(loadConversations());
        adapter.notifyDataSetChanged();
    }

    /**
     * The conversations that hold messages, the one with the latest message first.
     */
    protected List<EMConversation> loadConversations() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getMsgCount() > 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long timeA = a.getLastMessage().getMsgTime();
                long timeB = b.getLastMessage().getMsgTime();
                return timeA == timeB ? 0 : (timeA > timeB ? -1 : 1);
            }
        });
        return list;
    }

    private void loginIfNeeded() {
        UserUtil userUtil = UserUtil.getInstance();
        if (ChatManager.getInstance().getConfig() == null || EMChat.getInstance().isLoggedIn()
                || userUtil == null || !userUtil.isLoggedIn()) {
            return;
        }
        LoginManager.getInstance().login(new LoginCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(refreshTask);
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
