/*
 * Draws a divider drawable under each visible RecyclerView child except the last one, so it only
 * separates rows and never trails the list. It is inset 14dp from both padded edges and is as tall
 * as the drawable's own intrinsic height.
 */
package com.dorrono.magicbox.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    private Context context;

    public DividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.personal_itemview_divider);
        this.context = context;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The left and right insets are recomputed on every draw, so changes to the padding or
        // width of the parent take effect at once.
        final int left = parent.getPaddingLeft() + DensityUtil.dp2px(context, 14.0F);
        final int right = parent.getWidth() - parent.getPaddingRight() - DensityUtil.dp2px(context, 14.0F);

        final int childCount = parent.getChildCount();
        // With one child there is nothing to separate. With zero children the loop below runs no
        // times, so nothing is drawn either.
        if (childCount == 1) {
            return;
        }

        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, so it sits outside the space
            // that the layout gives the item.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
