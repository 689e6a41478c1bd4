/*
 * Comment screen for a video detail page, placed inside a parent fragment that implements
 * CommentViewContract.CommentInputView. It uses a CommentHeaderAdapter, whose header row shows the
 * VideoDetail and reacts to like, share and channel taps. setVideoDetail supplies the video once
 * and starts loading comments by its id. The parent drives like state, top padding and bar
 * visibility through the contract methods, and this fragment calls back into the parent for
 * sending state, enabling and login.
 */
package com.dorrono.magicbox.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.WebSchemeRouter;

public class VideoCommentFragment extends BaseCommentFragment implements CommentViewContract.CommentListView, CommentHeaderAdapter.HeaderActionListener {
    /**
     * Set once by setVideoDetail. The like handler, share and status row all read it, so it must
     * arrive before those are used.
     */
    private VideoDetail commentInfo;

    /**
     * Post id read from the parent in getFromSource; it is also the data key and the source used
     * for routing and stats.
     */
    private String sourceName;
    private View webScrollContainer;
    /**
     * Kept so that padding set before the view exists is applied in onViewCreated.
     */
    private int topPadding;

    public static final String LOG_TAG2 = "VideoCommentFragment";

    @Override
    protected BaseCommentAdapter createAdapter(@Nullable Bundle savedInstanceState) {
        return createCommentHeaderAdapter(savedInstanceState);
    }

    protected CommentHeaderAdapter createCommentHeaderAdapter(@Nullable Bundle savedInstanceState){
        return new CommentHeaderAdapter(this);
    }


    @Override
    protected String getFromSource() {
        CommentViewContract.CommentInputView parent = getCommentInputView();
        if(parent != null){
            sourceName = parent.getPostId();
        }
        // A parent post id of "0" means a card video; any other value, or null, counts as another
        // video.
        return "0".equals(this.sourceName) ? "fromCardVideo" : "fromOtherVideo";
    }

    @Override
    protected String getDataKey() {
        // Returns whatever getFromSource last stored, which is null if that has not run yet.
        return sourceName;
    }

    @Override
    protected void initSections() {
        CommentViewContract.CommentInputView parent = getCommentInputView();
        // On the first page load, the parent is told that comments are ready.
        if(parent != null)
            parent.setEnabled2(true);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this,transit,enter,nextAnim);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CommentHeaderAdapter) adapter).setHeaderActionListener(this);
        CommentViewContract.CommentInputView parent = getCommentInputView();
        if (parent != null) {
            int commentType = parent.getCommentType();
            // commentType -1 leaves the header as it is; 0 marks it liked and any other value
            // marks it not liked.
            if (commentType != -1)
                ((CommentHeaderAdapter) adapter).updateLiked(commentType == 0);
        }
        // Padding is applied to the parent of the web scroll layout. The stored value is reapplied
        // because the parent may have set it before this view existed.
        webScrollContainer = (View) view.findViewById(R.id.comment_webscolllayout).getParent();
        setTopPadding(topPadding);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((CommentHeaderAdapter) adapter).setHeaderActionListener(null);
        webScrollContainer = null;
    }

    private CommentViewContract.CommentInputView getCommentInputView(){
        Fragment parent = getParentFragment();
        return parent != null && parent instanceof CommentViewContract.CommentInputView ? (CommentViewContract.CommentInputView) parent : null;
    }



    @Override
    public void onLikeChanged(boolean isLiked) {
        CommentViewContract.CommentInputView parent = getCommentInputView();
        if (parent != null){
            // The parent gets the new like value and a like stat for this post, only when a parent
            // is present.
            parent.setSending(isLiked);
            PostStatsUtil.getInstance().reportLike(postId,sourceName);
        }

        if (isLiked){
            PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_Like");
        } else{
            PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_CancelLike");
        }

        // Reads commentInfo without a null check, so this handler depends on setVideoDetail having
        // run.
        new AnalyticsUtil.EventReporter("喜欢").withKeys("影片id","影片名","影片分类","来源")
                .withValues(commentInfo.getVideoId(),commentInfo.getTitle(),commentInfo.getLocalPath(),"详情页")
                .send();

    }

    @Override
    public void onShareClick() {
        ShareLoginHelper.share(getActivity(),ShareLoginHelper.createShareBody(commentInfo),false,false,"detail",postId,commentInfo.getLocalPath());
        PostStatsUtil.getInstance().reportEvent(getActivity(), "MovieDetail_Share");
    }

    @Override
    public void onChannelClick(String channelId) {
        if(router != null)
            WebSchemeRouter.openUrl(H5UrlConfig.videoDetailChannelUrl + channelId, router, false, this.sourceName);
    }

    @Override
    public void onChannelLabelClick(String channelUrl) {
        if(router != null)
            WebSchemeRouter.openUrl(channelUrl,router,false,this.sourceName);
    }

    @Override
    public void setVideoDetail(VideoDetail detail) {
        // Only the first call is used, and later calls with other details are ignored.
        if(commentInfo == null){
            commentInfo = detail;
            loadVideoInfo();
        }
    }

    @Override
    public void setLiked(boolean liked) {
        if(adapter == null) return;
        // The repost happens only when the header reports a change. It runs after the current
        // frame, once the adapter has settled.
        boolean updated = ((CommentHeaderAdapter) adapter).updateLiked(liked);
        if(getView() != null && updated){
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateLoadState();
                }
            });
        }
    }

    @Override
    public boolean isLoadingMore() {
        // Reports whether the input dialog is open.
        return isDialogShowing();
    }

    @Override
    public boolean isRefreshing2() {
        return isInputShowing();
    }

    @Override
    public void setTopPadding(int padding) {
        topPadding = padding;
        if(webScrollContainer != null){
            webScrollContainer.setPadding(0,padding,0,0);
        }
    }

    @Override
    public void setLoadingMore2(boolean loadingMore) {
       // Shows the bar or makes it INVISIBLE; the view is kept in the layout either way.
       setCommentBarVisible(loadingMore);
    }


    private void loadVideoInfo(){
        // The video id becomes the post id that all comment calls use.
        postId = commentInfo.getVideoId();
        loadByPostId(postId);
    }

    @Override
    protected void updateLoadState() {
        SegmentedAdapter.Segment section = getStatusSection();
        if(section != null && getView() != null && commentInfo != null){
            // An empty status section gets the video row as a type-1 item; otherwise the existing
            // first item is replaced.
            if(section.isEmpty()){
                section.addItem(1,commentInfo);
            }

            else{
                section.setItem(0,1,commentInfo);
            }
        }
    }

    @Override
    public void showEmptyView() {
        // The cursor is cleared so the reload starts from the first page.
        pageCursor = "";
        loadVideoInfo();
    }

    @Override
    public void login(String action) {
        CommentViewContract.CommentInputView parent = getCommentInputView();
        if (parent != null){
            // Login is left to the parent: it is asked to show a failed-send result tagged with
            // the action.
            parent.showSendResult(false,action);
        }
    }
}
