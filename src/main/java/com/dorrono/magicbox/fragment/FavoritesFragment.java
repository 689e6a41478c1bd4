/*
 * Shows a pull-to-refresh, paged list of favorite videos, either for the signed-in user's own
 * profile or for another user's profile chosen with setUserId. updateUi picks a loader and starts
 * the refresh layout. The layout then calls back into onRefresh or onLoadMore, and the loader
 * reports through onPage or onError. Pages are merged into the items list that the adapter shares,
 * and then the empty, error and footer views are updated. A refresh asked for before the view
 * exists is remembered in needRefresh and run from onCreateView. setOwnProfile and setUserId are
 * meant to be called before the view is created, since onCreateView and updateUi read them.
 */
package com.dorrono.magicbox.fragment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.favorite.item.SyncState;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.storage.PageCallback;
import com.dorrono.libs.magicbaselib.utils.user.FavoriteManager;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.DividerDecoration;
import com.dorrono.magicbox.adapter.FavoritesAdapter;
import com.dorrono.magicbox.adapter.PersonalVideoInfoAdapter;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements ConnectionUtils.ConnectivityListener,
        PageCallback<SyncState>, LoadMoreRecyclerView.MoreContentChecker,
        MagicRefreshLayout.LoadingListener, PersonalVideoInfoAdapter.PersonalItemListener, LoadingPageErrorView.OnErrorRefreshListener {

    public static final String TAG = "FavoritesFragment";
    private String userId;
    /**
     * Null until the first updateUi, and replaced by a new loader on every refresh; hasMoreContent
     * treats null as "no more pages".
     */
    private FavoriteManager.FavoriteListLoader favoriteData;
    /**
     * The adapter holds this same list instance from onCreate, so onPage changes it in place and
     * then notifies the adapter; reassigning the field would cut that link.
     */
    private ArrayList<SyncState> items = new ArrayList<>();
    private MagicRefreshLayout refreshLayout;
    private FragmentHelper mainHelper;
    /**
     * True while a next-page load is in flight, false for a first-page refresh; onPage uses it to
     * choose between appending and replacing.
     */
    private boolean loadingMore;

    private LinearLayout emptyLayout;
    private LoadingPageErrorView errorView;
    private ImageView emptyImage;
    private TextView emptyText;

    private FavoritesAdapter adapter;
    /**
     * Set when a refresh is asked for while no view is bound; onCreateView runs the refresh and
     * updateUi clears the flag.
     */
    private boolean needRefresh;

    private boolean ownProfile = false;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHelper = FragmentHelper.findHelper(this);
        adapter = new FavoritesAdapter(this);
        adapter.setItemListener(this);
        // Registered here and removed in onDestroy, so connectivity changes reach the fragment for
        // its whole life, not just while a view exists.
        adapter.setItems(items);
        ConnectionUtils.addListener(this);

        MagicLog.debug(TAG, "FavoritesFragment #onCreate   " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MagicLog.debug(TAG, "FavoritesFragment #onDestroy   " + this);
        ConnectionUtils.removeListener(this);
        adapter.setItemListener(null);
        adapter = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorites, container, false);

        refreshLayout = (MagicRefreshLayout) root.findViewById(R.id.favoritesMagicRefreshLayout);

        // Only another user's profile drops the list's padding; the own-profile list keeps the
        // layout's padding.
        if (!ownProfile) {
            LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.favoriteRecyclerView);
            recyclerView.setPadding(0, 0, 0, 0);
        }
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.getLoadMoreRecylerView().addItemDecoration(new DividerDecoration(getActivity()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);

        errorView = (LoadingPageErrorView) root.findViewById(R.id.favoriteErroLayout);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_PARTIAL);
        errorView.setOnClickErrorToRefreshListener(this);

        bindEmptyViews(root);

        // Runs a refresh that was deferred because updateUi or a connectivity change came in
        // before this view existed.
        if (needRefresh) {
            refresh();
        }

        MagicLog.debug(TAG, "FavoritesFragment#onCreateView");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearEmptyViews();
        errorView.setOnClickErrorToRefreshListener(null);
        errorView = null;
        // The adapter lives from onCreate to onDestroy, longer than the view, so it is detached
        // here to release the destroyed layout.
        refreshLayout.setAdapter(null);
        refreshLayout = null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    public void updateUi(boolean isRefresh) {
        // A call with isRefresh false does something only when no loader exists yet; for example,
        // updateUi(false) after a successful load does nothing.
        if (isRefresh || favoriteData == null) {
            if (refreshLayout != null) {
                MagicLog.debug(TAG, "FavoritesFragment#updateUi  MagicRefreshLayout != null");
                needRefresh = false;
                if (ownProfile) {
                    String uid;
                    // For the own profile, a null or empty userId is passed to createLoader as
                    // null.
                    if (TextUtils.isEmpty(userId)) {
                        uid = null;
                    } else {
                        uid = userId;
                    }
                    MagicLog.debug(TAG, "FavoritesFragment#updateUi 个人中心 uid = " + uid);
                    favoriteData = FavoriteManager.getInstance().createLoader(uid);
                } else {
                    if (TextUtils.isEmpty(userId)) {
                        MagicLog.debug(TAG, "FavoritesFragment#updateUi 他人UserId为空");
                    }
                    MagicLog.debug(TAG, "FavoritesFragment#updateUi  他人页面 uid = " + userId);
                    favoriteData = FavoriteManager.getInstance().createServerLoader(userId);
                }
                // The fetch itself happens in onRefresh, which this fragment registered as the
                // layout's loading listener.
                refreshLayout.startRefresh();
            } else {
                MagicLog.debug(TAG, "FavoritesFragment#updateUi  MagicRefreshLayout == null");
                needRefresh = true;
            }
        }
    }

    public void refresh() {
        updateUi(true);
    }

    @Override
    public boolean hasMoreContent() {
        return favoriteData == null ? false : favoriteData.hasMore();
    }

    @Override
    public void onLoadMore() {
        // Another user's list always loads the next page, while the own profile loads only when
        // logged in; otherwise the spinner is stopped. favoriteData must already exist here.
        if ((UserUtil.getInstance().isLoggedIn() && ownProfile) || !ownProfile) {
            loadingMore = true;
            favoriteData.load(this);
        } else {
            refreshLayout.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        // Resetting before load makes the loader start from the first page, and loadingMore=false
        // makes onPage replace the list.
        favoriteData.reset();
        favoriteData.load(this);
    }

    @Override
    public void onItemClick(int position, VideoDetail video) {
        if (video != null) {
            // Builds the detail fragment's arguments with the like state set to 0 for the own
            // profile and -1 for others.
            DetailVideoPlayFragment.createArguments(this, video, "8")
                    .putInt("video_like_state", ownProfile ? 0 : -1);
        }
    }

    @Override
    public void onItemLongClick(int position, VideoDetail video) {

    }

    private void bindEmptyViews(View root) {
        emptyLayout = (LinearLayout) root.findViewById(R.id.emptyLayout);
        emptyImage = (ImageView) root.findViewById(R.id.emptyImageView);
        emptyText = (TextView) root.findViewById(R.id.emptyTextView);
        emptyImage.setImageDrawable(getResources().getDrawable(R.mipmap.blank_like));
        emptyText.setText(getResources().getString(R.string.empty_favorite));
    }

    private void clearEmptyViews() {
        emptyLayout = null;
        emptyImage = null;
        emptyText = null;
        emptyText = null;
    }

    public void updateEmptyState() {
        // A null errorView means no view is bound, and the view-dependent fields are also null.
        if (errorView == null) {
            // No view is bound, so there is nothing to show or hide.
        } else if (items.size() == 0) {
            // With an empty list, being offline shows the error view and being online shows the
            // empty placeholder; with items, both are hidden.
            if (!ConnectionUtils.isConnected()) {
                if (errorView != null) {
                    emptyLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                errorView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.invalidate();
            }
        } else {
            errorView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.getLoadMoreRecylerView().updateFooterState();
        }
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Any connectivity change reloads from the first page; if no view exists, the reload waits
        // for onCreateView.
        refresh();
    }

    public void setOwnProfile(boolean ownProfile) {
        this.ownProfile = ownProfile;
    }

    @Override
    public void onPause() {
        super.onPause();
        MagicLog.debug(TAG, "FavoritesFragment #onPause");
        // Paired with the onPageStart call in onResume under the same "Favorite" tag.
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Favorite");
    }

    @Override
    public void onResume() {
        super.onResume();
        MagicLog.debug(TAG, "FavoritesFragment #onResume");
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Favorite");
    }

    @Override
    public void onPage(List<SyncState> items, boolean hasMore) {
        // A null activity means the fragment is detached, so the page is dropped.
        if (getActivity() != null) {
            MagicLog.debug("tony", "onDataSuccess 1");
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            MagicLog.debug("tony", "onDataSuccess 2");
            if (!loadingMore) {
                this.items.clear();
            }
            // Read after any clear, so a refresh starts at 0. For example, appending a 10-item
            // page to 20 items inserts the range (20, 10).
            int startPosition = this.items.size();
            this.items.addAll(items);

            MagicLog.debug("tony", "favorite totalCount: " + this.items.size());

            if (!loadingMore) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(startPosition, items.size());
            }

            updateEmptyState();
        }
    }

    @Override
    public void onError(String error) {
        // Items already shown are kept; the error or empty view appears only if the list is empty.
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            updateEmptyState();
        }
    }

    @Override
    public void onClickRefresh() {
        refresh();
    }
}
