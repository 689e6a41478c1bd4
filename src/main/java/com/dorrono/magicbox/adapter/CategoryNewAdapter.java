/*
 * Reuses the discovery video card binding unchanged for a category video feed. It only gives each
 * cover a transition name built from its position, e.g. "categorynew3", so shared-element
 * transitions can match the tapped cover.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class CategoryNewAdapter extends DiscoveryVideoAdapter<VideoDetail> {//分类视频流
    public CategoryNewAdapter(Fragment fragment, FragmentHelper pageContext) {
        super(fragment, pageContext);
    }


    @Override
    public void bindOtherViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void bindItemView(DiscoveryViewHolder viewHolder, int position) {
        ViewCompat.setTransitionName(viewHolder.coverView, "categorynew" + position);

    }
}
