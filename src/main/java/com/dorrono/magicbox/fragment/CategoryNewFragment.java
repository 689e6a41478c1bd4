/*
 * Lists the videos of one category, chosen by setCategoryId, in a vertical list with
 * pull-to-refresh and paging. onRefresh asks CategoryListUtil for fresh results with this fragment
 * as the callback. onLoadMore asks for the page after the last loaded video through a wrapper
 * callback, and refreshSerial lets that wrapper drop pages requested before a newer refresh. Both
 * routes end in onSuccess or onError, where loadingMore picks between replacing and appending, and
 * hasMore is recomputed against the reported total. The videos and the saved scroll state live in
 * the fragment across view recreation.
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
import android.view.animation.Animation;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.category.CategoryListUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryVideo;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.CategoryNewAdapter;
import com.dorrono.magicbox.adapter.DiscoveryVideoAdapter;
import com.dorrono.magicbox.main.CategoryDetailFragment;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;

public class CategoryNewFragment extends Fragment implements CategoryListUtil.CategoryListCallback, ConnectionUtils.ConnectivityListener,
        LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, DiscoveryVideoAdapter.DiscoveryItemListener, LoadingPageErrorView.OnErrorRefreshListener {

    private ArrayList<VideoDetail> videos = new ArrayList<>();
    private String categoryId;
    private CategoryNewAdapter adapter;
    private FragmentHelper eventHelper;
    private boolean loadingMore = false;
    private boolean hasMore = true;
    private MagicRefreshLayout refreshLayout;
    private Parcelable savedLayoutState;
    private LoadingPageErrorView errorView;
    /**
     * Incremented by each onRefresh. Page requests capture its value so that stale responses can
     * be recognized.
     */
    private int refreshSerial;

    /**
     * Sets the category id; the loaded videos are cleared only when the id changes.
     */
    public void setCategoryId(String id) {
        // A null id is ignored. Setting the same id again keeps the loaded videos, so onCreateView
        // restores them instead of refreshing.
        if (id != null && !id.equals(categoryId)) {
            categoryId = id;
            videos.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must be a CategoryDetailFragment, or this cast fails; its helper is
        // shared with the adapter.
        eventHelper = ((CategoryDetailFragment) getParentFragment()).getFragmentHelper();
        adapter = new CategoryNewAdapter(this, eventHelper);
        adapter.setItemListener(this);
        adapter.setItems(videos);
        ConnectionUtils.addListener(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_sub, container, false);
        refreshLayout = (MagicRefreshLayout) root.findViewById(R.id.categorySubMagicRefreshLayout);
        refreshLayout.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.category_sub_title_height) + DensityUtil.dpToPx(getActivity(), 57));
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);
        errorView = (LoadingPageErrorView) root.findViewById(R.id.categoryNewErroLayout);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_FULL);
        errorView.setOnClickErrorToRefreshListener(this);
        // An empty list starts a refresh; otherwise the scroll state saved in onDestroyView is
        // restored.
        if (videos.size() == 0) {
            refreshLayout.startRefresh();
            MagicLog.debug("startRefresh");
        } else {
            //恢复上次滑动的位置
            if (savedLayoutState != null) {
                refreshLayout.getLoadMoreRecylerView().getLayoutManager().onRestoreInstanceState(savedLayoutState);
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //存一下滑动位置
        savedLayoutState = refreshLayout.getLoadMoreRecylerView().getLayoutManager().onSaveInstanceState();
        errorView = null;
        refreshLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionUtils.removeListener(this);
    }

    @Override
    public boolean hasMoreContent() {
        return hasMore;
    }

    @Override
    public void onRefresh() {
        MagicLog.debug("请求Latest category id=" + categoryId);
        // Clearing loadingMore makes onSuccess replace the list instead of appending.
        loadingMore = false;
        // Any page request still pending now holds an older serial, so its response is dropped.
        refreshSerial++;
        CategoryListUtil.getInstance().refresh(categoryId, this);
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        // The cursor is the last video's id. With nothing loaded, no request is sent.
        // A page response is dropped when a refresh started after its request.
        if (videos.size() > 0) {
            final int serial = refreshSerial;
            CategoryListUtil.getInstance().loadNextPage(categoryId, videos.get(videos.size() - 1).getVideoId(), new CategoryListUtil.CategoryListCallback() {
                @Override
                public void onSuccess(ArrayList<CategoryVideo> videos, int total) {
                    if (serial == refreshSerial) {
                        CategoryNewFragment.this.onSuccess(videos, total);
                    }
                }

                @Override
                public void onError(String msg) {
                    if (serial == refreshSerial) {
                        CategoryNewFragment.this.onError(msg);
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(ArrayList<CategoryVideo> videos, int total) {
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            // Worked example: with 20 videos loaded and a page of 20 appended with total 55,
            // itemPositionStart is 20, 20 items are inserted from position 20, and 40 < 55 keeps
            // hasMore true. A refresh clears the list first and redraws everything.
            if (!loadingMore) {
                this.videos.clear();
            }
            int itemPositionStart = this.videos.size();
            this.videos.addAll(videos);
            if (this.videos.size() < total) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            if (!loadingMore) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(itemPositionStart, videos.size());
            }
            updateErrorView();
        }

    }

    @Override
    public void onError(String msg) {
        // The current list is kept, and the error view shows only if it is empty.
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            updateErrorView();
        }
    }

    @Override
    public void onItemClick(int position, VideoDetail videoDetail) {
        if (videoDetail != null) {
            // Nothing happens for a null video; otherwise the video and its two stats tags are
            // passed to DetailVideoPlayFragment.createArguments.
            DetailVideoPlayFragment.createArguments(this, videoDetail, true, "6", "FindCategory_NewClickVideo");

        }
    }

    @Override
    public void onItemLongClick(int position, VideoDetail videoDetail) {

    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }


    /**
     * 根据当前的状态，更新错误页面的显示和隐藏
     */
    private void updateErrorView() {
        if (videos.size() == 0) {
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
    public void onClickRefresh() {
        onRefresh();
    }

    /**
     * onPause and onResume pair page-time stats under the name "Category Latest".
     */
    @Override
    public void onPause() {
        super.onPause();
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Category Latest");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Category Latest");
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Refreshes on every connectivity broadcast without checking the connection state. A
        // request that fails reaches onError, which keeps the current list.
        onRefresh();
    }
}
