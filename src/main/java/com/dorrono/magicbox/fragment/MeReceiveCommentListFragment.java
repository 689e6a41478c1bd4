/*
 * Lists the comments other users left for the current user, fetched page by page through
 * ApiRequests.getMessageList with request id 10. From the list the user can open the item, the
 * commenter's profile, or a reply dialog. The first load waits until both the view exists and the
 * fragment is visible. onViewCreated and setUserVisibleHint each set one flag and call
 * restoreScrollState, which acts only when both are set. A refresh resets to page 1 and asks
 * UnReadService for the unread count, and a load-more moves page forward and moves it back if the
 * request fails. onReply sets the reply target fields, the dialog reads them, and unsent drafts
 * are kept per comment id in inputStates.
 */
package com.dorrono.magicbox.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.adapter.MeReceivePraiseAndCommentAdapter;
import com.dorrono.magicbox.adapter.DividerDecoration;
import com.dorrono.magicbox.comment.CommentMaskDialog;
import com.dorrono.magicbox.comment.Comment;
import com.dorrono.magicbox.databean.MeReceivePraiseAndCommentInfo;
import com.dorrono.magicbox.main.OthersUserInfoFragment;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.utils.UnReadService;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.utils.ApiRequests;
import com.dorrono.magicbox.utils.CommentListParser;
import com.dorrono.magicbox.videoplay.BaseVideoPlayFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import valderex.libs.dorrono.com.commentbarlib.CommentBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeReceiveCommentListFragment extends Fragment implements ConnectionUtils.ConnectivityListener, LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, MeReceivePraiseAndCommentAdapter.ReplyListener, MeReceivePraiseAndCommentAdapter.ReceivePraiseAndCommentListener, ApiRequests.ResponseCallback, LoadingPageErrorView.OnErrorRefreshListener, CommentBar.OnCommentBarClickListener {

    public static final String TAG = "MeReceiveCommentListFragment";

    private Context context;
    private MagicRefreshLayout refreshLayout;
    private MeReceivePraiseAndCommentAdapter adapter;

    private LinearLayout emptyLayout;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private LoadingPageErrorView errorView;

    private LinearLayoutManager layoutManager;
    private Parcelable savedLayoutState;

    private FragmentHelper navigator;

    private HttpRequest callback;
    private boolean loadingMore;
    private int totalLoaded;
    private int lastItemId;
    private List<MeReceivePraiseAndCommentInfo> comments = new ArrayList<>();
    /**
     * Pages are 1-based. onRefresh resets to 1 and onLoadMore moves forward.
     */
    private int page = 1;
    private CommentListParser commentParser = CommentListParser.create();
    private boolean hasMore = true;

    /**
     * viewCreated and userVisible are both needed before restoreScrollState may start a load or
     * restore scrolling.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;

    private String replyUid;
    private String commentId;
    private String postId;
    private String contentType;
    private String replyPrefix;
    /**
     * Holds unsent reply drafts keyed by comment id, so reopening a reply to the same comment
     * restores its text.
     */
    private Map<String, Parcelable> inputStates = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        ConnectionUtils.addListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mereceivelist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up per view, not in onCreate. If it is null, clicks do not navigate.
        navigator = FragmentHelper.findHelper(this);

        refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.mereceivelist_refreshview);
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.getLoadMoreRecylerView().addItemDecoration(new DividerDecoration(context));
        // The spinner stops at the status title height plus 57 dp.
        refreshLayout.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.status_title_height) + DensityUtil.dpToPx(getActivity(), 57));
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.refreshLayout.setLayoutManager(layoutManager);
        this.refreshLayout.setOnLoadingListener(this);
        this.refreshLayout.setOnCheckMoreContentListener(this);

        adapter = new MeReceivePraiseAndCommentAdapter(context, true);
        adapter.setItems(comments);
        refreshLayout.setAdapter(adapter);
        adapter.setListener(this);
        adapter.setReplyListener(this);

        initEmptyViews(view);

        viewCreated = true;

        // If the fragment is not visible yet, nothing happens now, and setUserVisibleHint repeats
        // this call later.
        restoreScrollState();
    }

    private void restoreScrollState() {
        if (viewCreated && userVisible) {
            // The saved state is used once and then dropped. With no saved state, only an empty
            // list starts a refresh, so a filled list is never reloaded here.
            if (savedLayoutState != null) {
                if (layoutManager != null) {
                    layoutManager.onRestoreInstanceState(savedLayoutState);
                    savedLayoutState = null;
                }
            } else {
                if (comments.size() == 0 && refreshLayout != null) {
                    refreshLayout.startRefresh();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Scroll state is kept only for a non-empty list, so returning to an empty one reloads.
        if (comments.size() != 0 && layoutManager != null) {
            savedLayoutState = layoutManager.onSaveInstanceState();
            layoutManager = null;
        }
        // The refresh layout's listeners are removed before the reference is nulled.
        refreshLayout.setOnLoadingListener(null);
        refreshLayout.setOnCheckMoreContentListener(null);
        refreshLayout = null;

        this.adapter.setListener(null);
        this.adapter = null;
        clearViews();

        // Cleared so that setUserVisibleHint does not try to restore into a view that is gone.
        this.viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionUtils.removeListener(this);
    }

    private void initEmptyViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        // Assumes the empty layout's parent is a RelativeLayout, and centers it there.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyLayout.setLayoutParams(layoutParams);
        emptyImageView = (ImageView) view.findViewById(R.id.emptyImageView);
        emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.blank_review));
        emptyTextView.setText(getResources().getString(R.string.empty_receivecomment));

        this.errorView = (LoadingPageErrorView) view.findViewById(R.id.mereceivelist_error);
        errorView.setOnClickErrorToRefreshListener(this);

    }

    private void clearViews() {
        errorView.setOnClickErrorToRefreshListener(null);
        errorView = null;
        emptyTextView = null;
        emptyImageView = null;
        emptyLayout = null;
    }

    /**
     * Hides everything, then shows the empty layout for an empty list while online or the error
     * view for an empty list while offline. A non-empty list shows neither.
     */
    public void updateEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (comments.size() == 0) {
            if (ConnectionUtils.isConnected()) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImageView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean hasMoreContent() {
        return hasMore;
    }

    @Override
    public void onLoadMore() {
        // For example, page 3 becomes 4 here. onSuccess and onFailure move it back to 3 if that
        // load does not go through.
        loadingMore = true;
        page++;
        ApiRequests.getMessageList(10, "" + page, true, MeReceiveCommentListFragment.this);
    }

    @Override
    public void onRefresh() {
        // totalLoaded restarts from zero on every refresh.
        loadingMore = false;
        totalLoaded = 0;
        page = 1;
        // The unread count is refetched on every refresh.
        UnReadService.instance.getUnReadMsgNumFromServer(0);
        ApiRequests.getMessageList(10, "" + page, true, MeReceiveCommentListFragment.this);
    }

    @Override
    public void onSuccess(int requestId, HttpResponse response, RequestParams requestParams) {
        // Results that arrive after the view is destroyed are ignored.
        if (getView() == null) return;

        switch (requestId) {
            // message list request
            case 10:
                refreshLayout.stopRefresh();
                if (response.success) {
                    // Only a refresh clears the list, and a load-more appends to it.
                    if (!loadingMore && comments.size() > 0) {
                        comments.clear();
                    }
                    List<MeReceivePraiseAndCommentInfo> moreItems = new ArrayList<>();
                    moreItems.addAll(commentParser.parseList(response.data, true));
                    // An empty page turns paging off, and any items keep it on.
                    hasMore = moreItems.size() > 0;
                    if (moreItems.size() != 0) {
                        totalLoaded += moreItems.size();
                        lastItemId = moreItems.get(0).getTotalCount();
                        comments.addAll(moreItems);
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                } else if (loadingMore) {
                    page--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestId, String msg, int statusCode, RequestParams requestParams) {
        if (getView() == null) return;

        switch (requestId) {
            case 10:
                refreshLayout.stopRefresh();
                // Only load-more advanced page, so only load-more moves it back.
                if (loadingMore) {
                    page--;
                }
                updateEmptyState();
                break;

            default:
                break;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }


    @Override
    public void onClickRefresh() {
        refreshIfAvailable();
    }

    @Override
    public void onAvatarClick(int position, String userId) {
        // Only the model's read flag changes. No notify is sent here.
        markItemRead(position);
        OthersUserInfoFragment othersUserInfoFragment = new OthersUserInfoFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        othersUserInfoFragment.setArguments(args);
        if (navigator != null) {
            navigator.startFragment(othersUserInfoFragment);
        }
    }

    @Override
    public void onItemClick(int position, MeReceivePraiseAndCommentInfo praiseAndCommentInfo) {
        if (navigator != null) {
            Bundle data = new Bundle();
            markItemRead(position);
            // Items where isTypeOne is true open their web link if it is non-empty. Others open
            // video detail.
            if (praiseAndCommentInfo.isTypeOne()) {
                String url = "";
                if (praiseAndCommentInfo.getWebH5Info() != null) {
                    url = praiseAndCommentInfo.getWebH5Info().getLink();
                }
                if (!TextUtils.isEmpty(url)) {
                    WebSchemeRouter.openUrl(url, navigator, false, "11");
                }
            } else {
                // Missing video info yields an empty id, which is logged and opens nothing.
                String videoId = praiseAndCommentInfo.getVideoInfo() != null ? praiseAndCommentInfo.getVideoInfo().getVideoId() : "";
                if (TextUtils.isEmpty(videoId)) {
                    MagicLog.warn(TAG, "onItemClick videoId is empty");
                } else {
                    BaseVideoPlayFragment videoPlayFragment = new DetailVideoPlayFragment();
                    Bundle args = new Bundle();
                    args.putString("video_id", praiseAndCommentInfo.getVideoInfo().getVideoId());
                    args.putString("video_cover_url", praiseAndCommentInfo.getVideoInfo().getCoverUrl());
                    // Passes the arguments the video screen reads, with a fixed type of 1.
                    args.putInt("video_type", 1);
                    args.putString("video_where_from", "11");
                    videoPlayFragment.setArguments(args);
                    navigator.startFragment(videoPlayFragment);
                }
            }
        }
    }

    @Override
    public void onReply(
            String contentType,
            int position,
            String postId,
            String commentId,
            String userName,
            String replyUid) {
        // Stores the reply target in fields and then opens the same dialog the comment bar opens,
        // with isFromPlayer set to false.
        markItemRead(position);
        setReplyUserName(userName);
        this.replyUid = replyUid;
        this.postId = postId;
        this.commentId = commentId;
        this.contentType = contentType;
        onCommentBarClick(false);
    }

    @Override
    public void onCommentBarClick(boolean isFromPlayer) {
        // The dialog reads the reply fields last set by onReply. Before any reply they are null;
        // after a sent reply, commentId and postId are empty.
        Bundle fragmentArguments = CommentMaskDialog.newInstance(postId, commentId, "11", contentType, this.replyPrefix, true);
        new CommentMaskDialog.CommentMaskDialogBuilder(getContext())
                .setArguments(fragmentArguments)
                .setInputState(getSavedInputState())
                .setReply(isFromPlayer)
                .setListener(new CommentMaskDialog.CommentAddedListener() {
                    @Override
                    public void onCommentAdded(Comment result) {
                        // After a successful send, the draft for this comment is dropped and the
                        // target ids are emptied.
                        showSendSuccessToast();
                        removeInputState();
                        resetReplyState();
                    }
                })
                .setCallback(new CommentMaskDialog.CommentSubmitListener() {
                    @Override
                    public void onCommentSubmitted(Parcelable lastState) {
                        // Each submit keeps the dialog's latest input state under the current
                        // comment id.
                        saveInputState(lastState);
                    }
                })
                .build()
                .show();
    }

    private void setReplyUserName(String userName) {
        // For example, userName x gives the reply prefix @x.
        this.replyPrefix = '@' + userName;
    }

    private void saveInputState(Parcelable lastState) {
        // No comment id means no key, so drafts are kept only for replies to a specific comment.
        if (!TextUtils.isEmpty(commentId)) {
            String key = commentId;
            inputStates.put(key, lastState);
        }
    }

    @Nullable
    private Parcelable getSavedInputState() {
        Parcelable lastState = null;
        if (!TextUtils.isEmpty(commentId)) {
            String key = commentId;
            if (inputStates.containsKey(key)) {
                lastState = inputStates.get(key);
            }
        }
        return lastState;
    }

    private void removeInputState() {
        if (!TextUtils.isEmpty(commentId)) {
            String key = commentId;
            if (inputStates.containsKey(key)) {
                inputStates.remove(key);
            }
        }
    }

    private void showSendSuccessToast() {
        CustomToast.makeText(context, "发送成功").show();
    }

    /**
     * contentType and replyPrefix are not cleared here. The next onReply overwrites them.
     */
    private void resetReplyState() {
        this.commentId = "";
        this.postId = "";
        this.replyUid = "";
    }

    private void markItemRead(int position) {
        // The position must index comments, as the adapter reports it. The same object is written
        // back after its flag is flipped.
        MeReceivePraiseAndCommentInfo praiseAndCommentInfo = comments.get(position);
        if (!praiseAndCommentInfo.isRead()) {
            praiseAndCommentInfo.setRead(true);
            comments.set(position, praiseAndCommentInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, under the same page name.
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Message Comment");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Message Comment");
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Any connectivity change retries, and the retry goes through only when the view exists
        // and the device is online.
        refreshIfAvailable();
    }

    public void refreshIfAvailable() {
        // Without a view, the error view and refresh layout fields are null, so nothing is
        // touched.
        if (getView() != null) {
            if (ConnectionUtils.isConnected()) {
                errorView.setVisibility(View.GONE);
                refreshLayout.startRefresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible may start the first load or restore scrolling. Becoming hidden only
        // clears the flag.
        if (getUserVisibleHint()) {
            userVisible = true;
            restoreScrollState();
        } else {
            userVisible = false;
        }
    }
}
