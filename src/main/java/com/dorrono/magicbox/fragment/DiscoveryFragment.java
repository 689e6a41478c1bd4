/*
 * Shows a paged feed of posts below a banner header, loaded through one DiscoveryPager for the
 * fragment's lifetime. Pull-to-refresh, load-more, taps on the error page and connectivity changes
 * with an empty list all go to the pager, which reports to onSuccess or onFailure along with
 * fromCache and paging flags. A non-paging result replaces banners and posts and puts a
 * placeholder post at index 0, while a paging result appends posts. Taps open articles through
 * WebSchemeRouter and videos in the player. The adapter outlives each view: onDestroyView saves
 * the scroll state and detaches it, and onDestroy clears its data.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryBanner;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryCallback;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryData;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryPost;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryUtil;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.DiscoveryAdapter;
import com.dorrono.magicbox.adapter.DiscoveryVideoAdapter;
import com.dorrono.magicbox.adapter.SearchEntryAdapter;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment implements DiscoveryCallback<DiscoveryData>, ConnectionUtils.ConnectivityListener, LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, DiscoveryVideoAdapter.DiscoveryItemListener, LoadingPageErrorView.OnErrorRefreshListener {

    public static final String TAG = "DiscoveryFragment";
    /**
     * Post content type codes tested in onItemClick; a post of any other type does nothing when
     * tapped.
     */
    private static final String TYPE_VIDEO = "0";
    private static final String TYPE_ARTICLE = "1";

    /**
     * Both lists are handed to the adapter in onCreate and then changed in place by onSuccess.
     */
    private List<DiscoveryPost> items = new ArrayList<>();
    private List<DiscoveryBanner> headerItems = new ArrayList<>();
    private DiscoveryUtil.DiscoveryPager pager;
    private DiscoveryAdapter adapter;
    
    private FragmentHelper navigator;
    private LinearLayoutManager layoutManager;
    private MagicRefreshLayout refreshLayout;
    private LoadingPageErrorView errorView;

    /**
     * Set in onCreate and cleared after the first non-paging result that has posts, so the jump to
     * the special position happens once per fragment instance.
     */
    private boolean needsInitialScroll;
    /**
     * Passed to every refresh; it turns false once any cached result, success or failure, reaches
     * a live view.
     */
    private boolean isFirstPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MagicLog.debug("discovery fragment");
        super.onCreate(savedInstanceState);
        navigator = FragmentHelper.findHelper(this);
        // A SearchEntryAdapter fills the DiscoveryAdapter field.
        adapter = new SearchEntryAdapter(this, navigator);
        adapter.setItemListener(this);
        adapter.setItems(items);
        adapter.setBanners(headerItems);
        // One pager per fragment instance, so the paging position survives view recreation.
        pager = DiscoveryUtil.getInstance().createPager();
        ConnectionUtils.addListener(this);
        needsInitialScroll = true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MagicLog.info(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.discoveryMagicRefreshLayout);
        errorView = (LoadingPageErrorView) view.findViewById(R.id.discoveryErroLayout);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_FULL);
        errorView.setOnClickErrorToRefreshListener(this);
        // Rebuilt with each view and kept in a field for saving, restoring and the initial scroll.
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // The pull spinner comes to rest past the status title height plus 67 dp.
        refreshLayout.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.status_title_height) + DensityUtil.dipToPx(getActivity(), 67.0F));
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MagicLog.info(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView: an empty list starts a refresh, otherwise the saved scroll
        // state is applied and then cleared so it is applied only once.
        if (items.size() == 0) {
            refreshLayout.startRefresh();
        } else {
            refreshLayout.stopRefresh();
            if (listState != null) {
                layoutManager.onRestoreInstanceState(listState);
                listState = null;
            }
        }
    }

    private Parcelable listState;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner and listeners are unhooked before the view references are dropped.
        refreshLayout.stopRefresh();
        refreshLayout.setOnLoadingListener(null);
        refreshLayout.setOnCheckMoreContentListener(null);
        // Saved while the adapter is still attached and its rows are still laid out.
        listState = layoutManager.onSaveInstanceState();
        refreshLayout.setAdapter(null);
        if (adapter != null) {
            // The adapter is released with each view and attached again by the next onCreateView.
            adapter.release();
        }

        refreshLayout = null;
        layoutManager = null;
        errorView = null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.setItemListener(null);
            // The adapter is nulled only here; later results cannot reach it, because onSuccess
            // and onFailure return early once getView() is null.
            adapter.setItems(null);
            adapter.setBanners(null);
            adapter = null;
        }
        ConnectionUtils.removeListener(this);
    }
    
    @Override
    public boolean hasMoreContent() {
        // Without a pager the list reports that there is no more content.
        return pager != null ? pager.hasMore() : false;
    }
    
    @Override
    public void onLoadMore() {
        MagicLog.logCaller();
        if (pager != null) {
            pager.loadMore(this);
        }
        
    }
    
    @Override
    public void onRefresh() {
        MagicLog.logCaller();
        if (pager != null) {
            // Passes whether no cached result has been seen yet.
            pager.refresh(isFirstPage, this);
        }
    }

    private void updateErrorViewVisibility() {
        if (items.size() == 0) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onItemClick(int position, VideoDetail video) {
        // The item is cast to DiscoveryPost, because the adapter's items come from the posts list;
        // the null check covers a null item.
        DiscoveryPost discoveryItem = (DiscoveryPost) video;
        if (discoveryItem != null) {
            String contentType = discoveryItem.getContentType();
            MagicLog.debug(TAG, "discoveryItem.getContentType(): " +contentType);
            if (TYPE_ARTICLE.equals(contentType)) {
                WebSchemeRouter.openUrl(discoveryItem.getLink(), navigator, false, "1");
            } else if (TYPE_VIDEO.equals(contentType)) {
                DetailVideoPlayFragment.createArguments(this, video, "1", "FindHot_ClickVideo");
            }
        }
    }
    
    @Override
    public void onItemLongClick(int position, VideoDetail video) {}

    @Override
    public void onClickRefresh() {
        onRefresh();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Discovery");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Discovery");
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Only an empty feed is refreshed, so content on screen is not reloaded.
        if (items.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onSuccess(DiscoveryData discoveryData, boolean fromCache, boolean paging) {
        // Results that arrive without a view are dropped, flag updates included.
        if (getView() != null) {
            // A cached result leaves the spinner running; only a non-cached result stops it.
            if (fromCache) {
                isFirstPage = false;
            } else {
                refreshLayout.stopRefresh();
            }

            int start;
            // Both lists are cleared and the adapter notified at once, so it never shows rows for
            // posts that are gone; banners are then set again.
            if (!paging) {
                items.clear();
                headerItems.clear();
                adapter.notifyDataSetChanged();
                if (discoveryData != null) { //header
                    List<DiscoveryBanner> banners = discoveryData.getBanners();
                    if (banners != null && !banners.isEmpty()) {
                        headerItems.addAll(banners);
                        adapter.setBanners(headerItems);
                    }
                }

            }
            // The index where new posts begin, taken after any clear; with 21 items and 10 new
            // posts, rows 21 to 30 are announced as inserted.
            start = items.size();
            if (discoveryData != null) {
                List<DiscoveryPost> newPosts = discoveryData.getPosts();
                // A non-paging result with no posts leaves the list empty with no placeholder, so
                // the error page appears for a fresh load.
                if (newPosts != null && !newPosts.isEmpty()) {
                    items.addAll(newPosts);
                    // The placeholder is inserted only on non-paging loads, after the posts are
                    // appended, so it stays at index 0 and paged loads add no second one.
                    if (!paging) {
                        items.add(0, new DiscoveryPost()); //adapter中有针对此item的特殊处理, 用于显示搜索条目
                        adapter.notifyDataSetChanged();
                        if (needsInitialScroll) {
                            int specialPosition = adapter.getSpecialPosition();
                            // Offset 0 puts the adapter's special position at the top of the list.
                            layoutManager.scrollToPositionWithOffset(specialPosition, 0);
                            needsInitialScroll = false;
                        }
                    } else {
                        adapter.notifyItemRangeInserted(start, newPosts.size());
                    }

                }  //no more content
            }

            // The error page only tracks fresh, non-paging loads; cached and paged results leave
            // it as it is.
            if (!fromCache && !paging) {
                updateErrorViewVisibility();
            }
        }
    }

    @Override
    public void onFailure(final String reason, boolean fromCache, boolean paging) {
        if (getView() != null) {
            if (fromCache) {
                isFirstPage = false;
            } else {
                refreshLayout.stopRefresh();
            }

            // Loaded posts are kept on failure, so the error page appears only when the list is
            // empty.
            if (!fromCache && !paging) {
                updateErrorViewVisibility();
            }
        }
    }
}
