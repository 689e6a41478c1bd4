package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.favorite.item.SyncState;

/**
 * A user's liked videos in personal-page rows.
 */
public class FavoritesAdapter extends PersonalVideoInfoAdapter<SyncState> {

    public FavoritesAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Likes have no play state, and each row's cover gets its own transition name, e.g.
     * "favorite3".
     */
    @Override
    protected void bindItemView(PersonalVideoInfoAdapter<SyncState>.PersonalViewHolder holder, int position) {
        holder.playStateView.setVisibility(View.GONE);
        ViewCompat.setTransitionName(holder.coverView, "favorite" + position);
    }
}
