/*
 * Pages through received praises. onRefresh fetches page 1 and replaces the list, onLoadMore
 * fetches the next page and appends it, and both results come back through onSuccess or onFailure.
 * The praises list is owned here and handed to the adapter once, so each change is followed by
 * notifyDataSetChanged. The first refresh fires only once the view exists and the page is visible,
 * whichever happens last. Connectivity changes and the error view's retry restart the refresh when
 * the network is up, and an empty list shows the empty tip online or the error view offline.
 */
package com.dorrono.magicbox.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.DividerDecoration;
import com.dorrono.magicbox.adapter.MeReceivePraiseAndCommentAdapter;
import com.dorrono.magicbox.databean.MeReceivePraiseAndCommentInfo;
import com.dorrono.magicbox.main.OthersUserInfoFragment;
import com.dorrono.magicbox.utils.ApiRequests;
import com.dorrono.magicbox.utils.CommentListParser;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.utils.UnReadService;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the praises the current user's comments have received, one page (message list request
 * code 11) at a time. The praise twin of MeReceiveCommentListFragment, without replies: a tap opens
 * the praised comment's video or page, the avatar the praising user's page.
 */
public class MeReceivePraiseListFragment extends Fragment implements ConnectionUtils.ConnectivityListener, LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, MeReceivePraiseAndCommentAdapter.ReceivePraiseAndCommentListener, ApiRequests.ResponseCallback, LoadingPageErrorView.OnErrorRefreshListener {

    public static final String TAG = "MeReceivePraiseListFragment";
    /**
     * Sent as the first argument of getMessageList and compared with requestId in both callbacks,
     * so responses to other requests are ignored.
     */
    private static final int REQUEST_PRAISE_LIST = 11;

    private MagicRefreshLayout refreshLayout;
    private MeReceivePraiseAndCommentAdapter adapter;
    private View emptyLayout;
    private LoadingPageErrorView errorView;
    private FragmentHelper navigator;

    /**
     * Final, so it outlives the view. A re-created view gets the earlier items back, and
     * loadIfShown skips the automatic refresh while the list is not empty.
     */
    private final List<MeReceivePraiseAndCommentInfo> praises = new ArrayList<>();
    private final CommentListParser parser = CommentListParser.create();
    /**
     * Tells onSuccess whether to append or replace, and tells onFailure whether to undo the page
     * increment.
     */
    private boolean loadingMore;
    /**
     * Starts true, so load-more is offered before the first response; it turns false once a page
     * comes back empty.
     */
    private boolean hasMore = true;
    /**
     * One-based page number, reset to 1 on refresh.
     */
    private int page = 1;

    /**
     * The first load waits until the view exists and the page is shown.
     */
    private boolean viewCreated = false;
    /**
     * Mirrors setUserVisibleHint, which can be called before the view exists.
     */
    private boolean userVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life, not just the view's, so onConnectivityChanged
        // checks getView before touching views.
        ConnectionUtils.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionUtils.removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mereceivelist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navigator = FragmentHelper.findHelper(this);
        Context context = getContext();

        refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.mereceivelist_refreshview);
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.getLoadMoreRecylerView().addItemDecoration(new DividerDecoration(context));
        refreshLayout.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);

        adapter = new MeReceivePraiseAndCommentAdapter(context, false);
        // The adapter shares the praises list rather than copying it, so notifyDataSetChanged is
        // enough after each change.
        adapter.setItems(praises);
        adapter.setListener(this);
        refreshLayout.setAdapter(adapter);

        emptyLayout = view.findViewById(R.id.emptyLayout);
        ((ImageView) view.findViewById(R.id.emptyImageView)).setImageResource(R.mipmap.blank_review);
        ((TextView) view.findViewById(R.id.emptyTextView)).setText("还没有收到赞");
        errorView = (LoadingPageErrorView) view.findViewById(R.id.mereceivelist_error);
        errorView.setOnClickErrorToRefreshListener(this);

        viewCreated = true;
        // Covers a page that was made visible before its view existed.
        loadIfShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout.setOnLoadingListener(null);
        refreshLayout.setOnCheckMoreContentListener(null);
        refreshLayout.setAdapter(null);
        refreshLayout = null;
        adapter.setListener(null);
        adapter = null;
        errorView.setOnClickErrorToRefreshListener(null);
        errorView = null;
        emptyLayout = null;
        // Stops loadIfShown from calling the released refresh layout when the visible hint changes
        // while there is no view.
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfShown();
    }

    private void loadIfShown() {
        // Only an empty list triggers a load, so returning to a filled page does not reload it.
        if (viewCreated && userVisible && praises.isEmpty()) {
            refreshLayout.startRefresh();
        }
    }

    private void updateEmptyState() {
        boolean empty = praises.isEmpty();
        // Empty and online shows the empty tip; empty and offline shows the error view; any items
        // hide both.
        emptyLayout.setVisibility(empty && ConnectionUtils.isConnected() ? View.VISIBLE : View.GONE);
        errorView.setVisibility(empty && !ConnectionUtils.isConnected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean hasMoreContent() {
        return hasMore;
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        // The page is raised before the request and lowered again in onFailure, so a failed
        // load-more retries the same page. For example, from page 2 a load-more asks for page 3
        // and falls back to 2 on failure.
        page++;
        ApiRequests.getMessageList(REQUEST_PRAISE_LIST, "" + page, false, this);
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        page = 1;
        // The unread dots follow what was just read.
        UnReadService.instance.getUnReadMsgNumFromServer(0);
        ApiRequests.getMessageList(REQUEST_PRAISE_LIST, "" + page, false, this);
    }

    @Override
    public void onSuccess(int requestId, HttpResponse response, RequestParams requestParams) {
        // A response that arrives after the view is gone is dropped, since refreshLayout and
        // adapter are null by then.
        if (getView() == null || requestId != REQUEST_PRAISE_LIST) {
            return;
        }
        refreshLayout.stopRefresh();
        if (response.success) {
            List<MeReceivePraiseAndCommentInfo> items = parser.parseList(response.data, false);
            // A refresh replaces the list only after a successful response, so a failed refresh
            // keeps the old items.
            if (!loadingMore) {
                praises.clear();
            }
            // An empty page ends load-more; any non-empty page keeps it on.
            hasMore = !items.isEmpty();
            praises.addAll(items);
            adapter.notifyDataSetChanged();
        }
        // Also runs for unsuccessful responses, so an empty list still shows the empty tip or the
        // error view.
        updateEmptyState();
    }

    @Override
    public void onFailure(int requestId, String exception, int promptRes, RequestParams request) {
        if (getView() == null || requestId != REQUEST_PRAISE_LIST) {
            return;
        }
        refreshLayout.stopRefresh();
        if (loadingMore) {
            page--;
        }
        updateEmptyState();
    }

    @Override
    public void onItemClick(int position, MeReceivePraiseAndCommentInfo data) {
        // The item is marked read before navigating, even when no navigator was found.
        markRead(position);
        if (navigator == null) {
            return;
        }
        // Type-one items are web pages opened by link with source "11", and one without a link
        // opens nothing. Other items open the video detail, which is logged and skipped when the
        // video id is missing.
        if (data.isTypeOne()) {
            String url = data.getWebH5Info() != null ? data.getWebH5Info().getLink() : "";
            if (!TextUtils.isEmpty(url)) {
                WebSchemeRouter.openUrl(url, navigator, false, "11");
            }
        } else {
            VideoDetail video = data.getVideoInfo();
            if (video == null || TextUtils.isEmpty(video.getVideoId())) {
                MagicLog.warn(TAG, "onItemClick videoId is empty");
            } else {
                DetailVideoPlayFragment.createArguments(this, video, "11");
            }
        }
    }

    @Override
    public void onAvatarClick(int position, String uid) {
        markRead(position);
        // The user page is built either way but only started when a navigator exists.
        OthersUserInfoFragment fragment = new OthersUserInfoFragment();
        Bundle args = new Bundle();
        args.putString(OthersUserInfoFragment.EXTRA_USER_ID, uid);
        fragment.setArguments(args);
        if (navigator != null) {
            navigator.startFragment(fragment);
        }
    }

    private void markRead(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < praises.size()) {
            praises.get(position).setRead(true);
        }
    }

    @Override
    public void onClickRefresh() {
        // The retry button reuses the connectivity path, so it does nothing while offline.
        onConnectivityChanged(null);
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        if (getView() != null && ConnectionUtils.isConnected()) {
            errorView.setVisibility(View.GONE);
            refreshLayout.startRefresh();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start use the same name so the stats calls pair up.
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Message Praise");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Message Praise");
    }
}
