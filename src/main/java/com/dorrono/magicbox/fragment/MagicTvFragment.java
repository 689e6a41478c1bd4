/*
 * Shows a paged video list fed by MagicTvDataLoader, with a header entry at position 0 followed by
 * video items. The items list belongs to the fragment and is shared with the adapter created in
 * onCreate, so it survives view recreation. onDestroyView saves the scroll position;
 * onActivityCreated restores it, or starts a refresh if the list is empty. onRefresh and
 * onLoadMore both answer through onSuccess or onError, and loadingMore tells onSuccess whether to
 * replace the list or append to it.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.magictv.MagicTvDataLoader;
import com.dorrono.libs.magicbaselib.utils.magictv.MagicTvHeader;
import com.dorrono.libs.magicbaselib.utils.magictv.MagicTvItem;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.DiscoveryVideoAdapter;
import com.dorrono.magicbox.adapter.MagicTvAdapter;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;

public class MagicTvFragment extends Fragment implements MagicTvDataLoader.LoadCallback, ConnectionUtils.ConnectivityListener,
        LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, DiscoveryVideoAdapter.DiscoveryItemListener,
        LoadingPageErrorView.OnErrorRefreshListener {

    private static final String TAG = "MagicTvFragment";
    private MagicRefreshLayout refreshLayout;
    private MagicTvAdapter adapter;
    private FragmentHelper fragmentHelper;
    private RecyclerView.LayoutManager layoutManager;
    private Parcelable layoutState;
    private LoadingPageErrorView errorView;
    /**
     * The same instance is given to the adapter in onCreate; it is cleared and refilled in place
     * and never reassigned, so the adapter always sees current data.
     */
    private ArrayList<VideoDetail> items = new ArrayList<VideoDetail>();
    /**
     * Chooses between replace and append in onSuccess; set by onLoadMore and cleared by onRefresh,
     * so it follows the request started most recently.
     */
    private boolean loadingMore = false;
    /**
     * Returned to the refresh layout through hasMoreContent and recomputed on each successful
     * load.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper = FragmentHelper.findHelper(this);
        adapter = new MagicTvAdapter(this, fragmentHelper);
        adapter.setItemListener(this);
        adapter.setItems(items);
        // Registered for the whole fragment lifetime rather than just the view, and removed in
        // onDestroy.
        ConnectionUtils.addListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magictv, container, false);
        refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.magicTvMagicRefreshLayout);
        // The pull spinner stops at the status/title bar height plus 67 dp below the top.
        refreshLayout.setProgressViewEndTarget(false,
                getResources().getDimensionPixelSize(R.dimen.status_title_height) + DensityUtil.dp2px(getActivity(), 67.0F));
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);
        errorView = (LoadingPageErrorView) view.findViewById(R.id.magicTvErroLayout);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_FULL);
        errorView.setOnClickErrorToRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty list means the view was recreated with data already loaded, so only the
        // scroll position is restored.
        if (items.size() == 0) {
            refreshLayout.startRefresh();
        } else {
            refreshLayout.stopRefresh();
            if (layoutState != null) {
                layoutManager.onRestoreInstanceState(layoutState);
                layoutState = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout.stopRefresh();
        refreshLayout.setOnLoadingListener(null);
        refreshLayout.setOnCheckMoreContentListener(null);
        // Saved before layoutManager is nulled; onActivityCreated applies it once and then clears
        // it.
        layoutState = layoutManager.onSaveInstanceState();
        refreshLayout = null;
        layoutManager = null;
        errorView = null;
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
    public void onLoadMore() {
        loadingMore = true;
        if (items.size() > 0) {
            // The video id of the last item is the paging cursor; with no items, no request is
            // made.
            MagicTvDataLoader.getInstance().reload(items.get(items.size() - 1).getVideoId(), this);
        }
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        MagicTvDataLoader.getInstance().refresh(this);
    }

    @Override
    public void onItemClick(int position, VideoDetail detail) {
        if (detail != null) {
            // Passes this fragment, the clicked item and a fixed entry source code to
            // DetailVideoPlayFragment.
            DetailVideoPlayFragment.createArguments(this, detail, "14");
        }
    }

    @Override
    public void onItemLongClick(int position, VideoDetail detail) {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    private void updateErrorView() {
        if (this.items.size() == 0) {
            // errorView is null between onDestroyView and the next onCreateView, and loader
            // callbacks can arrive in that gap.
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
        this.onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "MagicTV");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "MagicTV");
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Refreshes on every connectivity change, whether or not the last load failed.
        onRefresh();
    }

    @Override
    public void onSuccess(ArrayList<MagicTvItem> datas, int count, MagicTvHeader header) {
        // Results that arrive after the fragment leaves its activity are dropped. refreshLayout is
        // checked separately because the view can be gone while the activity is still attached.
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            // A refresh replaces everything and starts again with the header.
            if (!loadingMore) {
                items.clear();
                items.add(header);
            }
            int startNums = items.size();
            items.addAll(datas);
            // The header is left out of the count. With count 30, a refresh giving the header plus
            // 20 items leaves 20 < 30, so more is expected. Appending 10 more makes 30, which is
            // not below 30, so paging stops.
            if (items.size() - 1 < count) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // A refresh redraws the whole list, while an append only announces the new range. For
            // example, 21 entries plus 10 new ones gives an insert of 10 at position 21.
            if (!loadingMore) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(startNums, datas.size());
            }
            updateErrorView();
        }
    }

    @Override
    public void onError(String hint) {
        // Items already loaded stay on screen after a failed load; the error view appears only if
        // the list is empty.
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            updateErrorView();
        }
    }

}
