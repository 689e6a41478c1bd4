/*
 * Shows one user's own comments in a pull-to-refresh list that pages, with an empty or offline
 * placeholder and a like button on each item. UserCommentLoader fetches the pages and calls back
 * onCommentsLoaded or onLoadFailed. A refresh passes an empty cursor, and load-more passes the
 * comment id of the last item shown. The comments list lives as long as the fragment, not the
 * view, so onDestroyView saves the scroll position and the next view restores it instead of
 * reloading. Likes go through ApiRequests with request id 2, and the liked item is held in
 * pendingComment and pendingPosition until the answer comes.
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
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserCommentLoader;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.favorite.item.ContentItem;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.DividerDecoration;
import com.dorrono.magicbox.adapter.MeCommentAdapter;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.ApiRequests;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;

/**
 * The fragment is its own listener for the refresh layout, adapter, loader, API and error view, so
 * all their callbacks land on this instance.
 */
public class MeCommentFragment extends Fragment implements UserCommentLoader.CommentListener, ConnectionUtils.ConnectivityListener, LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, MeCommentAdapter.OnMeCommentItemClickListener, ApiRequests.ResponseCallback, LoadingPageErrorView.OnErrorRefreshListener {

    public static final String TAG = "MeCommentFragment";

    private Context context;

    private View emptyLayout;
    private View emptyView;
    private View emptyImageView;
    private TextView emptyTextView;
    private LoadingPageErrorView errorView;

    private MeCommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * This list belongs to the fragment, so it survives view re-creation. Each adapter is handed
     * it in onViewCreated, and every change here is followed by a notify call.
     */
    private ArrayList<ContentItem> comments = new ArrayList<>();

    private FragmentHelper navigator;

    private MagicRefreshLayout refreshLayout;

    /**
     * Saved in onDestroyView only when the list is non-empty. When it is set, onViewCreated
     * restores the scroll position instead of loading. loadComments drops it on the own profile
     * when userId is null.
     */
    private Parcelable savedLayoutState;

    boolean loaded = false;

    /**
     * Must be set through setOwnProfile before onViewCreated. Both the list padding and the branch
     * taken in loadComments depend on it.
     */
    private boolean ownProfile = false;
    private String userId;

    /**
     * Tells onCommentsLoaded whether to append the page (true) or replace the list (false).
     */
    private boolean loadingMore = false;
    /**
     * Starts true and turns false once a page comes back empty. The refresh layout reads it
     * through hasMoreContent.
     */
    private boolean hasMore = true;

    private String lastCommentId;

    /**
     * Only one like can be pending at a time, because a second tap before the answer overwrites
     * both fields.
     */
    private int pendingPosition;
    private ContentItem pendingComment;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once in onCreate. If it is null, item clicks only log an error.
        this.navigator = FragmentHelper.findHelper(this);
        this.context = getContext();
        // Registered in onCreate and removed in onDestroy, so connectivity callbacks can arrive
        // while no view exists. loadComments returns early in that case.
        ConnectionUtils.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.context = null;
        ConnectionUtils.removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.mecomment_refreshview);

        // On another user's page the list's padding is removed. This runs only when the view is
        // created, so changing ownProfile later has no effect on the padding.
        if (!ownProfile) {
            LoadMoreRecyclerView loadMoreRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.commentRecyclerView);
            loadMoreRecyclerView.setPadding(0, 0, 0, 0);
        }

        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.getLoadMoreRecylerView().addItemDecoration(new DividerDecoration(context));
        // Sets the refresh spinner to stop 57 dp from the top.
        refreshLayout.setProgressViewEndTarget(false, DensityUtil.dpToPx(getActivity(), 57));
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.refreshLayout.setLayoutManager(layoutManager);
        this.refreshLayout.setOnCheckMoreContentListener(this);
        this.refreshLayout.setOnLoadingListener(this);

        initEmptyViews(view);

        // A new adapter is built for every view, because onDestroyView drops the old one.
        this.commentAdapter = new MeCommentAdapter(context);
        this.commentAdapter.setComments(comments);
        this.refreshLayout.setAdapter(commentAdapter);
        this.commentAdapter.setOnItemClickListener(this);

        // A returning view with saved scroll state keeps the cached comments. Otherwise a first
        // load is started.
        if (savedLayoutState != null) {
            layoutManager.onRestoreInstanceState(savedLayoutState);
        } else {
            loadComments();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An empty list saves no state, so coming back to it triggers a fresh load.
        if (comments.size() != 0) {
            savedLayoutState = layoutManager.onSaveInstanceState();
        }
        this.layoutManager = null;
        // clearViews and setAdapter(null) run while refreshLayout is still set. Nulling it last
        // also makes later loader and API callbacks return early.
        clearViews();
        this.refreshLayout.setAdapter(null);
        this.commentAdapter = null;
        this.refreshLayout = null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    @Override
    public boolean hasMoreContent() {
        return hasMore;
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        // For example, with 20 items the id of item 20 is sent as the cursor. With an empty list
        // no request is sent, and loadingMore stays true.
        if (comments.size() > 0) {
            lastCommentId = comments.get(comments.size() - 1).getCommentId();
            UserCommentLoader.getInstance().loadComments(userId, MeCommentFragment.this, lastCommentId);
        }
    }

    @Override
    public void onRefresh() {
        // The fragment shows the own profile but the session has since logged out. The spinner
        // is stopped and no request is sent.
        if (!UserUtil.getInstance().isLoggedIn() && isOwnProfile()) {
            refreshLayout.stopRefresh();
        } else {
            loadingMore = false;
            // An empty cursor asks the loader for the first page.
            lastCommentId = "";
            UserCommentLoader.getInstance().loadComments(userId, MeCommentFragment.this, lastCommentId);
        }
    }

    private void initEmptyViews(View view) {
        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyView = view.findViewById(R.id.emptyView);
        emptyImageView = view.findViewById(R.id.emptyImageView);
        emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        // Shifts the empty-state image right by 15 dp.
        emptyImageView.setPadding(DensityUtil.dpToPx(getActivity(), 15), 0, 0, 0);
        emptyTextView.setText(getResources().getText(R.string.empty_me_comment));

        this.errorView = (LoadingPageErrorView) view.findViewById(R.id.mecomment_error);
        this.errorView.setViewStyle(LoadingPageErrorView.STYLE_PARTIAL);
        errorView.setOnClickErrorToRefreshListener(this);
    }

    private void clearViews() {
        emptyLayout = null;
        emptyView = null;
        emptyImageView = null;
        emptyTextView = null;
        errorView = null;
    }

    /**
     * Hides every placeholder first, then shows only the one that fits. An empty list while
     * offline shows the error view and the text. An empty list while online shows the full empty
     * layout. A non-empty list shows nothing.
     */
    public void updateEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        emptyImageView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);


        if (!UserUtil.getInstance().isLoggedIn() && isOwnProfile()) {
            // Only the logged-out own profile gets a footer refresh.
            refreshLayout.getLoadMoreRecylerView().updateFooterState();
        }

        if (comments.size() == 0) {
            if (!ConnectionUtils.isConnected()) {
                errorView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyImageView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCommentsLoaded(ArrayList<ContentItem> userCommentItemArrayList, int totalComment) {
        // Drops results that arrive after the fragment is detached or its view is destroyed.
        if (getActivity() == null || refreshLayout == null) return;

        refreshLayout.stopRefresh();
        if (userCommentItemArrayList == null) {
            MagicLog.error(TAG, "userCommentItemArrayList == null");
        } else {
            // A refresh replaces the list, and a load-more appends to it.
            if (!loadingMore && comments.size() != 0) {
                comments.clear();
            }

            // A page of 0 items sets this to false and ends paging. Any non-empty page keeps
            // paging on.
            this.hasMore = userCommentItemArrayList.size() > 0;
            comments.addAll(userCommentItemArrayList);
            commentAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }


    @Override
    public void onLoadFailed() {
        if (getActivity() == null || refreshLayout == null) return;
        refreshLayout.stopRefresh();
        updateEmptyState();
    }

    @Override
    public void onItemClick(int position) {
        if (navigator == null) {
            MagicLog.error(TAG, "uiHelper is null,nothing to do");
        } else {
            // The position indexes comments directly, so it must match the adapter's rows.
            ContentItem item = comments.get(position);
            // Items where isVideo is true open their provider link only if it is non-empty. Other
            // items open video detail by post id.
            if (item.isVideo()) {
                String url = "";
                if (item.getProvider() != null && !TextUtils.isEmpty(item.getProvider().getLink())) {
                    url = item.getProvider().getLink();
                }
                if (!TextUtils.isEmpty(url)) {
                    WebSchemeRouter.openUrl(url, navigator, false, "12");
                }
            } else {
                String videoId = item.getPostId();
                if (!TextUtils.isEmpty(videoId)) {
                    PlainVideoDetail videoDetailInfo = item.getHolder();
                    // Without a holder, a detail object carrying just the post id is built.
                    if (videoDetailInfo == null) {
                        videoDetailInfo = new PlainVideoDetail();
                        videoDetailInfo.setVideoId(videoId);
                    }
                    DetailVideoPlayFragment.createArguments(this, videoDetailInfo, "12");
                }
            }
        }
    }

    @Override
    public void onPraiseClick(int position, ContentItem comment, boolean isLogin) {
        // isLogin comes from the adapter. When it is false, the user is sent to log in and nothing
        // is liked.
        if (isLogin) {
            this.pendingPosition = position;
            this.pendingComment = comment;
            // The id 2 here is the one matched in onSuccess and onFailure.
            ApiRequests.getCommentApprove(2, pendingComment.getCommentId(), this);
        } else {
            ShareLoginHelper.login(getActivity(), new ShareLoginHelper.LoginCallback() {
                @Override
                public void onResult(int code, Intent data) {
                    // Any result code from the login flow triggers a refresh.
                    refreshLayout.startRefresh();
                }
            }, "LoginFromApprove");

        }
    }


    @Override
    public void onSuccess(int requestId, HttpResponse response, RequestParams requestParams) {
        if (getActivity() == null || refreshLayout == null) return;

        switch (requestId) {
            // approve request
            case 2:
                if (response.success) {
                    // Applied only when the server reports success. For example, a count of 4
                    // becomes 5 and that one row is redrawn.
                    this.pendingComment.setApprove(true);
                    this.pendingComment.setCountApprove(pendingComment.getCountApprove() + 1);
                    comments.set(pendingPosition, pendingComment);
                    commentAdapter.notifyItemChanged(pendingPosition);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestId, String msg, int statusCode, RequestParams requestParams) {
        if (getActivity() == null || refreshLayout == null) return;

        switch (requestId) {
            case 2:
                // The pending item is put back at the same position without a redraw.
                comments.set(pendingPosition, pendingComment);
                break;
            default:
                break;
        }
    }

    public void loadComments() {
        // Returns early when no view exists, for example on a connectivity change after
        // onDestroyView.
        if (refreshLayout == null) {
            return;
        }

        // 用户是登出状态
        if (!UserUtil.getInstance().isLoggedIn()) {
            // The list is emptied whichever profile is shown.
            comments.clear();
            commentAdapter.notifyDataSetChanged();
        }

        // On the own profile the placeholders are updated first. A null userId means there is
        // nothing to fetch, so the scroll state is dropped instead. Another user's page always
        // refreshes, and startRefresh leads into onRefresh.
        if (ownProfile) {
            updateEmptyState();
            if (userId == null) {
                savedLayoutState = null;
            } else {
                MagicLog.debug(TAG, "登陆成功了");
                refreshLayout.startRefresh();
            }
        } else {
            refreshLayout.startRefresh();
        }
    }

    @Override
    public void onClickRefresh() {
        // Retries only while connected, so offline taps leave the error view up.
        if (ConnectionUtils.isConnected()) {
            errorView.setVisibility(View.GONE);
            refreshLayout.startRefresh();
        }
    }

    public boolean isOwnProfile() {
        return ownProfile;
    }

    public void setOwnProfile(boolean ownProfile) {
        this.ownProfile = ownProfile;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, under the same page name.
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Personal Comment");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Personal Comment");
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Any connectivity change reruns the full load path.
        loadComments();
    }
}
