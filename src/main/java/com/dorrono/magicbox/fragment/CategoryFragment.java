/*
 * Shows the categories in a two-column grid, with a full-screen error view for an empty list. The
 * categories list belongs to the fragment and is shared by reference with the adapter, so it
 * outlives view recreation. onRefresh fetches categories (possibly from cache) and replaces the
 * list contents on success. onActivityCreated refreshes only when the list is empty; otherwise it
 * restores the grid scroll state saved in onDestroyView. Regained connectivity and taps on the
 * error view both trigger a refresh, and tapping an item opens a category detail fragment and
 * reports stats events.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.libs.magicbaselib.utils.category.CategoryUtil;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.CategoryAdapter;
import com.dorrono.magicbox.adapter.GridItemDecoration;
import com.dorrono.magicbox.main.CategoryDetailFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;

import me.tangye.utils.async.resolver.DirectResolver;

public class CategoryFragment extends Fragment implements ConnectionUtils.ConnectivityListener,
        LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, CategoryAdapter.CategoryItemListener, LoadingPageErrorView.OnErrorRefreshListener {

    private MagicRefreshLayout refreshLayout;
    private CategoryAdapter adapter;
    private FragmentHelper eventHelper;
    private GridLayoutManager gridLayoutManager;
    private Parcelable savedLayoutState;
    private LoadingPageErrorView errorView;
    /**
     * Handed to the adapter in onCreate and changed only in place (clear/addAll), so the adapter
     * always sees the current contents.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHelper = FragmentHelper.findHelper(this);
        adapter = new CategoryAdapter(this);
        adapter.setItemListener(this);
        adapter.setItems(categories);
        // Registered in onCreate and removed in onDestroy, so a refresh can start while no view
        // exists. The fetch callbacks therefore null-check the views.
        ConnectionUtils.addListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        refreshLayout = (MagicRefreshLayout) root.findViewById(R.id.categoryMagicRefreshLayout);
        // The refresh spinner stops below the status and title bar height plus 57dp.
        refreshLayout.setProgressViewEndTarget(false, this.getResources().getDimensionPixelSize(R.dimen.status_title_height) + DensityUtil.dpToPx(getContext(), 57));
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.getLoadMoreRecylerView().addItemDecoration(new GridItemDecoration());
        refreshLayout.setEnabled(false);
        final GridLayoutManager layoutManager = gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanIndex(int position, int spanCount) {
                // Columns alternate by position, so even positions sit in column 0 and odd
                // positions in column 1.
                return position % spanCount;
            }

            @Override
            public int getSpanSize(int position) {
                // Only a last item at an even position spans both columns. With 5 items, position
                // 4 is last and even, so it is full width; with 4 items, position 3 is odd and
                // keeps one column.
                if (position == layoutManager.getItemCount() - 1 && position % 2 == 0) {
                    return 2;
                }
                return 1;
            }
        });
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);
        errorView = (LoadingPageErrorView) root.findViewById(R.id.categoryErroLayout);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_FULL);
        errorView.setOnClickErrorToRefreshListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty list means nothing has loaded yet. Otherwise the saved scroll state is applied
        // once and then cleared.
        if (categories.size() == 0) {
            refreshLayout.startRefresh();
            MagicLog.debug("startRefresh Category");
        } else {
            refreshLayout.stopRefresh();
            if (savedLayoutState != null) {
                gridLayoutManager.onRestoreInstanceState(savedLayoutState);
                savedLayoutState = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout.stopRefresh();
        refreshLayout.setOnLoadingListener(null);
        refreshLayout.setOnCheckMoreContentListener(null);
        // Saved before gridLayoutManager is dropped, for onActivityCreated to restore when the
        // view is recreated.
        savedLayoutState = gridLayoutManager.onSaveInstanceState();
        refreshLayout = null;
        gridLayoutManager = null;
        errorView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's listener and items so it keeps no reference to this fragment or to
        // the list.
        if (adapter != null) {
            adapter.setItemListener(null);
            adapter.setItems(null);
            adapter = null;
        }
        ConnectionUtils.removeListener(this);
    }


    @Override
    public boolean hasMoreContent() {
        // Categories arrive in a single fetch, so paging is never requested and onLoadMore does
        // nothing.
        return false;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Refreshes only when the new state is connected; a lost connection leaves the current
        // list as it is.
        if (ConnectionUtils.isConnected()) {
            onRefresh();
        }
    }

    @Override
    public void onItemClick(int position, CategoryItem item) {
        // The cast requires the host activity to be a BaseActivity.
        CategoryDetailFragment fragment = ((BaseActivity) getActivity()).instantiateFragment(CategoryDetailFragment.class);
        fragment.setCategory(item);
        eventHelper.startFragment(fragment);
        // Two events are sent: a generic one and one named by position, e.g. "Click_Category_3"
        // for the fourth item.
        PostStatsUtil.getInstance().reportEvent(getActivity(), "FindCategory_ClickCate");
        MagicLog.debug("OnCategoryItemClick", "item: Click_Category_" + position);
        PostStatsUtil.getInstance().reportEvent(getActivity(), "Click_Category_" + position);
    }

    @Override
    public void onItemLongClick(int position, CategoryItem item) {

    }

    @Override
    public void onRefresh() {
        // The result may arrive after the fragment has left its activity, so both branches check
        // getActivity. refreshLayout is null while no view exists. On failure the old list is
        // kept, and the error view appears only when that list is empty.
        CategoryUtil.getInstance().fetchCategoriesWithCache().then(new DirectResolver<ArrayList<CategoryItem>, ArrayList<CategoryItem>>() {
            @Override
            public ArrayList<CategoryItem> resolve(final ArrayList<CategoryItem> param) {
                MagicLog.debug("tony", "category resolve: " + param.size());
                if (getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.stopRefresh();
                    }
                    categories.clear();
                    categories.addAll(param);
                    adapter.notifyDataSetChanged();
                    updateErrorView();
                }
                return null;
            }

            @Override
            public ArrayList<CategoryItem> reject(Exception exception) {
                MagicLog.debug("tony", "category reject");
                if (getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.stopRefresh();
                    }
                    updateErrorView();
                }
                return null;
            }

        });

        MagicLog.info("onRefresh");
    }

    /**
     * 根据当前的状态，更新错误页面的显示和隐藏
     */
    private void updateErrorView() {
        // Besides toggling the error view, the footer of the list is refreshed so that it reflects
        // the new contents.
        if (categories.size() == 0) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.getLoadMoreRecylerView().updateFooterState();
        }
    }

    @Override
    public void onClickRefresh() {
        onRefresh();
    }
}
