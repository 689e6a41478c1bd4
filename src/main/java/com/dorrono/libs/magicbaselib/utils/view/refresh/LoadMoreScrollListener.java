/*
 * Watches a LoadMoreRecyclerView's scrolling and asks it to start loading more once the last
 * visible position comes within a threshold of the item count. Each scroll, or an explicit
 * checkLoadMore call, reads the first and last visible positions from the layout manager, and
 * shouldLoadMore then decides. A load is tried once per change in item count: pendingLoad is set
 * again when the count changes and cleared when startLoadMore succeeds.
 */
package com.dorrono.libs.magicbaselib.utils.view.refresh;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public static final int DEFAULT_THRESHOLD = 5;

    LoadMoreRecyclerView recyclerView;

    /**
     * How many items short of the end loading begins; 5 by default.
     */
    private int threshold = DEFAULT_THRESHOLD;
    private boolean pendingLoad;
    /**
     * Item count at the previous check; a different count means new data arrived, so another load
     * may be tried.
     */
    private int lastItemCount;
    private int lastScrollState;

    private int itemCount;

    public LoadMoreScrollListener(LoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    private boolean shouldLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, visible count 6, threshold 5 and total 20 give 21 >= 20, so a
        // load is due if none is running and pendingLoad is set.
        if (lastItemCount != totalItemCount) {
            // if item count has been changed.
            lastItemCount = totalItemCount;
            pendingLoad = true;
        }

        return !recyclerView.isLoadingMore()
                 && pendingLoad && (firstVisibleItem + visibleItemCount + threshold >= totalItemCount);
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Reacts only to the list this listener was built for.
        if (recyclerView == this.recyclerView) {
            checkLoadMore(false);
        }
    }

    void checkLoadMore(boolean idle) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        itemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition;
        int firstVisibleItemPosition;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Each span reports its own positions; the largest last position stands for the list
            // end, and span 0's first position stands for the first visible item.
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            gridLayoutManager.findLastVisibleItemPositions(into);
            lastVisibleItemPosition = findMax(into);
            into = gridLayoutManager.findFirstVisibleItemPositions(into);
            firstVisibleItemPosition = into[0];
        } else {
            // Other layout managers give 0 for both, so the visible count is 1 and a load is due
            // only when 1 + threshold >= item count.
            lastVisibleItemPosition = 0;
            firstVisibleItemPosition = 0;
        }
        if (shouldLoadMore(firstVisibleItemPosition,
                lastVisibleItemPosition - firstVisibleItemPosition + 1, itemCount)) {
            // Scroll callbacks while the list was already idle pass false and find lastScrollState
            // idle, so they start nothing; explicit checks pass true.
            if ((idle || lastScrollState != RecyclerView.SCROLL_STATE_IDLE)
                    && recyclerView.startLoadMore()) {
                // pendingLoad stays set when startLoadMore refuses, so the next check can try
                // again.
                pendingLoad = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Requests a redraw once scrolling settles.
            recyclerView.invalidate();
        }
        lastScrollState = newState;
    }

    /**
     * Returns the largest entry, starting from the first.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

}
