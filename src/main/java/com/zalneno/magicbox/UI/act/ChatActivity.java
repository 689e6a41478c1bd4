/*
 * Shows a one-to-one text chat. onCreate builds, in code, a message list above an input bar; the
 * send button queues a text message to toChatUsername; refresh rebuilds the list from the stored
 * conversation. refresh runs once on create, after each send, and on every chat event received
 * while the screen is in the foreground, because the listener is registered in onResume and
 * removed in onPause.
 */
package com.zalneno.magicbox.UI.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalneno.magicbox.base.MagicBoxApplication;

/**
 * A one-to-one Easemob chat with the user named by extra "toChatUsername": the messages so far
 * and a box to send text.
 */
public class ChatActivity extends Activity implements EMEventListener {

	private String toChatUsername;
	private ArrayAdapter<String> adapter;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with popActivity in onDestroy.
		MagicBoxApplication.getInstance().pushActivity(this);
		toChatUsername = getIntent().getStringExtra("toChatUsername");
		setTitle(toChatUsername);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView listView = new ListView(this);
		// Height 0 with weight 1 gives the list all the space the input bar leaves; the edit box
		// likewise takes the bar's width beside the button.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		editText = new EditText(this);
		bar.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				// Empty input or a missing user name sends nothing and leaves the box unchanged.
				if (TextUtils.isEmpty(text) || toChatUsername == null) {
					return;
				}
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(text));
				message.setReceipt(toChatUsername);
				// With a null callback, success or failure of the send is not reported here; the
				// box is cleared and the list redrawn straight away.
				EMChatManager.getInstance().sendMessage(message, null);
				editText.setText("");
				refresh();
			}
		});
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onDestroy() {
		MagicBoxApplication.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Every event type triggers a full redraw. runOnUiThread moves that redraw to the main
		// thread, because the adapter backs the visible ListView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private void refresh() {
		// The adapter is cleared before the null check, so a missing user name leaves an empty
		// list. Each refresh also resets the conversation's unread count, which the history screen
		// shows.
		adapter.clear();
		if (toChatUsername == null) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		for (EMMessage message : conversation.getAllMessages()) {
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			// A sent message reads "我: text" and a received one "sender: text". A non-text body
			// shows empty text, e.g. "user1: ".
			adapter.add((message.direct == EMMessage.Direct.SEND ? "我" : message.getFrom()) + ": " + text);
		}
		adapter.notifyDataSetChanged();
	}
}
