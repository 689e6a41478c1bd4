/*
 * Masks the image to an ellipse that fills the view. Square views on Lollipop and later clip with
 * an oval view outline; other sizes and older versions use the oval mask path drawn by
 * MaskImageView. All instances share one static pool of oval shapes.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class OvalImageView extends MaskImageView {

    public OvalImageView(Context context) {
        super(context);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static MaskPool sharedPool;

    @Override
    protected MaskPool getMaskPool() {
        // Created lazily on the first construction. It is static, so every oval view shares the
        // shapes, keyed by size.
        if (sharedPool == null) {
            sharedPool = new MaskPool();
        }

        return sharedPool;
    }

    @NonNull
        @Override
        protected Path createMaskPath(int width, int height) {
            final RectF rect = new RectF(0, 0, width, height);
            final Path roundRect = new Path();
            // The ellipse is inscribed in the full view rectangle, with no inset for the stroke.
            roundRect.addOval(rect, Path.Direction.CCW);

            return roundRect;
        }

    /**
     * Set oval shape for the view
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected boolean supportsOutline(final int width, final int height) {
            // A 100x100 view installs an oval outline and returns true. A 100x60 view returns
            // false, and the base class clears any outline and uses the mask. The provider
            // captures this call's size, and onSizeChanged installs a new one on each resize.
            if (width == height) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, width, height);
                    }
                });
                setClipToOutline(true);
                return true;
            }
            return false;
        }

}
