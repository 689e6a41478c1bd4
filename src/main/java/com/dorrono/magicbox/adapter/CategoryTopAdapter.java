/*
 * Turns the discovery video cards into a ranked list. After the base binding it hides the channel
 * tag, shows the rank badge numbered from 1, and names each cover's transition by position.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class CategoryTopAdapter extends DiscoveryVideoAdapter<VideoDetail> {//分类视频流

    public CategoryTopAdapter(Fragment fragment, FragmentHelper pageContext) {
        super(fragment, pageContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void bindItemView(DiscoveryViewHolder viewHolder, int position) {
        // The base binding runs first because it may show the channel tag; hiding the tag
        // afterwards lets the rank badge take its place.
        super.bindItemView(viewHolder, position);
        //屏蔽频道视图，显示排行
        viewHolder.channelView.setVisibility(View.GONE);
        viewHolder.topLayout.setVisibility(View.VISIBLE);

        // Rank is the 1-based position, e.g. position 0 shows "1".
        viewHolder.topTextView.setText(position + 1 + "");
        ViewCompat.setTransitionName(viewHolder.coverView, "categorytop" + position);

    }

    @Override
    public void bindOtherViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
