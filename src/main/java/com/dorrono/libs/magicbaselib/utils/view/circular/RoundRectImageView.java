/*
 * Masks the image to a rounded rectangle the size of the view, with the corner radius taken from
 * the border_radius attribute (3dp by default). On Lollipop and later it always clips with a
 * round-rect view outline. The mask path is still built from the same radius, for the stroke and
 * for older versions. The radius is part of the mask key, so views of equal size but different
 * radii get separate shapes in the class-wide pool.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.dorrono.libs.magicbaselib.R;
import com.dorrono.libs.log.DensityUtil;

/**
 * 圆角矩形蒙版图片
 */
public class RoundRectImageView extends MaskImageView{

        /**
         * 默认圆角半径(dp)
         */
        public static final int DEFAULT_BORDER_RADIUS = 3;
        /**
         * Corner radius in pixels, used by both the mask path and the outline.
         */
        private int borderRadius;

        public RoundRectImageView(Context context) {
            this(context, null);
        }

        public RoundRectImageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            // The same styleable is read again after the super constructor has taken the stroke
            // attributes, this time for the radius.
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView, defStyle, 0);
            borderRadius = ta.getDimensionPixelSize(R.styleable.MaskImageView_border_radius,
                    DensityUtil.dip2px(getContext(), DEFAULT_BORDER_RADIUS));
            ta.recycle();
        }

        /**
         * Separate from OvalImageView's pool, because each class declares its own static field.
         */
        public static MaskPool sharedPool;

        @Override
        protected MaskPool getMaskPool()
        {
            if (sharedPool == null)
                sharedPool = new MaskPool();
            return sharedPool;
        }

        /**
         * Runs onSizeChanged at the current size, so the mask for the new key and the outline are
         * built again, then redraws.
         */
        public void setBorderRadius(int borderRadius) {
            this.borderRadius = borderRadius;
            // The key now includes the new radius, so findMask builds a new path unless a view
            // with that size and radius already shared one.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }

        @Override
        @NonNull
        protected String createMaskKey(int width, int height)
        {
            // A 200x100 view with radius 8 gives "MaskImageView_200_100_8".
            return super.createMaskKey(width, height) + "_" + borderRadius;
        }

        @Override
        @NonNull
        protected Path createMaskPath(int width, int height) {
            final RectF rect = new RectF(0, 0, width, height);
            final Path roundRect = new Path();
            // Equal x and y radii give circular corners.
            roundRect.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CCW);
            return roundRect;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        protected boolean supportsOutline(int width, int height)
        {
            setOutlineProvider(new ViewOutlineProvider()
            {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, width, height, borderRadius);
                }
            });

            setClipToOutline(true);

            // Always true, so on Lollipop and later there is no offscreen layer and no DST_IN mask
            // drawing.
            return true;
        }

}
