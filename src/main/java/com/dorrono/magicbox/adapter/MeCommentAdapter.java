/*
 * Binds each ContentItem of a caller-owned list to a user_comment_item row and reports taps back
 * through OnMeCommentItemClickListener. The list is set by setComments and read both when binding
 * and when clicking, so its owner must call a notify method after changing it; a null list shows
 * no rows. Each row's holder listens on the whole row and on the approve area. It routes a click
 * by the view that fired it and passes the adapter position, which the listener maps back into the
 * same list.
 */
package com.dorrono.magicbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.favorite.item.ContentItem;
import com.dorrono.libs.magicbaselib.utils.user.UserCommentLoader;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;

import java.util.ArrayList;

/**
 * A user's comments: what each is about (a video, or a web page for content type "1"), the
 * comment, its time and its approvals. A tap opens what it is about; the approve button approves
 * a comment not approved yet.
 */
public class MeCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setComments is called; getItemCount treats null as empty, so no bind or click
     * reaches the list before then.
     */
    private ArrayList<ContentItem> comments;
    /**
     * May stay null; clicks are then dropped in onClick.
     */
    private OnMeCommentItemClickListener listener;

    public interface OnMeCommentItemClickListener {
        void onItemClick(int position);

        /**
         * @param isLogin whether a user is logged in (only a logged-in user may approve)
         */
        void onPraiseClick(int position, ContentItem comment, boolean isLogin);
    }

    public MeCommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied; its owner notifies changes.
     */
    public void setComments(ArrayList<ContentItem> comments) {
        this.comments = comments;
    }

    public void setOnItemClickListener(OnMeCommentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.user_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        // The position comes from RecyclerView and lies below getItemCount, so comments is
        // non-null here.
        ContentItem item = comments.get(position);

        // Title and cover stay null when the chosen source object is missing. The title then shows
        // as empty text and the cover as the default image.
        String title = null;
        String cover = null;
        // Video items take their title and picture from the provider, other items from the holder
        // detail.
        if (item.isVideo()) {
            PluginInfo provider = item.getProvider();
            if (provider != null) {
                title = provider.getName();
                cover = provider.getImage();
            }
        } else {
            PlainVideoDetail video = item.getHolder();
            if (video != null) {
                title = video.getTitle();
                cover = video.getCoverUrl();
            }
        }
        viewHolder.titleView.setText(title == null ? "" : title);
        // Glide shows the placeholder while loading. Without a cover, the default image is set
        // directly, so a recycled row does not keep another item's picture.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(context).load(cover).centerCrop().placeholder(R.mipmap.videoinfo_defalut_coverimg).into(viewHolder.coverView);
        } else {
            viewHolder.coverView.setImageResource(R.mipmap.videoinfo_defalut_coverimg);
        }

        viewHolder.contentView.setText(item.getContent());
        String addtime = item.getAddtime();
        // An empty or non-numeric addtime gives an empty time. For example "1500" is parsed to
        // 1500 and formatted by UserCommentLoader, while "15a" shows nothing.
        viewHolder.timeView.setText(TextUtils.isEmpty(addtime) || !TextUtils.isDigitsOnly(addtime)
                ? "" : UserCommentLoader.formatTime(Long.parseLong(addtime)));
        // The icon shows whether this comment is already approved; the count is shown as a decimal
        // number.
        viewHolder.praiseImage.setImageResource(item.isApprove() ? R.drawable.approved1 : R.drawable.approve1);
        viewHolder.praiseCount.setText(String.valueOf(item.getCountApprove()));
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView coverView;
        final TextView titleView;
        final TextView contentView;
        final TextView timeView;
        final View praiseLayout;
        final ImageView praiseImage;
        final TextView praiseCount;

        CommentViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.videoCoverImageView);
            titleView = (TextView) itemView.findViewById(R.id.videoTitleTextView);
            contentView = (TextView) itemView.findViewById(R.id.description_view);
            timeView = (TextView) itemView.findViewById(R.id.commentTimeTextView);
            praiseLayout = itemView.findViewById(R.id.praiselayout);
            praiseImage = (ImageView) itemView.findViewById(R.id.praise_img);
            praiseCount = (TextView) itemView.findViewById(R.id.praise_count);
            itemView.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives -1 while the row is being removed or is not laid out yet.
            // The range check also covers a list that shrank without a notify.
            int position = getAdapterPosition();
            if (listener == null || position < 0 || position >= getItemCount()) {
                return;
            }
            // The approve area has its own listener, so its taps arrive here with v ==
            // praiseLayout rather than as row taps.
            if (v == praiseLayout) {
                ContentItem item = comments.get(position);
                // A comment is approved once.
                if (!item.isApprove()) {
                    // The login state is read at tap time and passed on; the listener decides what
                    // a logged-out tap does.
                    listener.onPraiseClick(position, item, UserUtil.getInstance().isLoggedIn());
                }
            } else {
                listener.onItemClick(position);
            }
        }
    }
}
