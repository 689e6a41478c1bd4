/*
 * Draws divider lines over a RecyclerView's rows, one below each attached child except the last.
 * Each line ends at the right padding edge and is as tall as the drawable's intrinsic height. The
 * constructor loads the divider drawable and a 75dp indent once.
 */
package com.dorrono.libs.vmovierlive.chat.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.log.DensityUtil;

public class ConsumerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerStartOffset;

    public ConsumerItemDecoration(@NonNull Context context) {
        divider = context.getResources().getDrawable(R.drawable.consumer_item_decoration);
        dividerStartOffset = DensityUtil.dipToPx(context, 75.0F);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // With zero or one child nothing is drawn. The loop stops before the last child, so no
        // line follows the bottom row.
        if (childCount != 1) {
            for (int i = 0; i < childCount - 1; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                final int top = view.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                // Index 0 is the first attached child, not adapter position 0. After scrolling,
                // the full-width line therefore sits under whichever row is on top, and every
                // other line starts 75dp in.
                int actualLeft = i == 0 ? left : left + dividerStartOffset;
                divider.setBounds(actualLeft, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
