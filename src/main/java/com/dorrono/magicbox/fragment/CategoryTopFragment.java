/*
 * Shows a refresh-only list of videos for one category, logged to page stats as "Category Top10",
 * inside a parent CategoryDetailFragment whose FragmentHelper it borrows. onCreate wires the
 * adapter to the items list, and onCreateView starts a refresh when that list is empty or
 * otherwise restores the scroll position saved by onDestroyView. A refresh asks CategoryTopUtil
 * for the current categoryId, and onSuccess or onError stop the spinner, replace the list and
 * toggle the full-page error view. setCategoryId should run before the view is built, since it
 * empties the list and the next onCreateView uses that emptiness to start a refresh for the new
 * id.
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
import com.dorrono.libs.magicbaselib.utils.category.CategoryTopUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryVideo;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.CategoryTopAdapter;
import com.dorrono.magicbox.adapter.DiscoveryVideoAdapter;
import com.dorrono.magicbox.main.CategoryDetailFragment;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;

public class CategoryTopFragment extends Fragment implements CategoryTopUtil.CategoryTopCallback, ConnectionUtils.ConnectivityListener, MagicRefreshLayout.LoadingListener, DiscoveryVideoAdapter.DiscoveryItemListener, LoadingPageErrorView.OnErrorRefreshListener {
    
    /**
     * The same list object is handed to the adapter in onCreate, then filled in place by onSuccess
     * and cleared by setCategoryId; it is never reassigned.
     */
    private ArrayList<VideoDetail> items = new ArrayList<>();
    
    private CategoryTopAdapter adapter;
    
    private FragmentHelper navigator;
    
    private MagicRefreshLayout refreshLayout;
    
    private LoadingPageErrorView errorView;
    
    private String categoryId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be added as a child of a CategoryDetailFragment; any other parent
        // fails this cast.
        navigator = ((CategoryDetailFragment) getParentFragment()).getFragmentHelper();
        adapter = new CategoryTopAdapter(this, navigator);
        adapter.setItemListener(this);
        adapter.setItems(items);
        // Paired with removeListener in onDestroy, so connectivity callbacks can arrive while no
        // view exists; onRefresh touches no views, so that is harmless.
        ConnectionUtils.addListener(this);
    }
    
    /**
     * A null id is ignored and the same id keeps the loaded videos; only a different id empties
     * the list. No refresh or adapter notification happens here.
     */
    public void setCategoryId(String categoryId) {
        if (categoryId != null && !categoryId.equals(this.categoryId)) {
            this.categoryId = categoryId;
            this.items.clear();
        }
        
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_category_sub, container, false);
        refreshLayout = (MagicRefreshLayout)view.findViewById(R.id.categorySubMagicRefreshLayout);
        // The pull spinner comes to rest past the sub-title height plus a further 57 dp.
        refreshLayout.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.category_sub_title_height) + DensityUtil.dipToPx(getActivity(), 57.0F));
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);

        errorView = (LoadingPageErrorView) view.findViewById(R.id.categoryNewErroLayout);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_FULL);
        errorView.setOnClickErrorToRefreshListener(this);

        // An empty list covers both first creation and a category change; otherwise the videos
        // survived a view teardown and only the scroll position needs restoring.
        if (items.size() == 0) {
            refreshLayout.startRefresh();
            MagicLog.debug("startRefresh");
        } else {
            if (listState != null) {
                refreshLayout.getLoadMoreRecylerView().getLayoutManager().onRestoreInstanceState(listState);
            }
        }

        return view;
    }

    private Parcelable listState;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Read before refreshLayout is set to null below.
        listState = refreshLayout.getLoadMoreRecylerView().getLayoutManager().onSaveInstanceState();
        // Dropping the view references makes late onSuccess or onError calls skip the view work
        // through their null checks.
        errorView = null;
        refreshLayout = null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionUtils.removeListener(this);
    }
    
    /**
     * Nothing is paged; the whole list comes from a single refresh.
     */
    @Override
    public void onLoadMore() {
        
    }
    
    @Override
    public void onRefresh() {
        MagicLog.debug("请求Top10 category id=" + categoryId);
        // The result arrives later at onSuccess or onError on this fragment.
        CategoryTopUtil.getInstance().refresh(categoryId, this);
    }
    
    @Override
    public void onItemClick(int position, VideoDetail detail) {
        if (detail != null) {
            DetailVideoPlayFragment.createArguments(this, detail, true, "7", "FindCategory_Top10ClickVideo");
        }
    }
    
    @Override
    public void onItemLongClick(int position, VideoDetail detail) {}
    
    @Override
    public void onSuccess(ArrayList<CategoryVideo> videos) {
        // A result that arrives after the fragment has left its activity is dropped, and the list
        // stays as it was.
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            // Replaces the list rather than appending to it; the CategoryVideo list fits because
            // it is added to a VideoDetail list.
            items.clear();
            items.addAll(videos);
            adapter.notifyDataSetChanged();

            updateErrorViewVisibility();
        }
    }
    
    @Override
    public void onError(String reason) {
        if (getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            // Old videos are kept on failure, so the error page appears only if nothing was loaded
            // before.
            updateErrorViewVisibility();
        }
    }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    private void updateErrorViewVisibility(){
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
    public void onClickRefresh() {
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Category Top10");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Category Top10");
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Any connectivity change refreshes, even when videos are already shown.
        onRefresh();
    }
}
