/*
 * Binds received-praise or received-comment entries into rows built from item_mereceive. The
 * showReplyContent flag, fixed at construction, picks the mode: praise rows add a fixed phrase
 * after the sender's name, while comment rows show the reply text and make it tappable. setItems
 * must be called before the adapter is attached, because item count and binding read the list
 * directly. Row, avatar and content taps go through the holder's listeners to
 * ReceivePraiseAndCommentListener, and content taps also go to ReplyListener. Unread rows get a
 * distinct background, which is reset locally on tap.
 */
package com.dorrono.magicbox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.comment.CommentInfo;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.magicbox.databean.MeReceivePraiseAndCommentInfo;
import com.dorrono.magicbox.utils.CommonUtils;

import java.util.List;

public class MeReceivePraiseAndCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setItems runs, and getItemCount dereferences it with no check.
     */
    private List<MeReceivePraiseAndCommentInfo> items;
    private Context context;

    /**
     * Decides both the header wording and whether the content view is visible and filled.
     */
    private boolean showReplyContent;
    private ReceivePraiseAndCommentListener listener;

    private ReplyListener replyListener;

    public static final String TAG = "MeReceivePraiseAndCommentAdapter";

    private CommentInfo replyCommentInfo;

    public MeReceivePraiseAndCommentAdapter(Context context, boolean showReplyContent) {
        this.context = context;
        this.showReplyContent = showReplyContent;
    }

    /**
     * Only the reference is stored and no change is announced, so the caller has to notify the
     * adapter after replacing the list.
     */
    public void setItems(List<MeReceivePraiseAndCommentInfo> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mereceive, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeReceivePraiseAndCommentInfo itemData = items.get(position);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = ((ItemViewHolder) holder);

            UserProfile profile = itemData.getFromUser();
            // Clearing any pending Glide load and blanking every text first stops a recycled
            // holder from showing the previous item's avatar or text when this item lacks those
            // fields.
            com.bumptech.glide.Glide.clear(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.mipmap.img_user_defauth);
            viewHolder.name.setText("");
            viewHolder.postContent.setText("");
            viewHolder.addTime.setText("");
            viewHolder.content.setText("");
            if (profile != null) {
                // The network image is loaded only for a non-empty avatar URL. Otherwise the
                // default image set just above stays.
                if (!TextUtils.isEmpty(profile.getAvatar())) {
                    com.bumptech.glide.Glide.with(context).load(profile.getAvatar()).centerCrop().placeholder(R.mipmap.img_user_defauth)
                            .error(R.mipmap.img_user_defauth).crossFade(600).into(viewHolder.avatar);
                }

                if (!TextUtils.isEmpty(profile.getNickname())) {
                    String name = profile.getNickname();

                    String spannable = null;
                    // The nickname is wrapped in a blue font tag and rendered through
                    // Html.fromHtml. In praise mode a fixed phrase follows the name, and in reply
                    // mode the name stands alone.
                    if (showReplyContent) {
                        spannable = "<font color=\"#31A0F8\">" + name + "</font>";
                    } else {
                        spannable = "<font color=\"#31A0F8\">" + name + "</font> 赞了你";
                    }
                    viewHolder.name.setText(Html.fromHtml(spannable));
                }
            }

            CommentInfo commentInfo = itemData.getCommentInfo();
            if (commentInfo != null) {
                if (!TextUtils.isEmpty(commentInfo.getContent())) {
                    viewHolder.postContent.setText(commentInfo.getContent());
                } else {
                    MagicLog.debug(TAG, "postContent is null");
                }
            } else {
                MagicLog.debug(TAG, "commentinfo is null");
            }

            String receiveTime = itemData.getAddTime();
            if (!TextUtils.isEmpty(receiveTime)) {
                // The stored time is parsed as a long before relative formatting, so a non-numeric
                // string throws NumberFormatException during binding.
                String relativeTime = CommonUtils.formatRelativeTime(Long.parseLong(receiveTime));
                viewHolder.addTime.setText(relativeTime);
            } else {
                MagicLog.debug(TAG, "receiveTime is null");
            }

            String title;
            // The reply text is filled only in reply mode, because the content view is GONE in
            // praise mode.
            if (showReplyContent) {
                replyCommentInfo = itemData.getReplyCommentInfo();
                if (replyCommentInfo != null) {
                    if (!TextUtils.isEmpty(replyCommentInfo.getContent())) {
                        viewHolder.content.setText(replyCommentInfo.getContent().trim());
                    } else {
                        MagicLog.debug(TAG, "receiveContent is null");
                    }
                } else {
                    MagicLog.debug(TAG, "replyCommentInfo is null");
                }
            }

            // The title prefix depends on isTypeOne. An activity prefix is followed by the plugin
            // name, and a video prefix by the video title. When the name or title is missing, only
            // the prefix is shown.
            if (itemData.isTypeOne()) {
                title = "来自活动：";
                PluginInfo h5Info = itemData.getWebH5Info();
                if (h5Info != null && !TextUtils.isEmpty(h5Info.getName())) {
                    title += h5Info.getName();
                }
            } else {
                title = "来自视频：";
                PlainVideoDetail videoInfo = itemData.getVideoInfo();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getTitle())) {
                    title += videoInfo.getTitle();
                }
            }

            viewHolder.title.setText(title);

            boolean isRead = itemData.isRead();
            // Read items get the selector background and unread items get the unread colour. This
            // is set on every bind, so recycled rows never carry over the wrong state.
            holder.itemView.setBackgroundResource(isRead ? R.drawable.me_item_bg_selector : R.color.comment_unread);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ReceivePraiseAndCommentListener listener) {
        this.listener = listener;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Called from a content tap with the reply comment's content type, its post and comment ids,
     * and the sender's nickname and uid.
     */
    public interface ReplyListener {
        void onReply(String type, int position, @NonNull String postId, @NonNull String commentId, String replyNickName, @NonNull String replyUid);
    }

    public interface ReceivePraiseAndCommentListener {
        void onItemClick(int position, MeReceivePraiseAndCommentInfo data);

        void onAvatarClick(int position, String uid);
    }

    /**
     * Avatar and content taps go to this holder's onClick. Taps on the whole row are handled by a
     * separate anonymous listener that is set in the constructor.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView name;
        TextView addTime;
        TextView content;
        TextView postContent;
        TextView title;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.itemreceive_avatar);
            name = (TextView) itemView.findViewById(R.id.itemreceive_name);
            addTime = (TextView) itemView.findViewById(R.id.itemreceive_addtime);
            content = (TextView) itemView.findViewById(R.id.itemreceive_content);
            postContent = (TextView) itemView.findViewById(R.id.itemreceive_postcontent);
            title = (TextView) itemView.findViewById(R.id.itemreceive_title);

            // Visibility can be fixed once per holder because showReplyContent never changes after
            // the adapter is built.
            if (showReplyContent) {
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
            avatar.setOnClickListener(this);
            content.setOnClickListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap with no listener set throws, so setListener must be called before
                    // rows can be tapped.
                    if (listener == null) {
                        throw new IllegalArgumentException("mReceivePraiseAndCommentListener is null");
                    }

                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION appears while the item is being removed or a layout is pending,
                    // and such taps are ignored.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        MeReceivePraiseAndCommentInfo data = items.get(adapterPosition);
                        if (data != null) {
                            listener.onItemClick(adapterPosition, data);

                            boolean isRead = data.isRead();
                            // Only the view's background changes here, not the data's read flag,
                            // so a later rebind would show the unread colour again unless the
                            // listener updates the item.
                            if (!isRead) {
                                itemView.setBackgroundResource(R.drawable.me_item_bg_selector);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                throw new IllegalArgumentException("mReceivePraiseAndCommentListener is null");
            }

            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                MeReceivePraiseAndCommentInfo info = items.get(adapterPosition);
                if (info != null) {
                    // Avatar and content taps on an unread row turn its background plain white,
                    // whichever child was tapped.
                    if (!info.isRead()) {
                        itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                    }

                    switch (v.getId()) {
                        case R.id.itemreceive_avatar:
                            UserProfile user = info.getFromUser();
                            // Avatar taps are passed on only when the sender has a non-empty uid.
                            if (user != null && !TextUtils.isEmpty(user.getUid())) {
                                listener.onAvatarClick(adapterPosition, user.getUid());
                            }
                            break;
                        case R.id.itemreceive_content:
                            user = info.getFromUser();
                            // A reply fires only when the sender has a nickname and uid and the
                            // reply comment has a post id, comment id and content type, all
                            // non-empty.
                            if (user != null && !TextUtils.isEmpty(user.getNickname()) && !TextUtils.isEmpty(user.getUid())) {
                                CommentInfo commentInfo = info.getReplyCommentInfo();
                                if (commentInfo != null && !TextUtils.isEmpty(commentInfo.getPostId()) && !TextUtils.isEmpty(commentInfo.getCommentId())
                                        && !TextUtils.isEmpty(commentInfo.getContentType())) {
                                    replyListener.onReply(commentInfo.getContentType(), adapterPosition,
                                            commentInfo.getPostId(), commentInfo.getCommentId(), user.getNickname(), user.getUid());
                                }
                            }

                            break;
                    }
                }
            }
        }
    }

}
