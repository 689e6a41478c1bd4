/*
 * Copies the source view's laid-out width and height onto the target's layout params. It listens
 * for global layout on the source and unregisters itself after the first pass in which both sizes
 * are nonzero, so the copy happens once; detach removes the listener early.
 */
package com.dorrono.libs.vmovierlive.balance;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dorrono.libs.vmovierlive.network.Logger2;

public class ViewSizeSyncer implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = ViewSizeSyncer.class.getSimpleName();

    private View source;
    private View target;

    public ViewSizeSyncer(View source, View target) {
        this.source = source;
        this.target = target;
        source.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onGlobalLayout() {
        Logger2.info(TAG, "onGlobalLayout");
        int w = source.getWidth();
        int h = source.getHeight();
        Logger2.info(TAG, "width : " + w + "  height : " + h);
        // Earlier passes can report zero, so the listener stays until both sizes are known.
        if (w != 0 && h != 0) {
            // Removing first keeps the layout triggered by setLayoutParams from copying the size
            // again.
            source.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            targetParams.width = w;
            targetParams.height = h;
            target.setLayoutParams(targetParams);
        }
    }

    /**
     * Stops waiting for a size; removeOnGlobalLayoutListener needs API 16.
     */
    public void detach() {
        source.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
