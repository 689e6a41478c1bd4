/*
 * Puts 1dp gaps between the cells of a GridLayoutManager grid. Each cell gets a 1dp offset on
 * every side, and the offsets on the grid's outer edges are set to zero. Row and column come from
 * the adapter position and the span count. Other layout managers yield a span count of -1, so
 * their cells keep the zero offsets set by the super call.
 */
package com.dorrono.magicbox.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrono.libs.log.DensityUtil;

/**
 * 繼承RecylerView的ItemDecoration實現的分隔線
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int divider = DensityUtil.dip2px(view.getContext(), 1);


        int totalItemCount = state.getItemCount();
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(view, parent);

        int columnPosition = childAdapterPosition % spanCount;


        if (spanCount < 1) return;

        // Neighbouring cells each add 1dp, so an inner gap is 2dp wide.
        outRect.top =divider;
        outRect.bottom = divider;
        outRect.left = divider;
        outRect.right = divider;

        //小于spanCount即为第一行
        if (isFirstRow(childAdapterPosition, spanCount)) {
            outRect.top = 0;
        }

        if (isFirstColumn(columnPosition, spanCount)) {
            outRect.left = 0;
        }

        if (isLastColumn(columnPosition, spanCount)) {
            outRect.right =0;
        }

        if (isLastRow(childAdapterPosition, totalItemCount, spanCount)) {
            outRect.bottom =0;
        }

    }


    protected int getSpanCount(View view, RecyclerView parent) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }

        return -1;
    }

    protected boolean isFirstColumn(int position, int spanCount) {
        return position == 0;
    }

    protected boolean isLastColumn(int position, int spanCount) {
        return position == spanCount -1;
    }

    protected boolean isFirstRow(int position, int spanCount) {
        return position < spanCount;
    }

    protected boolean isLastRow(int position, int totalCount, int spanCount) {
        // The last row starts at the largest multiple of spanCount not above the last index. E.g.
        // 7 items in 3 spans give (7-1)/3*3 = 6, so only position 6 is in it; 6 items give 3, so
        // positions 3 to 5.
        return position >= (totalCount - 1) / spanCount * spanCount;
    }

}
