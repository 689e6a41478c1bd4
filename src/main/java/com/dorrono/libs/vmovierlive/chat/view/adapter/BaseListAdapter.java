/*
 * Base RecyclerView adapter that holds a list of items shared with its subclasses and derives the
 * item count from that list, leaving view creation and binding abstract.
 */
package com.dorrono.libs.vmovierlive.chat.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items;

    protected BaseListAdapter() {
    }

    /**
     * Only stores the reference and does not notify the adapter, so the caller must notify it
     * afterwards. Later edits to the same list object appear at the next refresh.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }


    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds nothing until setItems supplies a
        // list.
        return items == null ? 0 : items.size();
    }
}
