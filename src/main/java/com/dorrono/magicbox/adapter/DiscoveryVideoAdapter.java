/*
 * Binds full-width video cards for discovery-style feeds, each as tall as 9/16 of the screen
 * width. A card shows badges chosen from the item's label, an optional series channel tag,
 * counters, duration, title and a resized cover. The final onBindViewHolder does the shared
 * binding for discovery holders and then calls the bindItemView hook; any other holder type goes
 * to bindOtherViewHolder. A cover tap stores the cover view, and its drawable once loaded, in
 * FragmentAnimations before notifying the listener. A channel-tag tap opens a channel page through
 * WebSchemeRouter, and recycled holders have their Glide load cleared.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryPost;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.ImageUrlBuilder;
import com.dorrono.magicbox.utils.WebSchemeRouter;

public abstract class DiscoveryVideoAdapter<T extends VideoDetail> extends BaseFragmentAdapter<T>{
    private static final String TAG="AbstractVideoInfoAdapter";
    /**
     * Field initializers run after the BaseFragmentAdapter constructor, so context is already set
     * when the screen width is read.
     */
    protected int screenWidth =DensityUtil.getScreenWidth(context);//屏幕宽度
    /**
     * Integer math truncates: a 1080-pixel screen gives 1080*9/16 = 607.
     */
    protected int itemHeight = screenWidth*9/16;//单个item高度,宽高比为16:9
    protected int imageWidth =screenWidth;//图片的宽度,默认为全屏
    protected int imageHeight=itemHeight;//图片的高度
    protected DiscoveryItemListener itemListener;
    protected FragmentHelper pageContext;


    public DiscoveryVideoAdapter(Fragment fragment, FragmentHelper pageContext) {
        super(fragment);

        // Half the display density is the divisor for the requested image size only; the card
        // layout keeps its pixel size. E.g. density 3.0 gives 1.5, so a 1080x607 card requests
        // 720x404, because compound division truncates to int. Density 2.0 leaves the size
        // unchanged, and a density below 2 enlarges it.
        float density = context.getResources().getDisplayMetrics().density/2;
        //修正图片大小
        imageWidth /= density ;
        imageHeight /= density ;

        // May be null; channel-tag taps do nothing then.
        this.pageContext = pageContext ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_discovery_normal,parent,false);
        // Width matches the parent, and the height is the fixed 16:9 value derived from the screen
        // width.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return new DiscoveryViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder here always creates a DiscoveryViewHolder, so other holder types
        // reach bindOtherViewHolder only when a subclass creates them.
        if(DiscoveryViewHolder.class.isInstance(holder)){
            DiscoveryViewHolder viewHolder =(DiscoveryViewHolder)holder;
            T videoDetail  =items.get(position);

            // A null item skips all binding, including bindItemView, so the recycled holder keeps
            // its previous content.
            if(videoDetail!=null){
                String label = videoDetail.getLabel();
                // Label "1" shows the hot badge and hides the danmu tag. Any other label hides the
                // hot badge and shows the danmu tag only when showBarrage is "1". Label "2"
                // separately shows the promotion badge.
                if ("1".equals(label)){
                    viewHolder.hotTabView.setVisibility(View.VISIBLE);
                    viewHolder.danmuTagView.setVisibility(View.GONE);
                }else{
                    viewHolder.hotTabView.setVisibility(View.GONE);
                    String showBarrage = videoDetail.getShowBarrage();
                    if ("1".equals(showBarrage)){
                        viewHolder.danmuTagView.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.danmuTagView.setVisibility(View.GONE);
                    }
                }
                if ("2".equals(label)){
                    viewHolder.promotionTabView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.promotionTabView.setVisibility(View.GONE);
                }

                // The channel tag shows only for isMagicTv items and is set GONE otherwise, so
                // recycled cards don't keep it. Its click uses the holder itself as listener,
                // which leads to the channel branch of onClick.
                if (videoDetail.isMagicTv()){
                    viewHolder.channelView.setVisibility(View.VISIBLE);
                    // The series tag text is set when it is non-empty and cleared otherwise, so no
                    // earlier text remains.
                    if (!TextUtils.isEmpty(videoDetail.getSeriesTag())){
                        viewHolder.channelView.setText(videoDetail.getSeriesTag());
                    }else{
                        viewHolder.channelView.setText("");
                    }
                    viewHolder.channelView.setOnClickListener(viewHolder);

                    MagicLog.debug("devuser","seriesTag: " + videoDetail.getSeriesTag());
                }else{
                    viewHolder.channelView.setVisibility(View.GONE);
                }

                //播放次数
                if(!TextUtils.isEmpty(videoDetail.getViewCount())){
                    // The play count text is filled in, but the view is GONE in both branches; the
                    // like count below is handled the same way.
                    viewHolder.playTimeView.setVisibility(View.GONE);
                    viewHolder.playTimeView.setText(formatText(videoDetail.getViewCount()));
                }else{
                    viewHolder.playTimeView.setVisibility(View.GONE);
                }

                //点赞次数
                if(!TextUtils.isEmpty(videoDetail.getLikeCount())){
                    viewHolder.likeView.setText(formatText(videoDetail.getLikeCount()));
                    viewHolder.likeView.setVisibility(View.GONE);
                }else{
                    viewHolder.likeView.setVisibility(View.GONE);
                }

                //评论次数
                if(!TextUtils.isEmpty(videoDetail.getCommentCount())){
                    viewHolder.commentView.setText(formatText(videoDetail.getCommentCount()));
                    viewHolder.commentView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.commentView.setVisibility(View.GONE);
                }

                //分享次数
                if(!TextUtils.isEmpty(videoDetail.getShareCount())){
                    viewHolder.shareView.setText(formatText(videoDetail.getShareCount()));
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.shareView.setVisibility(View.GONE);
                }

                //视频播放时长,为数字时显示
                if(!TextUtils.isEmpty(videoDetail.getDuration())&&TextUtils.isDigitsOnly(videoDetail.getDuration())){

                    // Only all-digit durations are shown, read as seconds. E.g. "95" is formatted,
                    // while "1:35" or an empty value hides the view.
                    viewHolder.durationView.setText(formatDuration(videoDetail.getDuration()));
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.durationView.setVisibility(View.GONE);
                }

                //视频标题
                if(!TextUtils.isEmpty(videoDetail.getTitle())){
                    viewHolder.titleView.setText(videoDetail.getTitle());
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.titleView.setVisibility(View.GONE);
                }

                //加载封面图
                //发现页内容类型为1时封面图取post的cover字段
                String coverUrl ;
                // A post whose content type is "1" takes its cover from the post's own cover
                // field; every other item uses getCoverUrl.
                if (videoDetail instanceof DiscoveryPost) {
                    if ("1".equals(((DiscoveryPost) videoDetail).getContentType())) {
                        coverUrl = ((DiscoveryPost) videoDetail).getCover();
                    } else {
                        coverUrl = videoDetail.getCoverUrl();
                    }
                } else {
                    coverUrl = videoDetail.getCoverUrl();
                }
                // A non-empty URL is rewritten to ask for the density-corrected size. A null or
                // empty one becomes "", so loadImage never receives null.
                if (!TextUtils.isEmpty(coverUrl)) {
                    coverUrl = ImageUrlBuilder.sizedUrl(coverUrl, imageWidth, imageHeight);
                } else {
                    coverUrl = "";
                }
                loadImage(coverUrl,viewHolder.coverView);
                // The subclass hook runs last, so it can override any visibility set above.
                bindItemView(viewHolder,position);
            }

        }else{
            bindOtherViewHolder(holder,position);
        }
    }

    public void bindItemView(DiscoveryViewHolder viewHolder ,int position){}
    public abstract void bindOtherViewHolder(RecyclerView.ViewHolder holder, int position) ;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(DiscoveryViewHolder.class.isInstance(holder)){
            DiscoveryViewHolder viewHolder = (DiscoveryViewHolder)holder;
            // Clearing the Glide request on recycle stops a pending load from landing in a holder
            // that gets rebound to another item.
            com.bumptech.glide.Glide.clear(viewHolder.coverView);
        }
    }


    public void setItemListener(DiscoveryItemListener listener){
        itemListener =listener;
    }

    public interface DiscoveryItemListener{
        public void onItemClick(int position,VideoDetail item);
        public void onItemLongClick(int position,VideoDetail item);
    }

    protected final class DiscoveryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        TextView playTimeView;//播放次数
        TextView likeView; //爱心数量
        TextView commentView;//评论次数
        TextView shareView;//分享次数
        TextView durationView; // 时长
        TextView titleView;//视频标题
        ImageView coverView;
        TextView channelView ;

        View topLayout ; //排行
        TextView topTextView ;

        View hotTabView ;
        View promotionTabView ;

        View danmuTagView;

        public DiscoveryViewHolder(View itemView) {
            super(itemView);
            playTimeView = (TextView) itemView.findViewById(R.id.discoveryItemPlayTimeTv);
            likeView = (TextView) itemView.findViewById(R.id.discoveryItemLikeTv);
            commentView = (TextView) itemView.findViewById(R.id.discoveryItemCommentTv);
            shareView = (TextView) itemView.findViewById(R.id.discoveryItemShareTv);
            durationView = (TextView) itemView.findViewById(R.id.discoveryItemVideoDurationTv);
            titleView = (TextView) itemView.findViewById(R.id.discoveryItemVideoTitleTv);
            channelView = (TextView) itemView.findViewById(R.id.discoveryItemChannelTextView);
            // The channel tag and the rank layout start hidden; binding or CategoryTopAdapter make
            // them visible.
            channelView.setVisibility(View.GONE);
            coverView = (ImageView) itemView.findViewById(R.id.discoveryItemBackgroundIv);
            topLayout = itemView.findViewById(R.id.discoveryItemTopLayout) ;
            topTextView = (TextView) itemView.findViewById(R.id.discoveryItemTopTv) ;

            topLayout.setVisibility(View.GONE);

            hotTabView = itemView.findViewById(R.id.discoveryHotTab) ;
            promotionTabView = itemView.findViewById(R.id.discoveryPromotionTab) ;

            danmuTagView = itemView.findViewById(R.id.discoveryDanmuTag);

            coverView.setOnClickListener(this);
            coverView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
           // onClick serves both the cover and the channel tag, so the view id picks the branch.
           if(v.getId() == R.id.discoveryItemBackgroundIv){
               if(itemListener!=null){
                   int position =getAdapterPosition();
                   // getAdapterPosition returns -1 for a holder without a position, and the list
                   // may have changed, so both bounds are checked.
                   if(position<items.size()&&position>=0){
                       T videoDetail =items.get(position);
                       if (videoDetail == null) {
                           return;
                       }
                       //记录封面图(已加载完成时)和转场用的封面视图
                       if (!TextUtils.isEmpty(videoDetail.getCoverUrl())) {
                           // The entry under the cover URL is first reset to null. It is then set
                           // to the drawable only if the Glide request held in the view's tag has
                           // completed, so an unfinished load leaves no drawable behind.
                           FragmentAnimations.putNamedReference(videoDetail.getCoverUrl() , null);
                           Object tag = coverView.getTag();
                           if (tag instanceof com.bumptech.glide.request.Request && ((com.bumptech.glide.request.Request)tag).isComplete()) {
                               FragmentAnimations.putNamedReference(videoDetail.getCoverUrl() , coverView.getDrawable());
                           }
                       }
                       // The cover view is stored under "sourceImage" before the listener runs, so
                       // it is already in place when onItemClick is called.
                       FragmentAnimations.putNamedReference("sourceImage" , coverView);
                       itemListener.onItemClick(position,videoDetail);
                   }

               }
           }else if (v.getId() == R.id.discoveryItemChannelTextView){//频道

               if (pageContext != null) {
                   int position = getAdapterPosition();
                   if(position<items.size()&&position>=0){
                       T videoDetail =items.get(position);

                       // Series id "0" opens MagicTvAdapter.headerUrl. Any other id is appended to
                       // the channel URL, e.g. id "12" gives videoDetailChannelUrl + "12".
                       String urls = videoDetail.getSeriesId().equals("0") ? MagicTvAdapter.headerUrl : H5UrlConfig.videoDetailChannelUrl + videoDetail.getSeriesId() ;
                       WebSchemeRouter.openUrl(urls, pageContext, false, "");

                   }
               }
           }
        }

        @Override
        public boolean onLongClick(View v) {
            if(itemListener!=null){
                int position =getAdapterPosition();
                if(position<items.size()&&position>=0){
                    itemListener.onItemLongClick(position,items.get(position));
                }
            }
            // Returning false leaves the long press unconsumed, so the click is also delivered on
            // release.
            return false;
        }
    }
}
