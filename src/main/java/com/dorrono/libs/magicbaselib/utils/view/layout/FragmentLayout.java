/*
 * A FrameLayout that can swallow all touch input and, when its id is the fragment container id,
 * drops the top system window inset before normal inset fitting. The flag set through setEnabled
 * decides whether touches reach children, and the container check is made once, at construction.
 */
package com.dorrono.libs.magicbaselib.utils.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorrono.libs.magicbaselib.R;

/**
 * Container view for fragment pages
 */
public class FragmentLayout extends FrameLayout {

    Context context;
    private boolean enabled = true;
    private boolean isFragmentContainer;

    public FragmentLayout(Context context) {
        super(context);
        init(context);
    }


    public FragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Read only here, so an id assigned after construction does not change how insets are
        // handled.
        isFragmentContainer = getId() == R.id.fragment_container;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so while disabled no touch reaches any child
        // view.
        if (!enabled) return true;

        return super.dispatchTouchEvent(ev);
    }


    // The fragment container ignores the top system window inset
    @Override
    @Deprecated
    protected boolean fitSystemWindows(Rect insets) {
        if (isFragmentContainer) {
            // Zeroing top before calling super keeps the other sides padded while no padding is
            // added for the top inset.
            insets.top = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
