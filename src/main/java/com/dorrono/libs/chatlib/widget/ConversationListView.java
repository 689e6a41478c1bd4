package com.dorrono.libs.chatlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.easemob.chat.EMConversation;
import com.dorrono.libs.chatlib.adapter.ChatHistoryAdapter;

/**
 * The list of BaseConversationListFragment, handing out its rows as conversations.
 */
public class ConversationListView extends ListView {

    public ConversationListView(Context context) {
        super(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The conversation shown at this position, or null past the end.
     */
    public EMConversation getItem(int position) {
        return getAdapter() instanceof ChatHistoryAdapter
                ? ((ChatHistoryAdapter) getAdapter()).getConversation(position) : null;
    }
}
