/*
 * Renders a chat message list. Each ChatMessage's getType picks a layout and holder in
 * onCreateViewHolder, and onBindViewHolder then fills that holder after checking its class. Chat,
 * join, like and gift rows show the sender's nickname in styled text, and a tap on one passes that
 * row's UserInfo to the listener set through setOnUserClickListener. System, block and admin rows
 * show only the message text and take no taps. Every bind, type lookup and click reads the list
 * given to setItems.
 */
package com.dorrono.libs.vmovierlive.chat.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

import io.rong.imlib.model.UserInfo;

public class ChatRoomAdapter extends BaseListAdapter<ChatMessage> {
    public static final String TAG = ChatRoomAdapter.class
            .getSimpleName();
    /**
     * Receives taps on chat, join, like and gift rows. It may be null, in which case those taps do
     * nothing.
     */
    private OnUserClickListener listener;

    public ChatRoomAdapter() {
    }

    // 创建View
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context;
        View view;
        RecyclerView.ViewHolder holder = null;
        // Any unlisted type gets an empty holder that shows nothing; a null message yields the
        // default type 0.
        switch (viewType) {
            // Types 9 and 1 share the system notice layout and holder, so both bind identically.
            case 9:
            case 1:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_system_notice, null);
                // SystemNoticeViewHolder casts the inflated root to TextView, so this layout's
                // root must be a TextView. The same holds for the block and gift layouts.
                holder = new SystemNoticeViewHolder(view);
                break;

            case 2:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_block_notice, null);
                holder = new BlockViewHolder(view);
                break;

            case 3:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_admin_notice, null);
                holder = new AdminViewHolder(view);
                break;

            case 4:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_joinroom_msg, null);
                holder = new JoinRoomViewHolder(view);
                break;

            case 5:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_chat_msg, null);
                holder =new ChatViewHolder(view);
                break;

            case 7:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_gift_msg, null);
                holder = new GiftViewHolder(view);
                break;

            case 6:
                context = parent.getContext();
                view = View.inflate(context, R.layout.vmlivelib_item_like_msg, null);
                holder = new LikeViewHolder(view);
                break;

            default:
                holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
                break;
        }
        return holder;
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MagicLog.debug(TAG, "ChatRoomChatAdapter onBindViewHolder");
        // items is non-null here because getItemCount reports 0 for a null list. A null entry is
        // only logged, and the recycled holder keeps whatever it last showed.
        ChatMessage chatMessage = items.get(position);
        if (chatMessage == null) {
            MagicLog.debug(TAG, "MessageBean is null.");
            return;
        }
        UserInfo userInfo = chatMessage.getUserInfo();
        String content = chatMessage.getContent();
        // The branch is chosen by the holder's class, which onCreateViewHolder derived from the
        // message type. The anonymous default holder matches no branch and stays blank.
        if (ChatViewHolder.class.isInstance(holder)) {
            // 消息类型是ChatMessage
            ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
            // Name and content must both be non-empty; otherwise the row is only logged and keeps
            // its previous text.
            if (userInfo != null
                    && !TextUtils.isEmpty(userInfo.getName())
                    && !TextUtils.isEmpty(content)) {
                // 解析出用户昵称
                String nickName = userInfo.getName();
                chatViewHolder.showChat(nickName, content);
            } else {
                MagicLog.debug(TAG, "显示所需信息有误, 无法显示任何内容");
            }

        } else if (JoinRoomViewHolder.class.isInstance(holder)) {
            // 消息类型是JoinMessage
            JoinRoomViewHolder joinRoomViewHolder = (JoinRoomViewHolder) holder;
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                String nickName = userInfo.getName();
                joinRoomViewHolder.showJoinRoom(nickName);
            } else {
                MagicLog.debug(TAG, "显示所需信息有误, 无法显示任何内容");
            }

        } else if (SystemNoticeViewHolder.class.isInstance(holder)) {
            // 消息类型是SystemNoticeMessage
            SystemNoticeViewHolder systemNoticeViewHolder = (SystemNoticeViewHolder) holder;
            // Content is set as plain text, without HTML parsing.
            systemNoticeViewHolder.contentView.setText(content);

        } else if (BlockViewHolder.class.isInstance(holder)) {
            // 消息类型是BlockMessage
            BlockViewHolder blockViewHolder = (BlockViewHolder) holder;
            blockViewHolder.contentView.setText(content);
        } else if (AdminViewHolder.class.isInstance(holder)) {
            // 消息类型是AdminMessage
            AdminViewHolder adminViewHolder = (AdminViewHolder) holder;
            adminViewHolder.showAdmin(content);
        } else if (GiftViewHolder.class.isInstance(holder)) {
            // 消息类型是GiftMessage, holder是GiftViewHolder
            GiftViewHolder giftViewHolder = (GiftViewHolder) holder;

            // The cast assumes every message of type 7 is a ChatMessage.GiftMessage; any other
            // ChatMessage carrying that type throws ClassCastException here.
            String giftName = ((ChatMessage.GiftMessage) chatMessage).getName();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())
                    && !TextUtils.isEmpty(giftName)) {
                // For user "A" and gift "熊抱" this shows "A 送了一个熊抱", set directly and not through
                // HTML.
                giftViewHolder.contentView.setText(String.format("%s 送了一个%s", userInfo.getName(), giftName));
            } else {
                MagicLog.debug(TAG, "显示所需信息有误, 无法显示任何内容");
            }
        } else if (LikeViewHolder.class.isInstance(holder)) {
            // 消息类型是LikeMessage
            LikeViewHolder likeViewHolder = (LikeViewHolder) holder;
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                String nickName = userInfo.getName();
                likeViewHolder.showLike(nickName);
            } else {
                MagicLog.debug(TAG, "显示所需信息有误, 无法显示任何内容");
            }

        }
    }

    // 获取View类型
    @Override
    public int getItemViewType(int position) {
        // Returns the message's own type code, which must match a case in onCreateViewHolder to
        // get a real layout. A null entry falls back to the base adapter's value, 0, which maps to
        // the blank default holder.
        ChatMessage chatMessage = items.get(position);

        if (chatMessage != null) {
            return chatMessage.getType();
        } else {
            return super.getItemViewType(position);
        }
    }

    // 系统通知View
    private class SystemNoticeViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        SystemNoticeViewHolder(View view) {
            super(view);
            // The whole inflated view is the text view, unlike the admin, like, chat and join
            // holders, which look up a child by id.
            contentView = (TextView) view;
        }
    }

    // 屏蔽通知View
    private class BlockViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        BlockViewHolder(View view) {
            super(view);
            contentView = (TextView) view;
        }
    }

    // 管理员消息
    private class AdminViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        AdminViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.itemAdminContent);
        }

        public void showAdmin(@NonNull String content) {
            // The fixed prefix is white and bold, and the content is appended after it in the same
            // string passed to Html.fromHtml.
            contentView.setText(Html.fromHtml("<font color='#FFFFFF'><b>管理员：</b></font>" + content));
        }
    }

    // 赠送礼物
    private class GiftViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        TextView contentView;

        GiftViewHolder(View view) {
            super(view);
            this.contentView = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
                // pending, and the list may have shrunk since binding, so the index is checked
                // before items is read.
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    ChatMessage chatMessage = items.get(position);
                    if (chatMessage != null) {
                        UserInfo userInfo = chatMessage.getUserInfo();
                        if (userInfo != null) {
                            listener.onUserClick(userInfo);
                        }
                    }
                }
            }
        }
    }

    // 点赞
    private class LikeViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        TextView contentView;

        LikeViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.itemLikeContent);
            view.setOnClickListener(this);
        }

        public void showLike(@NonNull String nickName) {
            // htmlEncode escapes the nickname so its characters show literally. A name "A&B"
            // becomes "A&amp;B" in the markup and reads A&B, in the highlight colour, before the
            // fixed text.
            contentView.setText(Html.fromHtml("<font color='#FDB448'>"
                    + TextUtils.htmlEncode(nickName) + "</font>" + "给主播点了个赞"));
        }

        @Override
        public void onClick(View v) {
            // Same handling as the gift row: the user of the row's current position is reported if
            // one exists.
            if (listener != null) {
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    ChatMessage chatMessage = items.get(position);
                    if (chatMessage != null) {
                        UserInfo userInfo = chatMessage.getUserInfo();
                        if (userInfo != null) {
                            listener.onUserClick(userInfo);
                        }
                    }
                }
            }
        }
    }

    // 聊天
    private class ChatViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        TextView contentView;

        ChatViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.itemChatContent);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same position check and user lookup as the gift row.
            if (listener != null) {
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    ChatMessage chatMessage = items.get(position);
                    if (chatMessage != null) {
                        UserInfo userInfo = chatMessage.getUserInfo();
                        if (userInfo != null) {
                            listener.onUserClick(userInfo);
                        }
                    }
                }
            }
        }

        public void showChat(@NonNull String nickName, @NonNull String
                content) {
            // Nickname and content are both escaped, so only the fixed bold, coloured "name："
            // prefix is styled; content "<b>x" appears exactly as typed.
            contentView.setText(Html.fromHtml("<font color='#FDB448'><b>"
                    + TextUtils.htmlEncode(nickName) + "：</b></font>" + TextUtils.htmlEncode(content)));
        }
    }

    // 加入直播间
    private class JoinRoomViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView contentView;

        JoinRoomViewHolder(View view) {
            super(view);
            contentView = (TextView) view
                    .findViewById(R.id.itemJoinRoomContent);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same position check and user lookup as the gift row.
            if (listener != null) {
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    ChatMessage chatMessage = items.get(position);
                    if (chatMessage != null) {
                        UserInfo userInfo = chatMessage.getUserInfo();
                        if (userInfo != null) {
                            listener.onUserClick(userInfo);
                        }
                    }
                }
            }
        }

        public void showJoinRoom(@NonNull String nickName) {
            // The escaped nickname is coloured and placed between the fixed welcome text and the
            // room-entry text.
            contentView.setText(Html.fromHtml("欢迎" + "<font color='#FDB448'>" + TextUtils.htmlEncode(nickName) + "</font>" + "进入直播间"));
        }
    }

    /**
     * Implemented by the host to react to a tapped row. The adapter passes only a non-null
     * UserInfo.
     */
    public interface OnUserClickListener{
        void onUserClick(@NonNull UserInfo userInfo);
    }

    /**
     * Handlers read the field at click time, so setting or replacing the listener also applies to
     * rows already on screen.
     */
    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

}
