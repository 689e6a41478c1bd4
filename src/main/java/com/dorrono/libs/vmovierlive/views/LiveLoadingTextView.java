/*
 * Shows a 40 dp LoadingDrawable above the text, and its pulse animation runs only while the view
 * is attached to a window.
 */
package com.dorrono.libs.vmovierlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrono.libs.log.DensityUtil;

public class LiveLoadingTextView extends TextView {

    private LoadingDrawable loadingDrawable;

    public LiveLoadingTextView(Context context) {
        super(context);
        initDrawable();
    }

    public LiveLoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public LiveLoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    private void initDrawable() {
        // The first oval pulses between 30% and 100% of the bounds, the second between 45% and
        // 70%, with each half cycle lasting 500 ms.
        loadingDrawable = new LoadingDrawable(0.3f, 0.7f, 0.45f, 1000);
        // setCompoundDrawables uses the bounds already set on the drawable, so they must be set
        // first.
        loadingDrawable.setBounds(0, 0, DensityUtil.dp2px(getContext(), 40), DensityUtil.dp2px(getContext(), 40));
        setCompoundDrawables(null, loadingDrawable, null, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadingDrawable.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats without end, so it is cancelled once the view leaves the window.
        loadingDrawable.stop();
    }
}
