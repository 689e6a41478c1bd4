package com.dorrono.libs.chatlib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Status;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.chatlib.utils.CallManager;
import com.dorrono.libs.chatlib.utils.ChatFormatter;
import com.dorrono.libs.chatlib.utils.MessageSummary;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.view.circular.CircularImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.tangye.utils.async.resolver.DirectResolver;

/**
 * 会话历史
 */
public class ChatHistoryAdapter extends ArrayAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "ChatAllHistoryAdapter";
	/**
	 * conversationList is the same list handed to the superclass, so a caller's edits to it show
	 * up here. copyConversationList is a separate snapshot.
	 */
	private List<EMConversation> conversationList;
	private List<EMConversation> copyConversationList;
	
	@Override
	public Object getItem(int position) {
		return getConversation(position);
	}

	public ChatHistoryAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		conversationList = objects;
		copyConversationList = new ArrayList<EMConversation>();
		copyConversationList.addAll(objects);
	}
	
	@Override
	public int getCount() {
		return conversationList.size();
	}

	public EMConversation getConversation(int index) {
		// An index at or past the end yields null instead of throwing.
		return (index < conversationList.size()) ? conversationList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_historyrow, parent, false);
		}
		// A freshly inflated row has no holder yet. A recycled row carries the one set below.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.unreadCountView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.messageView = (TextView) convertView.findViewById(R.id.message);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.avatarView = (CircularImage) convertView.findViewById(R.id.avatar);
			holder.stateView = convertView.findViewById(R.id.msg_state);
			holder.itemLayout=(RelativeLayout) convertView.findViewById(R.id.list_itease_layout);
			convertView.setTag(holder);
		}
		
		final ImageView avatarView = holder.avatarView;
		final TextView nameView = holder.nameView;
		final EMConversation emConversation = getConversation(position);
		final String username = emConversation.getUserName();
		final String key = UserInfoLoader.toUserId(username);

		if(UserInfoLoader.getCachedUser(key) == null){
			// The tag records which user this row is waiting for. A recycled row may be reused
			// before the load finishes, so the result is drawn only if the tag still holds this
			// key.
			nameView.setTag(key);
			UserInfoLoader
				.loadUser(key)
				.then(new DirectResolver() {
					@Override
					public Object reject(Exception e) {
						return showError(e);
					}
					
					@Override
					public Object resolve(Object value) {
						return showProfile((UserProfile) value);
					}

					public Void showProfile(UserProfile info) {
						if(info != null){
							if(key.equals(nameView.getTag())){
								UserInfoLoader.showName(info.getName(), nameView);
								UserInfoLoader.showAvatar(info.getAvatar(), avatarView);
							}
							else{
								nameView.setTag(null);
							}
							// The profile is cached whether or not it was drawn, so the next
							// getView for this user takes the cached branch.
							UserInfoLoader.cacheUser(key, info);
						}
						return null;
					}
					
					public Void showError(Exception e) {
						nameView.setTag(null);
						nameView.setText("");
						avatarView.setImageResource(R.mipmap.chat_default_avatar);
						return null;
					}
				});
		}
		else{
			// Clearing the tag stops a still-pending load for this row's previous user from
			// drawing over the cached profile.
			nameView.setTag(null);
			UserProfile info = UserInfoLoader.getCachedUser(key);
			UserInfoLoader.showAvatar(info.getAvatar(), holder.avatarView);
			UserInfoLoader.showName(info.getName(), holder.nameView);
		}
		
		if(emConversation.getUnreadMsgCount() > 0) {		
			// show unread message count
			holder.unreadCountView.setText(emConversation.getUnreadMsgCount() > 99 ? "..." : String.valueOf(emConversation.getUnreadMsgCount()));
			holder.unreadCountView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space in the layout, unlike GONE.
			holder.unreadCountView.setVisibility(View.INVISIBLE);		
		}

		if(emConversation.getMsgCount() != 0){
			// show the content of latest message
			EMMessage lastMessage = emConversation.getLastMessage();

			// A draft takes precedence over the last message, and the time shown is the current
			// time, not a message time.
			if(!TextUtils.isEmpty(CallManager.getInstance().getDraft(username))){
				SpannableString spannableString = new SpannableString("[草稿]" +CallManager.getInstance().getDraft(username));
				// Span 0 to 4 covers exactly the four characters of "[草稿]", so only the prefix is
				// coloured.
				spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.conversation_draft_color)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

				holder.messageView.setText(spannableString);
				holder.timeView.setText(ChatFormatter.formatTime(new Date().getTime()));
				holder.stateView.setVisibility(View.GONE);
			}
			else{
				if(lastMessage.direct == Direct.SEND && lastMessage.status == Status.INPROGRESS){
					SpannableString spannableString = new SpannableString("[正在发送]" + ChatFormatter.formatText(getContext(), MessageSummary.getSummary(lastMessage, getContext())));
					// Span 0 to 6 covers exactly the six characters of "[正在发送]".
					spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.conversation_draft_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

					holder.messageView.setText(spannableString);
				}
				else{
					holder.messageView.setText(ChatFormatter.formatText(getContext(), MessageSummary.getSummary(lastMessage, getContext())), BufferType.SPANNABLE);
				}

				holder.timeView.setText(ChatFormatter.formatTime(lastMessage.getMsgTime()));

				// The failure marker is shown only for outgoing messages whose send failed.
				if (lastMessage.direct == Direct.SEND && lastMessage.status == Status.FAIL) {
					holder.stateView.setVisibility(View.VISIBLE);
				} else {
					holder.stateView.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Runs after the superclass call and resyncs the snapshot with the live list each time the
		// data changes.
		copyConversationList.clear();
		copyConversationList.addAll(conversationList);
	}

	private static class ViewHolder {
		TextView nameView;
		TextView unreadCountView;
		TextView messageView;
		TextView timeView;
		ImageView avatarView;
		View stateView;
		RelativeLayout itemLayout;
	}
}
