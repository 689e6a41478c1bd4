/*
 * A RelativeLayout whose children can be cut off from touches. When childViewEnabled is false,
 * onInterceptTouchEvent takes every event, so the layout itself handles them. CommentBar toggles
 * this through setEditTextEnable and listens for clicks on this layout.
 */
package valderex.libs.dorrono.com.commentbarlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EnableRelativeLayout extends RelativeLayout {
    private boolean childViewEnabled = true;

    public EnableRelativeLayout(Context context) {
        super(context);
    }

    public EnableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.childViewEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    public void setChildViewEnable(boolean enable) {
        this.childViewEnabled = enable;
    }
}
