/*
 * A RelativeLayout that can move its first child to its own bottom edge once, on request.
 * alignChildToBottom sets a pending flag and asks for layout. The next onLayout with a changed
 * frame lays the children out normally, re-places the first child, and clears the flag.
 */
package valderex.libs.dorrono.com.commentbarlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ComentBarLayout extends RelativeLayout {
    private boolean bottomAlignPending;

    public ComentBarLayout(Context context) {
        super(context);
    }

    public ComentBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComentBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void alignChildToBottom() {
        bottomAlignPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // An unchanged frame or an empty layout leaves the flag set, so the move waits for a
        // layout pass whose bounds changed.
        if (!changed || !bottomAlignPending || childCount == 0) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        super.onLayout(changed, l, t, r, b);
        View child = getChildAt(0);
        int childHeight = child.getMeasuredHeight();
        // The first child is then re-placed at the bottom. Its top is measured height minus child
        // height, e.g. 600 - 120 = 480.
        child.layout(0, getMeasuredHeight() - childHeight, child.getMeasuredWidth(), getMeasuredHeight());
        bottomAlignPending = false;
    }
}
