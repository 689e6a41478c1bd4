/*
 * Shows play-history entries in the personal video list layout. The duration and label views are
 * hidden, and a play-state line shows how far each video was watched.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.history.HistoryInfo;

public class PlayHistoryAdapter extends PersonalVideoInfoAdapter<HistoryInfo> {

    public PlayHistoryAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected void bindItemView(PersonalVideoInfoAdapter<HistoryInfo>.PersonalViewHolder holder, int position) {
        holder.durationView.setVisibility(View.GONE);
        holder.labelView.setVisibility(View.GONE);
        holder.playStateView.setVisibility(View.VISIBLE);
        // The numeric play duration is turned into a string and then formatted by the inherited
        // formatDuration.
        holder.playStateView.setText("观看至 " + formatDuration(String.valueOf(items.get(position).getPlayDuration())));
        // Position 3 gives "playhistory3", a name unique per row for shared-element transitions on
        // the cover.
        String transitionName = "playhistory" + position;
        ViewCompat.setTransitionName(holder.coverView, transitionName);
    }


}
