/*
 * A SwipeRefreshLayout that finds a LoadMoreRecyclerView among its descendants and joins
 * pull-to-refresh and load-more into one LoadingListener. After inflation, bindRecyclerView
 * registers this layout as the list's load-more listener and more-content checker and as its own
 * refresh listener. Refresh goes through startRefresh and stopRefresh; a startRefresh before the
 * first layout is held in refreshPending and run by a one-shot global layout listener.
 * hasMoreContent blocks load-more during a refresh, and in one-at-a-time mode isEnabled reports
 * false while either is running.
 */
package com.dorrono.libs.magicbaselib.utils.view.refresh;

import android.content.Context;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.R;

public class MagicRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.MoreContentChecker, LoadMoreRecyclerView.LoadMoreListener {

    private LoadMoreRecyclerView recyclerView;
    private boolean layoutReady = false;

    //一般在startRefresh()的时候，此时布局还未执行，回调设置也还没执行，无法进行下拉刷新，在此做处理可在首次进入的时，进行pendingRefresh操作，等layout好了后立即执行
    private boolean refreshPending = false;
    //指定是否只上下加载或者刷新
    private boolean onlyRefreshOrLoading;

    private LoadMoreRecyclerView.MoreContentChecker moreContentChecker;
    private LoadingListener loadingListener;

    public MagicRefreshLayout(Context context) {
        this(context, null);
        init();
    }

    public MagicRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so a pending refresh runs at most once, after the
                // first layout pass.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutReady = true;
                if (refreshPending) {
                    refreshPending = false;
                    // Calls the superclass setter directly, since this class's setRefreshing
                    // always throws.
                    MagicRefreshLayout.super.setRefreshing(true);
                    onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the search for the list waits until here.
        bindRecyclerView();
    }

    /**
     * 重新绑定RecyclerView
     *
     * @return 是否绑定成功
     */
    public boolean bindRecyclerView() {
        // Binding again turns one-at-a-time mode back on, overriding an earlier
        // setCanOnlyRefreshOrLoading(false).
        onlyRefreshOrLoading = true;
        findRecyclerView(this);
        // If no list is found nothing is registered and false is returned.
        if (recyclerView != null) {
            recyclerView.setOnLoadMoreListener(this);
            recyclerView.setOnCheckMoreContentListener(this);
            setColorSchemeResources(R.color.loading_color, R.color.loading_color, R.color.loading_color);
            super.setOnRefreshListener(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        // In one-at-a-time mode, reporting disabled while a refresh or load runs keeps
        // SwipeRefreshLayout, which checks isEnabled, from taking a new pull.
        return super.isEnabled() && !(onlyRefreshOrLoading && isLoadingOrRefreshing());
    }

    /**
     * 设置是否哟指定同时只能上下加载或者刷新， 如果需要同时上下加载刷新传入false
     */
    public void setCanOnlyRefreshOrLoading(boolean canOnlyRefreshOrLoading) {
        onlyRefreshOrLoading = canOnlyRefreshOrLoading;
    }

    /**
     * 获取是否只能直接上下加载或者刷新
     */
    public boolean getCanOnlyRefreshOrLoading() {
        return onlyRefreshOrLoading;
    }

    private void findRecyclerView(View view) {
        // Stops at the first match in depth-first child order, and a list that is already bound is
        // kept on later calls.
        if (recyclerView != null) {
            return;
        }
        if (view instanceof LoadMoreRecyclerView) {
            recyclerView = (LoadMoreRecyclerView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount() && recyclerView == null; i++) {
                View child = viewGroup.getChildAt(i);
                findRecyclerView(child);
            }
        }
    }

    public LoadMoreRecyclerView getLoadMoreRecylerView() {
        return recyclerView;
    }

    /**
     * Check if recycler view can scroll up
     *
     * @return true if recycler view can scroll up
     */
    private boolean canRecyclerScrollUp() {
        // Below API 14 a positive scrollY also counts as being scrolled down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ViewCompat.canScrollVertically(recyclerView, -1) || recyclerView.getScrollY() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return ViewCompat.canScrollVertically(recyclerView, -1);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Reporting that the child can scroll up while loading more keeps a pull from starting a
        // refresh during a load.
        return canRecyclerScrollUp() || recyclerView.isLoadingMore();
    }

    public boolean isLoadingOrRefreshing() {
        // A pending refresh counts, so a second startRefresh before layout is ignored.
        return isRefreshing() || (recyclerView.isLoadingMore() || refreshPending);
    }

    /**
     * Set recycler view's adapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        } else {
            MagicLog.warn("MagicRefreshLayout not inflated");
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layout);
        } else {
            MagicLog.warn("MagicRefreshLayout not inflated");
        }
    }

    @MainThread
    public void startRefresh() {
        // With no loading listener the call does nothing, not even marking a pending refresh.
        if (!isLoadingOrRefreshing() && loadingListener != null) {
            if (layoutReady) {
                super.setRefreshing(true);
                onRefresh();
            } else {
                refreshPending = true;
            }
        }
    }

    @MainThread
    public void stopRefresh() {
        // A running load is ended first; only when none runs is the refresh spinner stopped, after
        // which the list re-checks for a further load.
        if (recyclerView.isLoadingMore()) {
            recyclerView.setLoadingMore(false);
        } else if (isRefreshing()) {
            super.setRefreshing(false);
            recyclerView.postLoadCheck();
        }
        // Clears a refresh still waiting for layout so it does not start later.
        refreshPending = false;
    }

    /**
     * Always throws.
     * Use {@link #startRefresh()} {@link #stopRefresh()} instead
     */
    @Override
    public final void setRefreshing(boolean refreshing) {
        throw new IllegalStateException("Should call #startRefresh");
    }

    public void setOnCheckMoreContentListener(LoadMoreRecyclerView.MoreContentChecker moreContentChecker) {
        this.moreContentChecker = moreContentChecker;
    }

    public void setOnLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * This method should not be called
     */
    @Deprecated
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        throw new IllegalArgumentException("该方法调用已经无效");
    }


    @Override
    public boolean hasMoreContent() {
        // With no checker there is never more content, and none is reported while refreshing,
        // which also keeps startLoadMore from starting during a refresh.
        return (moreContentChecker != null ? moreContentChecker.hasMoreContent() : false) && !isRefreshing();
    }

    @Override
    public void onLoadMore() {
        // A second guard against a refresh in progress; the footer is updated only when the load
        // is forwarded.
        if (!isRefreshing()) {
            if (loadingListener != null) {
                loadingListener.onLoadMore();
            }
            recyclerView.updateFooterState();
        }
    }

    @Override
    public void onRefresh() {
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
        // Runs while isRefreshing is true, so hasMoreContent is false and the footer shows the end
        // state unless a load is running.
        recyclerView.updateFooterState();
    }

    /**
     * One listener receives both refresh and load-more callbacks.
     */
    public interface LoadingListener extends SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    }
}
