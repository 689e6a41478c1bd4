/*
 * Shows a message's text in the row's bubble: the body's own text for a text message, otherwise
 * MessageSummary's summary of the message. The text passes through ChatFormatter before it is set.
 */
package com.dorrono.libs.chatlib.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.utils.ChatFormatter;
import com.dorrono.libs.chatlib.utils.MessageSummary;

/**
 * A text message. Messages of a type without a row of its own (files) show their summary here.
 */
public class ChatRowText extends ChatRow {

    private TextView textView;

    public ChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected int getBubbleLayout() {
        return R.layout.chat_row_text;
    }

    @Override
    protected void onFindViewById() {
        textView = (TextView) findViewById(R.id.chat_row_text);
    }

    @Override
    protected void onSetUpView() {
        String text = message.getBody() instanceof TextMessageBody
                ? ((TextMessageBody) message.getBody()).getMessage()
                : MessageSummary.getSummary(message, context);
        // BufferType.SPANNABLE keeps the text as a Spannable in the TextView, so spans added by
        // ChatFormatter are kept.
        textView.setText(ChatFormatter.formatText(context, text), TextView.BufferType.SPANNABLE);
    }
}
