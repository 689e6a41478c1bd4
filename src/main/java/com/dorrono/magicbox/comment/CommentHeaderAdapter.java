/*
 * Fills the header row of a comment list with one video's details and routes taps on that header
 * to a listener. bindHeaderViewHolder only acts on a HeaderViewHolder paired with a VideoDetail.
 * It first writes the text and visibility of every part through bindVideoInfo, then attaches one
 * shared click listener through bindClickListeners. Two fields persist across binds: the liked
 * flag, which drives the collection view's selected state, and the expanded flag, which switches
 * the description between three lines and full length. Any change to expanded rebinds adapter
 * position 0.
 */
package com.dorrono.magicbox.comment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.libs.magicbaselib.utils.storage.CountFormatter;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.adapter.MagicTvAdapter;
import com.dorrono.magicbox.utils.DisplayFormatUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CommentHeaderAdapter extends BaseCommentAdapter implements BaseCommentAdapter.OnCommentHeaderListener {

    /**
     * Counts tags, not characters; the loop in bindVideoInfo stops after this many.
     */
    private static final int MAX_TAGS = 2;
    /**
     * Starts collapsed; changed only through setExpanded, which rebinds the header.
     */
    private boolean expanded = false;

    private HeaderActionListener actionListener;
    /**
     * Local copy of the like state; flipped by a tap on the collection layout and read by
     * setCollectionSelected at the end of every bind.
     */
    private boolean liked;


    /**
     * Stores the new value and reports whether it differed, so false, false returns false. No view
     * is touched here; the collection view only shows the new state after the next bind of the
     * header.
     */
    public boolean updateLiked(boolean liked) {
        boolean changed = this.liked != liked;
        this.liked = liked;
        return changed;
    }

    public interface HeaderActionListener {
        void onShareClick();

        void onLikeChanged(boolean like);

        void onChannelClick(String seriesId);

        void onChannelLabelClick(String headerUrl);
    }

    public void setHeaderActionListener(HeaderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public CommentHeaderAdapter(Fragment host) {
        super(host);
        setHeaderListener(this);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.layout_comment_header, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, Object item) {
        if (holder instanceof HeaderViewHolder && item instanceof VideoDetail) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            VideoDetail video = (VideoDetail) item;
            bindVideoInfo(viewHolder, video);
            bindClickListeners(viewHolder, video);
        }
    }

    private void bindClickListeners(final HeaderViewHolder holder, final VideoDetail video) {
        // A single listener serves all four clickable views and picks its branch by view id. When
        // actionListener is null, every tap is dropped, including the login prompt.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    switch (v.getId()) {
                        case R.id.channelLable:
                            // Passes the static headerUrl kept by MagicTvAdapter, not a value from
                            // this video.
                            actionListener.onChannelLabelClick(MagicTvAdapter.headerUrl);
                            break;
                        case R.id.videoinfo_collection_layout:
                            // A logged-out tap leaves liked untouched and only asks loginListener,
                            // when set, to log in with the tag "LoginFromLike".
                            if (!UserUtil.getInstance().isLoggedIn()) {
                                if (loginListener != null) {
                                    loginListener.login("LoginFromLike");
                                }
                            } else {
                                // The flag is flipped before the listener hears of it, and the
                                // view is marked at once, so the screen does not wait for a
                                // rebind.
                                liked = !liked;
                                actionListener.onLikeChanged(liked);
                                setCollectionSelected(holder, liked);
                            }
                            break;
                        case R.id.videoinfo_share_layout:
                            actionListener.onShareClick();
                            break;
                        case R.id.videoinfo_channel_layout:
                            String seriesId = video.getSeriesId();
                            // A series id of "0" or an empty one makes the tap do nothing.
                            if (!TextUtils.isEmpty(seriesId) && !seriesId.equals("0")) {
                                actionListener.onChannelClick(seriesId);
                            }
                            break;
                    }
                }
            }
        };

        holder.collectionLayout.setOnClickListener(listener);
        holder.shareLayout.setOnClickListener(listener);
        holder.channelLayout.setOnClickListener(listener);
        holder.channelLabel.setOnClickListener(listener);
    }

    /**
     * Fields of the holder are only written when their source value is usable; an empty title,
     * description, like count or share count leaves the view's existing text in place.
     */
    private void bindVideoInfo(final HeaderViewHolder holder, VideoDetail video) {
        if (video == null) {
            throw new IllegalArgumentException("video info is null !!!");
        }
        String title = video.getTitle();
        String length = video.getDuration();
        String description = video.getIntro();
        String collection = video.getLikeCount();
        String share = video.getShareCount();
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setText(title);
        }
        if (video.isMagicTv()) {
            holder.channelLabel.setVisibility(View.VISIBLE);
        } else {
            holder.channelLabel.setVisibility(View.GONE);
        }

        String seriesId = video.getSeriesId();
        if (!seriesId.equals("0")) {
        }
        // Only an all-digit string is shown, read as seconds; a value such as "12.5" or an empty
        // one hides the length view.
        if (!TextUtils.isEmpty(length) && TextUtils.isDigitsOnly(length)) {
            holder.lengthView.setText(DisplayFormatUtils.formatDuration(length, TimeUnit.SECONDS));
            holder.lengthView.setVisibility(View.VISIBLE);
        } else {
            holder.lengthView.setVisibility(View.GONE);
        }
        if (video.getTags().size() > 0) {
            ArrayList<CategoryItem> tags = video.getTags();
            MagicLog.debug("CommentAdapter", "size: " + tags);
            String tagstr = "";
            // With MAX_TAGS 2 and tags a, b, c: i=0 appends "#a# ", 0 >= 1 is false; i=1 appends
            // "#b# ", 1 >= 1 breaks, giving "#a# #b# ".
            for (int i = 0; i < tags.size(); i++) {
                CategoryItem cate = tags.get(i);
                tagstr += ("#" + cate.getName().trim() + "# ");
                MagicLog.debug("CommentAdapter", "cate: " + cate.getName());
                // At most MAX_TAGS tags, each as "#name# ".
                if (i >= MAX_TAGS - 1) {
                    break;
                }
            }
            holder.labelView.setText(tagstr);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(description)) {
            // The text is compared with what the view already showed, so the click behaviour is
            // only reworked when the description actually changes.
            String previousDetail = holder.descriptionView.getText().toString();
            holder.descriptionView.setText(description);
            if (!description.equals(previousDetail)) {

                if (isExpanded()) {
                    holder.descriptionView.setOnClickListener(null);
                } else {
                    // Line counts and ellipsis are only known after layout, so the check waits for
                    // the next global layout pass. The 3-line limit set below is already in place
                    // when that pass runs.
                    holder.descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            final TextView textView = holder.descriptionView;
                            // Removed first so the check runs once per registration and not on
                            // every later layout.
                            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            Layout layout = textView.getLayout();

                            // the description is only clickable when some line is ellipsized
                            boolean hasEllipsis = false;
                            if (layout != null) {
                                int lines = layout.getLineCount();
                                // Scanned from the last line up because ellipsis at END appears on
                                // the final visible line, so the loop usually stops at its first
                                // step.
                                for (int line = lines - 1; line >= 0; line--) {
                                    if (layout.getEllipsisCount(line) > 0) {
                                        hasEllipsis = true;
                                        break;
                                    }
                                }
                            }
                            if (hasEllipsis) {
                                holder.descriptionView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Goes through setExpanded, which rebinds position 0; that
                                        // bind takes the expanded branch below and removes this
                                        // listener.
                                        CommentHeaderAdapter.this.setExpanded(true);
                                    }
                                });
                            } else {
                                holder.descriptionView.setOnClickListener(null);
                            }
                        }
                    });
                }
            }
            // Applied on every bind, even when the text is unchanged, so the line limit always
            // follows the expanded flag.
            if (!expanded) {
                holder.descriptionView.setMaxLines(3);
                holder.descriptionView.setEllipsize(TextUtils.TruncateAt.END);

            } else {
                holder.descriptionView.setOnClickListener(null);
                holder.descriptionView.setEllipsize(null);
                holder.descriptionView.setMaxLines(Integer.MAX_VALUE);
            }
        }
        if (!TextUtils.isEmpty(collection)) {
            holder.collectionView.setText(CountFormatter.formatCount(collection));
        }
        if (!TextUtils.isEmpty(share)) {
            holder.shareView.setText(CountFormatter.formatCount(share));
        }
        // The channel row is hidden only when there is no series ("0") and the video is not
        // MagicTv; otherwise its icon depends on whether a series tag is present.
        if (seriesId.equals("0") && !video.isMagicTv()) {
            holder.channelLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(video.getSeriesTag())) {
                holder.channelImage.setImageResource(R.mipmap.magictv_icon);
            } else {
                holder.channelImage.setImageResource(R.mipmap.videodetail_chanel);
            }
            // The text is built from the poster URL value, wrapped in bold tags and parsed as
            // HTML; without it the row is hidden even if it would otherwise show.
            String seriesName = video.getPosterUrl();
            if (!TextUtils.isEmpty(seriesName)) {
                String fromChannelTxt = "来自频道：" + "<b>" + seriesName + "</b>";
                holder.fromChannelView.setText(Html.fromHtml(fromChannelTxt));
                holder.channelLayout.setVisibility(View.VISIBLE);
            } else {
                holder.channelLayout.setVisibility(View.GONE);
            }
        }
        // Runs last so every bind brings the collection view's selected state back in line with
        // the liked field.
        setCollectionSelected(holder, liked);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void setCollectionSelected(HeaderViewHolder holder, boolean isSelected) {
        holder.collectionView.setSelected(isSelected);
    }

    /**
     * Only a real change of value is stored and followed by notifyItemChanged(0), so calling it
     * with the current value costs no rebind. Position 0 is taken to be the header row.
     */
    public void setExpanded(boolean expanded) {
        if (!this.expanded) {
            if (expanded) {
                this.expanded = true;
                notifyItemChanged(0);
            }
        } else {
            if (!expanded) {
                this.expanded = false;
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Looks up each child view once at creation, so binds only set text, visibility and listeners.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView descriptionView;
        private TextView collectionView;
        private TextView shareView;
        private TextView lengthView;
        private TextView labelView;
        private ImageView channelImage;
        private View collectionLayout;
        private View shareLayout;
        private TextView fromChannelView;
        private View channelLayout;
        private LinearLayout channelLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.videoinfo_title);
            channelLabel = (LinearLayout) itemView.findViewById(R.id.channelLable);
            // The channel icon is looked up inside the channel label's id, not inside the channel
            // layout.
            channelImage = (ImageView) itemView.findViewById(R.id.channelLableImage);
            lengthView = (TextView) itemView.findViewById(R.id.videoinfo_lengthandsize);
            labelView = (TextView) itemView.findViewById(R.id.videoinfo_lable);
            descriptionView = (TextView) itemView.findViewById(R.id.videoinfo_description);
            collectionView = (TextView) itemView.findViewById(R.id.videoinfo_collection);
            shareView = (TextView) itemView.findViewById(R.id.videoinfo_share);
            fromChannelView = (TextView) itemView.findViewById(R.id.videoinfo_fromchannel_tv);
            channelLayout = itemView.findViewById(R.id.videoinfo_channel_layout);
            collectionLayout = itemView.findViewById(R.id.videoinfo_collection_layout);
            shareLayout = itemView.findViewById(R.id.videoinfo_share_layout);
        }
    }
}
