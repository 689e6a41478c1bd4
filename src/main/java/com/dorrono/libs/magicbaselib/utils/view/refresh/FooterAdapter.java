/*
 * Shows an inner adapter's rows followed by a list of footer views, as a single adapter. Positions
 * below the inner count, together with their view types, holders, binding and lifecycle hooks, go
 * to the inner adapter. A position at or above that count maps to footer index position minus the
 * inner count. The inner adapter's change notifications reach this adapter's observers through an
 * observer registered in the constructor. Footer holders are kept out of the recycle, attach and
 * detach hooks by checking whether the holder's itemView is one of the footer views.
 */
package com.dorrono.libs.magicbaselib.utils.view.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the adapter given to LoadMoreRecyclerView and shows the footer views after its items.
 * Changes the inner adapter announces are passed on at the same positions, since its items come
 * first.
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer view types count up from here, one per footer view, below any type an adapter uses.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> footerViews = new ArrayList<>();

    public FooterAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        // Registered once, at construction, so every change the inner adapter announces afterwards
        // is relayed. Positions need no offset because inner rows start at 0.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is relayed as single-item moves in a loop. For example,
                // fromPosition 2, toPosition 5 and 3 items produce the moves (2,5), (3,6) and
                // (4,7).
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // The new footer is now the last row, so getItemCount() - 1 is its position. With 10 inner
        // rows and no footers, the first footer is inserted at 10.
        notifyItemInserted(getItemCount() - 1);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = innerAdapter.getItemCount();
        if (position < innerCount) {
            return innerAdapter.getItemViewType(position);
        }
        // With 10 inner rows, position 11 gives TYPE_FOOTER + 1, the second footer's type.
        return TYPE_FOOTER + position - innerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reverses getItemViewType. For an inner type such as 0, the int subtraction wraps to
        // Integer.MIN_VALUE, a negative index, so the range check sends it to the inner adapter.
        int footerIndex = viewType - TYPE_FOOTER;
        if (footerIndex >= 0 && footerIndex < footerViews.size()) {
            // The holder wraps the stored footer view itself rather than an inflated copy, so
            // whatever the caller set on that view is what the list shows.
            return new RecyclerView.ViewHolder(footerViews.get(footerIndex)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer views keep their own state, so only the inner items are bound.
        if (position < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    // The inner adapter's own hooks still run: some take their context and inflater on attach.
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A footer holder's itemView is one of the stored footer views, so only holders the inner
        // adapter created are passed back to it. The same test guards the attach and detach hooks
        // below.
        if (!footerViews.contains(holder.itemView)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!footerViews.contains(holder.itemView)) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!footerViews.contains(holder.itemView)) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }
}
