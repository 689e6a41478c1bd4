/*
 * Binds fixed-height rows of a personal-page video list. Each row shows the duration, title, first
 * tag and a cover loaded through a transforming Glide loader, while the play, like, comment and
 * share counters stay hidden. onBindViewHolder fills these shared fields and then calls the
 * abstract bindItemView for subclass-specific binding. A row tap stores the cover view, and its
 * drawable once loaded, in FragmentAnimations before the listener is notified. Recycled rows have
 * their Glide load cleared.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.utils.GlideImageLoader;
import com.dorrono.magicbox.utils.ImageUrlBuilder;

import java.util.ArrayList;

/**
 * 个人页视频列表
 */
public abstract class PersonalVideoInfoAdapter<T extends VideoDetail> extends BaseFragmentAdapter<T> {

    /**
     * Sizes come from dimension resources; these initializers run after the base constructor has
     * set context.
     */
    protected int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.personal_itemview_height);
    protected int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.personal_itemview_image_height);
    protected int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.personal_itemview_image_width);
    protected PersonalItemListener itemListener;
    /**
     * The cover size plus 32dp across and 18dp down, converted to pixels for this device.
     */
    protected int paddedWidth = imageWidth + DensityUtil.dip2px(context, 32);
    protected int paddedHeight = imageHeight + DensityUtil.dip2px(context, 18);

    public PersonalVideoInfoAdapter(Fragment fragment) {
        super(fragment);
        // Half the density is the divisor, e.g. density 3.0 gives 1.5, so a padded width of 300
        // becomes 200 after truncation to int. Density 2.0 leaves the values unchanged.
        float density = context.getResources().getDisplayMetrics().density / 2;
        //修正图片大小
        paddedWidth /= density;
        paddedHeight /= density;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_personal_videoinfo, parent, false);
        // Rows match the parent width and use the fixed height from resources.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return new PersonalViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only PersonalViewHolder instances are bound. Unlike DiscoveryVideoAdapter, there is no
        // fallback for other holder types.
        if (PersonalViewHolder.class.isInstance(holder)) {
            PersonalViewHolder viewHolder = (PersonalViewHolder) holder;
            T videoDetail = items.get(position);

            // A null item skips all binding, including bindItemView.
            if (videoDetail != null) {

                //播放次数，屏蔽
                if (!TextUtils.isEmpty(videoDetail.getViewCount())) {
                    // The play, like, comment and share counts are formatted into their views, but
                    // every branch sets them GONE, in line with hideActionViews.
                    viewHolder.playTimeView.setVisibility(View.GONE);
                    viewHolder.playTimeView.setText(formatText(videoDetail.getViewCount()));
                } else {
                    viewHolder.playTimeView.setVisibility(View.GONE);
                }

                //点赞次数，屏蔽
                if (!TextUtils.isEmpty(videoDetail.getLikeCount())) {
                    viewHolder.likeView.setVisibility(View.GONE);
                    viewHolder.likeView.setText(formatText(videoDetail.getLikeCount()));
                } else {
                    viewHolder.likeView.setVisibility(View.GONE);
                }

                //评论次数
                if (!TextUtils.isEmpty(videoDetail.getCommentCount())) {
                    viewHolder.commentView.setVisibility(View.GONE);//屏蔽评论次数
                    viewHolder.commentView.setText(formatText(videoDetail.getCommentCount()));
                } else {
                    viewHolder.commentView.setVisibility(View.GONE);// 屏蔽评论次数
                }

                //分享次数，屏蔽
                if (!TextUtils.isEmpty(videoDetail.getShareCount())) {
                    viewHolder.shareView.setVisibility(View.GONE);
                    viewHolder.shareView.setText(formatText(videoDetail.getShareCount()));
                } else {
                    viewHolder.shareView.setVisibility(View.GONE);
                }

                //视频播放时长,为数字时显示
                String duration = videoDetail.getDuration();
                // Only digit-only durations are shown, read as seconds. E.g. "95" is displayed,
                // while "" or "01:35" hides the view.
                if (!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)) {
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                    viewHolder.durationView.setText(formatDuration(duration));
                } else {
                    viewHolder.durationView.setVisibility(View.GONE);
                }

                //封面标题
                if (!TextUtils.isEmpty(videoDetail.getTitle())) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(videoDetail.getTitle());
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }


                //加载封面图
                if (!TextUtils.isEmpty(videoDetail.getCoverUrl())) {
                    // The URL is resized for the screen through sizedUrlForScreen; an empty URL
                    // starts no load for this row.
                    String coverUrl = ImageUrlBuilder.sizedUrlForScreen(videoDetail.getCoverUrl(), context);

                    GlideImageLoader.loadImageTransformed(fragment, coverUrl, viewHolder.coverView);
                }

                //设置标签
                ArrayList<CategoryItem> tags = videoDetail.getTags();
                // Only the first tag is shown, trimmed and wrapped in # marks, e.g. name " funny "
                // gives "#funny#". A null or empty tag list hides the label.
                if (tags != null && tags.size() > 0) {
                    String labelText = "#" + tags.get(0).getName().trim() + "#";
                    viewHolder.labelView.setText(labelText);
                    viewHolder.labelView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.labelView.setVisibility(View.GONE);
                }

                // The subclass hook runs after the shared fields are set, so it can override them.
                bindItemView(viewHolder,position);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (PersonalViewHolder.class.isInstance(holder)) {
            PersonalViewHolder viewHolder = (PersonalViewHolder) holder;
            // Clearing the Glide request on recycle keeps a pending cover load from landing in a
            // row reused for another item.
            com.bumptech.glide.Glide.clear(viewHolder.coverView);
        }
    }

    public void setItemListener(PersonalItemListener listener) {
        itemListener = listener;
    }


    /**
     * Abstract, so every subclass must supply its own per-row binding.
     */
    protected abstract void bindItemView(PersonalViewHolder viewHolder,int position);

    public interface PersonalItemListener {
        void onItemClick(int position, VideoDetail item);

        void onItemLongClick(int position, VideoDetail item);
    }

    protected final class PersonalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        TextView labelView;
        TextView playTimeView;//播放次数
        TextView likeView; //爱心数量
        TextView commentView;//评论次数
        TextView shareView;//分享次数
        TextView durationView; // 时长
        TextView titleView;
        TextView playStateView;
        ImageView coverView;
        CheckBox checkBox;
        LinearLayout bottomInfoLayout;//视频基本信息容器

        public PersonalViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.personalItemLabel);
            playTimeView = (TextView) itemView.findViewById(R.id.personalItemPlayTimeTv);
            likeView = (TextView) itemView.findViewById(R.id.personalItemLikeTv);
            commentView = (TextView) itemView.findViewById(R.id.personalItemCommentTv);
            shareView = (TextView) itemView.findViewById(R.id.personalItemShareTv);
            durationView = (TextView) itemView.findViewById(R.id.personalItemVideoDurationTv);
            titleView = (TextView) itemView.findViewById(R.id.personalItemviewTitle);
            playStateView = (TextView) itemView.findViewById(R.id.personalItemPlayStateTv);
            coverView = (ImageView) itemView.findViewById(R.id.personalItemviewImage);
            checkBox = (CheckBox) itemView.findViewById(R.id.personalItemViewCheckbox);
            bottomInfoLayout = (LinearLayout) itemView.findViewById(R.id.personalItemBottomVideoInfoLayout) ;

            // Unlike the discovery holder, here the whole row takes clicks and long presses, not
            // only the cover.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // The action counters are hidden once at creation, and binding keeps them GONE.
            hideActionViews();

        }

        /**
         * 屏蔽掉分享，评论，赞
         */
        private void hideActionViews() {
            shareView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            likeView.setVisibility(View.GONE);
        }


        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition is -1 for a holder without a position, and the list may have
                // shrunk, so both bounds are checked.
                if (position < items.size() && position >= 0) {
                    T videoDetail = items.get(position);
                    //记录转场用的封面视图,封面已加载完成时同时记录封面图
                    FragmentAnimations.putNamedReference("sourceImage" , coverView);
                    Object tag = coverView.getTag();
                    if (tag instanceof com.bumptech.glide.request.Request && ((com.bumptech.glide.request.Request)tag).isComplete()) {
                        FragmentAnimations.putNamedReference(videoDetail.getCoverUrl(), coverView.getDrawable());
                    }
                    itemListener.onItemClick(position, videoDetail);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemListener != null) {
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    itemListener.onItemLongClick(position, items.get(position));
                }
            }
            // False leaves the long press unconsumed, so the click is also delivered on release.
            return false;
        }
    }
}
