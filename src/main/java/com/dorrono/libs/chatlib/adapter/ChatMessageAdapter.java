/*
 * Feeds a ListView with one chat conversation's messages and builds a row view per message. The
 * message array is filled only when a MSG_REFRESH runs on the handler, which copies the
 * conversation's messages and notifies the list, so the list is empty until then. Scroll requests
 * are queued on the same handler after a refresh, so they act on the refreshed array. getView
 * creates the ChatRow for a message's type once and rebinds it on every call.
 */
package com.dorrono.libs.chatlib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dorrono.libs.chatlib.chatrow.ChatRow;
import com.dorrono.libs.chatlib.chatrow.ChatRowImage;
import com.dorrono.libs.chatlib.chatrow.ChatRowLocation;
import com.dorrono.libs.chatlib.chatrow.ChatRowText;
import com.dorrono.libs.chatlib.chatrow.ChatRowVoice;
import com.dorrono.libs.chatlib.listener.ChatRowListener;

public class ChatMessageAdapter extends BaseAdapter {
	private static final String TAG = "msg";
	
	/**
	 * Handler codes. refreshAndScrollToBottom and scrollToPosition queue MSG_REFRESH before their
	 * scroll code, so setSelection sees the new count.
	 */
	private static final int MSG_REFRESH = 0;
	private static final int MSG_SCROLL_TO_BOTTOM = 1;
	private static final int MSG_SCROLL_TO_POSITION = 2;
	
	/**
	 * View-type ids returned by getItemViewType. ListView needs them between 0 and
	 * getViewTypeCount() - 1, and ids 8 and 9 also fall inside that range.
	 */
	private static final int TYPE_TEXT_RECEIVED = 0;
	private static final int TYPE_TEXT_SENT = 1;
	private static final int TYPE_IMAGE_SENT = 2;
	private static final int TYPE_LOCATION_SENT = 3;
	private static final int TYPE_LOCATION_RECEIVED = 4;
	private static final int TYPE_IMAGE_RECEIVED = 5;
	private static final int TYPE_VOICE_SENT = 6;
	private static final int TYPE_VOICE_RECEIVED = 7;
	private static final int TYPE_RESERVED_8 = 8;
	private static final int TYPE_RESERVED_9 = 9;
	private static final int TYPE_FILE_SENT = 10;
	private static final int TYPE_FILE_RECEIVED = 11;
	
	private Context context;
	private EMConversation conversation;
	/**
	 * Snapshot of the conversation's messages, replaced whole on each refresh. It is null until
	 * the first refresh runs, and getCount and getMessage treat that as empty.
	 */
	EMMessage[] messages = null;
	private String conversationId;
	private ChatRowListener rowListener;
	
	
	Handler handler = new Handler() {
		private void refreshMessages() {
			messages = conversation.getAllMessages().toArray(
					new EMMessage[conversation.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				// fetch every message once through the conversation
				conversation.getMessage(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_REFRESH:
				refreshMessages();
				break;
			case MSG_SCROLL_TO_BOTTOM:
				// Only queued right after MSG_REFRESH, so messages is already set here. The length
				// check keeps an empty chat from selecting -1.
				if (messages.length > 0) {
					listView.setSelection(messages.length - 1);
				}
				break;
			case MSG_SCROLL_TO_POSITION:
				listView.setSelection(message.arg1);
				break;
			}
		};
	};
	public int position;
	private ListView listView;

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public ChatMessageAdapter(Context context, String conversationId,
			int chatType, ListView listView) {
		this.context = context;		
		this.listView = listView;	
		this.conversationId = conversationId;
		this.conversation = EMChatManager.getInstance().getConversation(conversationId);
	}
	
	
	/**
	 * The refresh is dispatched to the UI thread through the handler. If a refresh request
	 * has been committed but is still not executed, no further request is committed.
	 */
	public void requestRefresh(){
		if(!handler.hasMessages(MSG_REFRESH)){
			handler.sendMessage(handler.obtainMessage(MSG_REFRESH));

			
		}
	}
	
	/**
	 * An refresh request should refresh the chat list and scroll to bottom.
	 * 
	 */
	public void refreshAndScrollToBottom(){
		// Unlike requestRefresh, this queues a refresh even if one is already pending, so the
		// scroll always follows a refresh.
		handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
		handler.sendMessage(handler.obtainMessage(MSG_SCROLL_TO_BOTTOM));
	}
	
            public void scrollToPosition(int position){
		handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
		Message msg = handler.obtainMessage(MSG_SCROLL_TO_POSITION);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	public EMMessage getMessage(int position) {
		// Returns null before the first refresh or when position is at or past the end, for
		// example position 5 with 5 messages.
		return messages != null && position < messages.length ? messages[position]: null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every id getItemViewType can return, and 12 spans ids 0 through 11.
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 when there is no message at position or its type is not one of the five listed.
		// Example: a received voice message gives TYPE_VOICE_RECEIVED (7), and a sent one gives
		// TYPE_VOICE_SENT (6).
		int viewType = -1;
		EMMessage message = getMessage(position);
		if (message != null) {
			if (message.getType() == EMMessage.Type.TXT) {
				viewType = (message.direct == EMMessage.Direct.RECEIVE) ? TYPE_TEXT_RECEIVED : TYPE_TEXT_SENT;
			} else if (message.getType() == EMMessage.Type.IMAGE) {
				viewType = (message.direct == EMMessage.Direct.RECEIVE) ? TYPE_IMAGE_RECEIVED : TYPE_IMAGE_SENT;
			} else if (message.getType() == EMMessage.Type.LOCATION) {
				viewType = (message.direct == EMMessage.Direct.RECEIVE) ? TYPE_LOCATION_RECEIVED : TYPE_LOCATION_SENT;
			} else if (message.getType() == EMMessage.Type.VOICE) {
				viewType = (message.direct == EMMessage.Direct.RECEIVE) ? TYPE_VOICE_RECEIVED : TYPE_VOICE_SENT;
			} else if (message.getType() == EMMessage.Type.FILE) {
				viewType = (message.direct == EMMessage.Direct.RECEIVE) ? TYPE_FILE_RECEIVED : TYPE_FILE_SENT;
			}
		}
		return viewType;
	}
		/**
		 * create ChatRow
		 */
		protected ChatRow createRow(Context context, EMMessage message, int position){
			// Chooses the ChatRow class by message type only, so both directions share a class.
			// The adapter passes itself to each row.
			ChatRow row = null;
			// Files and any other unlisted type show their summary in a text row.
			switch (message.getType()) {
			case TXT:
			case FILE:
				row = new ChatRowText(context, message, position, this);
				break;
			case LOCATION:
				row = new ChatRowLocation(context, message, position, this);
				break;
			case IMAGE:
				row = new ChatRowImage(context, message, position, this);
				break;
			case VOICE:
				row = new ChatRowVoice(context, message, position, this);
				break;
			default:
				row = new ChatRowText(context, message, position, this);
				break;	
			}
			return row;
		}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getMessage(position);

		// A recycled view is reused as it is. ListView hands back only views of the same
		// getItemViewType, so its ChatRow class matches the type. Every call then binds the
		// current message, position and listener.
		if (convertView == null) {
			convertView = createRow(context, message, position);
		}
		((ChatRow) convertView).setUpView(message, position,rowListener);
		return convertView;
	}

	public String getConversationId() {
		return conversationId;	
	}


	public void setRowListener(ChatRowListener rowListener) {
		// Read at each bind in getView, so rows bound before this call got the earlier value,
		// which is null at first.
		this.rowListener = rowListener;
	}
}
