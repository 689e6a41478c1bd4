/*
 * Extends the discovery list with a search entry row at position 0. getItemViewType reserves type
 * 2 for that row, and onCreateViewHolder inflates the search entry layout for it while passing
 * every other type to DiscoveryAdapter. Tapping the entry's text view opens a new SearchFragment
 * through the inherited fragment helper and sends an analytics event.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.fragment.SearchFragment;
import com.dorrono.magicbox.utils.AnalyticsUtil;

public class SearchEntryAdapter extends DiscoveryAdapter {
    /**
     * Must differ from every view type the superclass returns, or those rows would get the search
     * entry layout.
     */
    private static final int VIEW_TYPE_SEARCH = 2;

    public SearchEntryAdapter(Fragment fragment, FragmentHelper fragmentHelper) {
        super(fragment, fragmentHelper);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 is always the search row, whatever data sits at that index.
        if (position == 0) {
            type = VIEW_TYPE_SEARCH;
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_SEARCH) {
            View itemView = inflater.inflate(R.layout.search_enter_view, parent, false);
            viewHolder = new SearchEnterViewHolder(itemView);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public int getSpecialPosition() {
        return 1;
    }

    private class SearchEnterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SearchEnterViewHolder(View itemView) {
            super(itemView);
            // Only the text view inside the entry row is clickable, not the whole row.
            itemView.findViewById(R.id.searchTextView).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A fresh SearchFragment is created on each tap and handed to the fragment helper to
            // show.
            SearchFragment searchFragment = new SearchFragment();
            fragmentHelper.startFragment(searchFragment);

            new AnalyticsUtil.EventReporter("搜索入口点击").send();
        }
    }
}
