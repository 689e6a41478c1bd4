/*
 * Reuses the discovery list for search results and only tags each cover with a position-based
 * transition name.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;

import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryPost;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;

public class SearchAdapter extends DiscoveryAdapter {


    public SearchAdapter(Fragment fragment, FragmentHelper fragmentHelper) {
        super(fragment, fragmentHelper);
    }

    @Override
    public void bindItemView(DiscoveryVideoAdapter<DiscoveryPost>.DiscoveryViewHolder holder, int position) {
        // Position 0 gives "search0", and the prefix keeps the names distinct from the other
        // lists' transition names.
        String transitionName = "search" + (position);
        ViewCompat.setTransitionName(holder.coverView, transitionName);
    }

}
