/*
 * Base comment screen that shows a post's comments in a refreshable list, with a bottom comment
 * bar and a dialog for writing comments and replies. onViewCreated connects the refresh layout,
 * RecyclerView, CommentBar and adapter, all with this fragment as listener. onDestroyView saves
 * the list position and moves the adapter into a fresh one, so the next onViewCreated can restore
 * the same data. A tap on a comment stores the reply target and hint, then opens the same dialog
 * as a tap on the bar. Each draft is kept per comment id, so an unsent draft comes back when the
 * dialog reopens. Subclasses supply the adapter, data key and source.
 */
package com.dorrono.magicbox.comment;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.databean.RecommendationInfo;
import com.dorrono.magicbox.main.OthersUserInfoFragment;
import com.dorrono.magicbox.main.SubCommentDetailFragment;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;

import valderex.libs.dorrono.com.commentbarlib.CommentBar;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseCommentFragment<T extends BaseCommentAdapter> extends BaseCommentDataFragment<T> implements BaseCommentAdapter.OnLoginRequiredListener, BaseCommentAdapter.OnRecommendClickListener, CommentBar.OnCommentBarClickListener{
    /**
     * Lookup done in onCreate; it is used to open profiles, sub-comment pages and scheme URLs, and
     * it is passed to the long-press menu helper.
     */
    protected FragmentHelper router;
    private MagicRefreshLayout refreshLayout;
    private RecyclerView commentRecycler ;
    private LinearLayoutManager layoutManager;
    private CommentBar commentBar;
    private MenuDialog stateView;
    private ProgressDialog loadingDialog;
    private ClipboardManager clipboardManager;
    /**
     * Uid of the user being replied to; resetReplyState clears it to "".
     */
    private String replyToId="";

    private static final int REPLY_TYPE_ROOT = 1;
    private static final int REPLY_TYPE_SUB = 2;

    private static final String DEFAULT_PARCELABLE_KEY = "main";
    /**
     * Layout manager state saved in onDestroyView; restoreListState uses it once and then sets it
     * back to null.
     */
    private Parcelable savedListState;
    /**
     * Unsent dialog drafts, keyed by commentId, or by "main" when commentId is empty.
     */
    private Map<String,Parcelable> inputStates = new HashMap<>();
    /**
     * Lets the entry animation, the card-video jump and initSections run only for the first page
     * delivered to this instance.
     */
    private boolean firstLoad = true;

    private CommentMaskDialog commentDialog;
    private CommentLongPressedMenuHelper longPressMenuHelper;

    public static final String LOG_TAG = "VideoCommentFragment";

    private String hintText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Found before any view exists, because onViewCreated passes it to
        // CommentLongPressedMenuHelper.
        router = FragmentHelper.findHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_comment,container,false);
        MagicLog.debug(LOG_TAG,"VideoCommentFragmentonCreateView");
        return ret;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        MagicLog.debug(LOG_TAG, "VideoCommentFragmentonViewCreated");
        refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.comment_refreshview);
        refreshLayout.setEnabled(false);
        commentRecycler = refreshLayout.getLoadMoreRecylerView();
        layoutManager = new LinearLayoutManager(getContext());
        commentRecycler.setLayoutManager(layoutManager);
        // The adapter comes from the data base class; after a view rebuild it is the copy made in
        // onDestroyView.
        refreshLayout.setAdapter(adapter);
        commentRecycler.addOnScrollListener(scrollListener);
        commentBar = (CommentBar)view.findViewById(R.id.comment_bottomCommentBar);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);
        commentBar.setOnCommentBarClickListener(this);
        adapter.setRecommendListener(this);
        adapter.setCommentActionListener(this);
        adapter.setLoginListener(this);
        clipboardManager = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // reset() runs setReplyHint, which uses commentBar, so the bar must be looked up before
        // this line.
        reset();
        restoreListState();
        // This name tells the long-press menu which page it was opened from: the web detail page
        // or the video detail page.
        String sourceName = isFromWeb() ? WebDetailCommentFragment.class.getSimpleName() : DetailVideoPlayFragment.class.getSimpleName();
        longPressMenuHelper = new CommentLongPressedMenuHelper(router,isFromWeb(),sourceName,this);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        MagicLog.debug(LOG_TAG,"VideoCommentFragmentonDestroyView");
        longPressMenuHelper = null;
        // Position is saved only when there are items, so isListEmpty stays true for an empty list
        // and the next view refreshes instead of restoring.
        if(adapter.getItemCount() != 0){
            adapter.saveRecommendState();
            savedListState = layoutManager.onSaveInstanceState();
            layoutManager = null;
        }

        clipboardManager = null;
        adapter.setLoginListener(null);
        adapter.setCommentActionListener(null);
        adapter.setRecommendListener(null);
        commentBar.setOnCommentActionListener(null);
        commentBar = null;
        // The old adapter is copied into a new one built with createAdapter(null), which keeps the
        // data while letting this view go; the next onViewCreated attaches the new adapter.
        adapter = adapter.copyTo(createAdapter(null));
        refreshLayout.setOnLoadingListener(null);
        refreshLayout.setOnCheckMoreContentListener(null);
        commentRecycler.removeOnScrollListener(scrollListener);
        commentRecycler = null;
        refreshLayout = null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        MagicLog.debug(LOG_TAG,"VideoCommentFragmentonDestroy");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        MagicLog.debug(LOG_TAG,"VideoCommentFragmentonDetach");
    }

    @Override
    public void onResume(){
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getContext(),"Personal Comment");
    }

    @Override
    public void onCommentsLoaded(String errMsg, final CommentPageData pageData) {
        // Results can arrive after the view is destroyed; returning here avoids using the views
        // that onDestroyView set to null.
        if(getView() == null){
            return;
        }

        super.onCommentsLoaded(errMsg,pageData);
        refreshLayout.stopRefresh();
        if(this.firstLoad){
            if(!isFromWeb()){
                ViewCompat.setAlpha(commentRecycler, 0.f);
                // The list starts an eighth of its height lower and fades in. For example, a
                // height of 800 starts it 100px down.
                ViewCompat.setTranslationY(commentRecycler, commentRecycler.getHeight()/8);
                commentRecycler.animate().translationY(0).alpha(1).setInterpolator(PathInterpolatorCompat.create(0.04f, 0.66f, 0.24f, 0.92f));
                // An empty error message means the page loaded. Card videos then jump past the
                // leading rows, to position 2 once data is loaded and to position 1 otherwise.
                if(TextUtils.isEmpty(errMsg) && isFromCardVideo()){
                    scrollToPosition(isDataLoaded() ? 2 : 1);
                }
                initSections();
            }
            firstLoad = false;
        }

        // The bar appears only after a page loaded without an error message.
        if(TextUtils.isEmpty(errMsg)){
            showCommentBar();
        }

        if(isFromWeb()){
            // Only the web variant resets the load-more indicator on the list here.
            refreshLayout.getLoadMoreRecylerView().setLoadingMore(false);
        }
    }

    @Override
    public int insertComment(Comment comment) {
        // Without a view nothing is inserted and -1 is returned, the same value the super call
        // uses for "no position".
        if(getView() != null){
            CustomToast.makeText(this.getContext(),"发送成功").setIcon(CustomToast.ICON_SMILE).show();
            int scrollItem =  super.insertComment(comment);
            if (scrollItem!=-1){
                // The list scrolls to the new comment so the user sees what they just sent.
                scrollToPosition(scrollItem);
            }

            return scrollItem;
        }
        return -1;


    }

    @Override
    public void onSuccess() {
        if(getView() != null){
            super.onSuccess();
            CustomToast.makeText(this.getContext(), "删除成功").setIcon(CustomToast.ICON_SMILE).show();
            // Clears the draft under the current key after a delete succeeds.
            removeInputState();
            // Hides the progress shown by the long-press menu while its action ran.
            longPressMenuHelper.hideLoading();
        }
    }

    @Override
    public void onError(String errMsg) {
        if(this.getView() != null){
            super.onError(errMsg);
            CustomToast.makeText(this.getContext(),errMsg).setIcon(CustomToast.ICON_SAD).show();
            longPressMenuHelper.hideLoading();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Dragging the list drops any pending reply target, so the next bar tap writes a
            // top-level comment.
            if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
               reset();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };


    @Override
    public void onRecommendClick(int pos, RecommendationInfo recommendInfo) {
        WebSchemeRouter.openUrl(recommendInfo.getScheme(),router,false,dataKey);
    }

    @Override
    public void onAvatarClick(String id) {
        OthersUserInfoFragment userInfoFragment = new OthersUserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId",id);
        userInfoFragment.setArguments(bundle);
        router.startFragmentWithBackStack(userInfoFragment,isFromWeb());
    }

    @Override
    public void onCommentItemClick(SegmentedAdapter.Segment segment, int sectionIndex, Comment comment) {
        // reset() runs before the new target is set; otherwise it would wipe the hint and
        // replyToId set below.
        reset();
        super.onCommentItemClick(segment, sectionIndex, comment);
        UserProfile user = comment.getUser();
        String userId = user.getUid();
        String userName = user.getName();
        setReplyHint(userName);
        replyToId = userId;
        // Opens the input dialog at once, as a top-level bar tap (isSubComment false) that carries
        // the reply hint set above.
        onCommentBarClick(false);
        PostStatsUtil.getInstance().reportEvent(getContext(),"MovieDetail_CommenttoReply");
    }

    @Override
    public void onPraiseClick(SegmentedAdapter.Segment segment, int sectionIndex, Comment comment) {
        reset();
        super.onPraiseClick(segment, sectionIndex, comment);
        PostStatsUtil.getInstance().reportEvent(getContext(),"MovieDetail_Appreciate");
    }

    @Override
    public void onCommentSelected(Comment comment) {
        SubCommentDetailFragment subCommentDetailFragment = new SubCommentDetailFragment();
        Bundle bundleData = new Bundle();
        bundleData.putString("postid",postId);
        subCommentDetailFragment.setArguments(bundleData);
        // The sub-comment page gets the post id through its arguments and the comment through
        // setReplyTarget.
        subCommentDetailFragment.setReplyTarget(comment,sourceType);
        router.startFragmentWithBackStack(subCommentDetailFragment,isFromWeb());
        if (comment.isHighlighted()) {
            PostStatsUtil.getInstance().reportEvent(getContext(), "ClickHotCommentSub");
        }
    }

    @Override
    public void onCommentLongPress(SegmentedAdapter.Segment segment, int sectionIndex, Comment comment) {
        reset();
        super.onCommentLongPress(segment, sectionIndex, comment);
        longPressMenuHelper.showMenu(comment);
    }

    @Override
    public void login(String action) {

    }

    @Override
    public void onCommentBarClick(boolean isSubComment){
        // A logged-out user is sent to login() with an action tag, and no dialog opens.
        if (!UserUtil.getInstance().isLoggedIn()){
            login("LoginFromComment");
        } else{

            // When no reply is active, reset() restores the default hint before the dialog reads
            // hintText.
            if (!isReplying()) {
                reset();
            }

            Bundle args = CommentMaskDialog.newInstance(postId,commentId,
                    dataKey,sourceType,hintText,isReplying());
            // The dialog starts from any saved draft. A sent comment is inserted, its draft
            // removed and the reply state cleared; an unsent submit only stores the draft for next
            // time.
            commentDialog = new CommentMaskDialog.CommentMaskDialogBuilder(getContext())
                    .setArguments(args).setInputState(getSavedInputState())
                    .setReply(isSubComment)
                    .setListener(new CommentMaskDialog.CommentAddedListener() {
                        @Override
                        public void onCommentAdded(Comment comment) {
                            insertComment(comment);
                            removeInputState();
                            resetReplyState();
                        }
                    })
                    .setCallback(new CommentMaskDialog.CommentSubmitListener() {
                        @Override
                        public void onCommentSubmitted(Parcelable inputState) {
                            saveInputState(inputState);
                        }
                    }).build();
            commentDialog.show();
            PostStatsUtil.getInstance().reportEvent(getContext(),"MovieDetail_ClickCommentBar");
        }
    }

    @Override
    protected void reset(){
        super.reset();
        resetReplyState();
    }

    private void resetReplyState(){
        setReplyHint("");
        replyToId = "";
    }

    /**
     * An empty name gives the default prompt and any other name gives a reply prompt. The text is
     * kept in hintText for the dialog and is also shown on the bar.
     */
    private void setReplyHint(String userName){
        if(TextUtils.isEmpty(userName)){
            hintText = " 说点什么吧";
        }else{
            hintText = " 回复" + userName;
        }
        commentBar.setEditingHint(hintText);
    }

    /**
     * -1 means no position and does nothing. If the target is at or above the first visible row,
     * for example target 3 with row 5 first, a plain scroll is enough; a target further down, such
     * as 8, is placed at the top of the list.
     */
    private void scrollToPosition(int position){
        if (position != -1) {
            MagicLog.debug("scrollToPosition", "scoll begin position : " + position);
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            MagicLog.debug("scrollToPosition", "scoll begin firstItem : " + firstItem);
            int lastItem = layoutManager.findLastVisibleItemPosition();
            MagicLog.debug("scrollToPosition", "scoll begin lastItem : " + lastItem);
            if (position <= firstItem){
                MagicLog.debug("scrollToPosition", "from bottom to top");
                commentRecycler.scrollToPosition(position);

            }else {
                MagicLog.debug("scrollToPosition", "other scroll");
                // Target below the top: it is brought to the top of the list.
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    private void saveInputState(Parcelable inputState){
        // Example: commentId "" stores under "main", and commentId "42" stores under "42". The two
        // methods below build the key the same way.
        String stateKey = TextUtils.isEmpty(commentId)?DEFAULT_PARCELABLE_KEY:commentId;
        inputStates.put(stateKey,inputState);
    }

    @Nullable
    private Parcelable getSavedInputState(){
        String stateKey = TextUtils.isEmpty(commentId)?DEFAULT_PARCELABLE_KEY:commentId;
        return inputStates.containsKey(stateKey) ? inputStates.get(stateKey) : null;
    }

    private void removeInputState(){
        String stateKey = TextUtils.isEmpty(commentId)?DEFAULT_PARCELABLE_KEY:commentId;
        if(inputStates.containsKey(stateKey)){
            inputStates.remove(stateKey);
        }
    }

    private void restoreListState(){
        // With nothing to restore, non-web pages load from the start. The web variant waits for
        // onPageLoaded instead.
        if(isListEmpty()){
            if(!isFromWeb()){
                refreshLayout.startRefresh();
            }
        }else{
            // Restores the scroll position from the previous view, then drops the saved state so
            // it is used only once.
            layoutManager.onRestoreInstanceState(savedListState);
            savedListState = null;
            refreshLayout.getLoadMoreRecylerView().setLoadingMore(false);
            commentBar.setVisibility(View.VISIBLE);
        }

        // Bar controls follow login state. Its own text field stays disabled, and writing happens
        // in the dialog opened through onCommentBarClick.
        commentBar.setChildViewEnable(UserUtil.getInstance().isLoggedIn());
        commentBar.setEditTextEnable(false);

    }

    protected boolean isListEmpty(){
        // True when the adapter has no items, or when no position was saved.
        return adapter.getItemCount() == 0 || savedListState == null;
    }

    protected boolean isDialogShowing(){
        return commentDialog != null && commentDialog.isShowing();
    }

    protected boolean isInputShowing(){
        // Reports whether the long-press menu is showing; it is false after onDestroyView clears
        // the helper.
        return longPressMenuHelper != null && longPressMenuHelper.isMenuShowing();
    }


    protected void showCommentBar(){
        // Animates only from GONE. The bar slides up from 50dp below over 250ms with a
        // deceleration factor of 2; a bar made INVISIBLE by setCommentBarVisible is not animated
        // here.
        if(commentBar.getVisibility() == View.GONE){
            ViewCompat.setTranslationY(commentBar, DensityUtil.dpToPx(commentBar.getContext(), 50));
            commentBar.animate().setDuration(250).setInterpolator(new DecelerateInterpolator(2)).translationY(0);
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    protected void setCommentBarVisible(boolean visible){
        if(commentBar != null){
            commentBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
