/*
 * A RecyclerView that wraps any adapter in a FooterAdapter with a FooterView appended and keeps a
 * loading-more flag driven by scrolling or footer taps. LoadMoreScrollListener calls startLoadMore
 * when the last items come into view; startLoadMore sets the flag, updates the footer and notifies
 * the LoadMoreListener. The host ends the load with setLoadingMore(false), after which a posted
 * run re-checks the scroll position so a page that does not fill the screen can trigger the next
 * load at once. The optional MoreContentChecker decides whether more content exists, and the
 * footer asks this view whether the inner adapter is empty.
 */
package com.dorrono.libs.magicbaselib.utils.view.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LoadMoreRecyclerView extends RecyclerView implements FooterView.EmptyChecker, Runnable {

    private FooterView footerView;
    private LoadMoreScrollListener scrollListener;
    private LoadMoreListener loadMoreListener;
    private MoreContentChecker moreContentChecker;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the EmptyChecker lets the footer hide itself when the wrapped adapter
        // has no items.
        footerView = new FooterView(context, this);
        footerView.setOnClickLoadMoreListener(new FooterView.LoadMoreClickListener() {
            @Override
            public void onLoadMore() {
                // A footer tap takes the same guarded path as a load started by scrolling.
                setLoadingMore(true);
            }
        });
        scrollListener = new LoadMoreScrollListener(this);
        addOnScrollListener(scrollListener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            // An adapter that is already a FooterAdapter is used as it is and is not given this
            // footer.
            if (adapter instanceof FooterAdapter) {
                super.setAdapter(adapter);
            } else {
                FooterAdapter newAdapter = new FooterAdapter(adapter);
                newAdapter.addFooterView(footerView);
                super.setAdapter(newAdapter);
            }
        } else {
            super.setAdapter(null);
        }

        // Runs for a null adapter too, so the footer matches the new content right away.
        updateFooterState();
    }

    /**
     * Is the recycler view is loading more data
     *
     * @return true is loading more data
     */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Set recycler view loading more or not.
     * Starting goes through {@link #startLoadMore()}, which notifies the load more listener.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!this.loadingMore) {
                startLoadMore();
            }
        } else {
            if (this.loadingMore) {
                stopLoadMore();
            }
        }
    }

    /**
     * Volatile so every read sees the latest write; only startLoadMore and stopLoadMore write it.
     */
    private volatile boolean loadingMore = false;

    /**
     * Change loading more state to {@code true} ,send an onLoadMore to the listener
     *
     * @return {@code true} when start load more success ,otherwise {@code false}
     */
    boolean startLoadMore() {
        // Nothing starts, and false is returned, if a load is running, no listener is set or the
        // checker reports no more content.
        if (!loadingMore && loadMoreListener != null && canLoadMore()) {
            // The flag is set and the footer shows loading before the listener runs, so a listener
            // that ends the load at once sees loadingMore as true.
            loadingMore = true;
            updateFooterState();
            loadMoreListener.onLoadMore();
            return true;
        }
        return false;
    }

    /**
     * Stop recyclerview loading more
     */
    boolean stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            // With more content, the check is posted so it runs after the new items are laid out;
            // run then updates the footer.
            if (canLoadMore()) {
                post(this);
            } else {
                updateFooterState();
            }
            return true;
        }
        return false;
    }

    /**
     * Check if should try load more in next animation frame.
     * Should be called when the drawing caused by load more request is done.
     */
    void postLoadCheck() {
        if (canLoadMore()) {
            post(this);
        } else {
            updateFooterState();
        }
    }

    @Override
    public void run() {
        if (canLoadMore()) {
            // Passing true treats the list as idle, so a load can start without any scroll, for
            // example when the new page does not fill the screen.
            scrollListener.checkLoadMore(true);
        }
        updateFooterState();
    }

    public void updateFooterState() {
        // Loading wins over the other states; with no more content the footer shows the end state.
        if (loadingMore) {
            footerView.setFooterState(FooterView.STATE_LOADING);
        } else if (canLoadMore()) {
            footerView.setFooterState(FooterView.STATE_CAN_LOAD_MORE);
        } else {
            footerView.setFooterState(FooterView.STATE_END);
        }
    }

    public void setLoadingThreshold(int threshold) {
        scrollListener.setThreshold(threshold);
        // Checks at once so a larger threshold can start a load without waiting for a scroll.
        if (canLoadMore()) {
            scrollListener.checkLoadMore(true);
        }
    }


    protected boolean canLoadMore() {
        // With no checker there is always more to load.
        return moreContentChecker != null ? moreContentChecker.hasMoreContent() : true;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnCheckMoreContentListener(MoreContentChecker moreContentChecker) {
        this.moreContentChecker = moreContentChecker;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface MoreContentChecker {
        boolean hasMoreContent();
    }

    @Override
    public boolean isEmpty() {
        Adapter adapter = getAdapter();
        if (adapter == null) return true;
        // The cast relies on setAdapter having installed a FooterAdapter; an absent inner adapter
        // or one with zero items counts as empty.
        Adapter innerAdapter = ((FooterAdapter) adapter).getInnerAdapter();
        return innerAdapter == null ? true : innerAdapter.getItemCount() == 0;
    }
}
