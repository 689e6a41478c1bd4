package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.history.HistoryInfo;

public class PlayHistoryAdapter extends PersonalVideoInfoAdapter<HistoryInfo> {

    public PlayHistoryAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Each bind sets all three visibilities explicitly, so a recycled holder never keeps an
     * earlier state.
     */
    @Override
    protected void bindItemView(PersonalVideoInfoAdapter<HistoryInfo>.ItemHolder holder, int position) {
        holder.durationText.setVisibility(View.GONE);
        holder.subtitleText.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.VISIBLE);
        // Position 3 gives "playhistory3". The name must stay unique per row for shared-element
        // transitions.
        String transitionName = "playhistory" + position;
        ViewCompat.setTransitionName(holder.coverImage, transitionName);
    }


}
