/*
 * Lists every conversation that has messages, newest last message first. Each row shows the user
 * name, the unread count in brackets when above zero, and the last message's text. userNames stays
 * index-aligned with the adapter rows, so a tap at position n opens ChatActivity for
 * userNames.get(n). The list is rebuilt in every onResume, so coming back from a chat shows its
 * reset unread count.
 */
package com.zalneno.magicbox.UI.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalneno.magicbox.base.MagicBoxApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat conversations of the signed-in Easemob user, newest first; a tap opens the chat with
 * that user (extra "toChatUsername").
 */
public class ChatAllHistoryActivity extends Activity {

	private ListView listView;
	private ArrayAdapter<String> adapter;
	/**
	 * Filled in the same loop and order as the adapter rows; clearing both together keeps the
	 * positions matching.
	 */
	private final List<String> userNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MagicBoxApplication.getInstance().pushActivity(this);
		listView = new ListView(this);
		setContentView(listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatAllHistoryActivity.this, ChatActivity.class);
				intent.putExtra("toChatUsername", userNames.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		MagicBoxApplication.getInstance().popActivity(this);
		super.onDestroy();
	}

	private void refresh() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Empty conversations are skipped, and both the sort and the row text below read each
			// kept conversation's last message.
			if (conversation.getMsgCount() > 0) {
				conversations.add(conversation);
			}
		}
		java.util.Collections.sort(conversations, new java.util.Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b before a sorts in descending order: last messages at times 200 and
				// 100 put the 200 one first.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		userNames.clear();
		adapter.clear();
		for (EMConversation conversation : conversations) {
			userNames.add(conversation.getUserName());
			EMMessage last = conversation.getLastMessage();
			String text = last.getBody() instanceof TextMessageBody
					? ((TextMessageBody) last.getBody()).getMessage() : "";
			int unread = conversation.getUnreadMsgCount();
			// For example, 3 unread with last text "hi" gives "user1 (3): hi"; with 0 unread it
			// gives "user1: hi".
			adapter.add(conversation.getUserName() + (unread > 0 ? " (" + unread + ")" : "") + ": " + text);
		}
		adapter.notifyDataSetChanged();
	}
}
