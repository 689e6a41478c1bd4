/*
 * A RelativeLayout that draws its background and children clipped to the outline from MagicPath,
 * with a translucent copy of the outline offset downward behind it and a thin outline stroked on
 * top. onMeasure rebuilds the shared path from the measured size. The clip is opened either in
 * draw(), which also clips the background, or in dispatchDraw(), depending on needsClip; in both
 * cases the save count is stored in saveCount and restored in dispatchDraw() before the stroke, so
 * the stroke is not clipped.
 */
package com.dorrono.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MagicView extends RelativeLayout {
    /**
     * Measured height minus one offsetY above and one below, so the shifted copy fits inside the
     * view.
     */
    private int contentHeight;
    private int strokeColor;
    private boolean disabled;

    /**
     * Vertical shift of the filled copy under the shape, 1dp rounded to pixels.
     */
    private int offsetY;
    private Path path;
    private Paint paint;
    /**
     * True when the layer type is not hardware; recomputed on each setLayerType call through the
     * override below.
     */
    private boolean needsClip;
    private int measuredWidth;
    /**
     * Set in draw() or dispatchDraw() when the clip is saved, and restored after the children are
     * drawn.
     */
    private int saveCount;
    /**
     * Background colour kept by setBackground below API 18 and painted inside the clip by
     * dispatchDraw; zero means nothing is painted.
     */
    private int backgroundColor;

    public MagicView(Context context) {
        super(context);
        initView(context);
    }

    public MagicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MagicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        offsetY = dpToPx(context, 1);
        path = new Path();

        paint = new Paint();
        // A layout without a background is skipped straight to dispatchDraw; draw() must run for
        // the save and clip it opens.
        setWillNotDraw(false);
        // Before API 18 clipPath is not supported on hardware-accelerated canvases, so a software
        // layer is used; through the override this also sets needsClip to true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        paint.setAntiAlias(true);
        // Default colour of both the offset copy and the outline stroke.
        strokeColor = Color.argb(100, 210, 210, 210);
    }

    private void updateClipFlag() {
        needsClip = getLayerType() != LAYER_TYPE_HARDWARE;
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        super.setLayerType(layerType, paint);
        updateClipFlag();
    }

    @Override
    public void setBackground(Drawable background) {
        // Below API 18 the drawable is not passed to the view; only its colour is kept and painted
        // inside the clip, so other drawable types are rejected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!(background instanceof ColorDrawable)) {
                throw new IllegalArgumentException("Magic View Cannot be set Background Drawalbe Other than ColorDrawable under API 18");
            } else {
                backgroundColor = ((ColorDrawable)background).getColor();
            }
        } else {
            super.setBackground(background);
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!disabled) {
            measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // For example, density 3 gives offsetY = 3, so a 300 px tall view gets a 294 px tall
            // shape.
            contentHeight = measuredHeight - 2 * offsetY;
            path = createShapePath(measuredWidth, contentHeight, path);
        }
    }

    private Path createShapePath(int width, int height, Path path) {
        return MagicPath.createMagicPath(width, height, path);
    }

    @Override
    public void draw(Canvas canvas) {
        // Hardware-layer path: the shadow and the clip are set up here so super.draw() paints the
        // background and the children inside the shape.
        if (!needsClip && !disabled) {
            canvas.translate(0, offsetY);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            // The offset copy is drawn before clipping, so the part below the shape stays visible.
            canvas.drawPath(path , paint);
            canvas.translate(0, -offsetY);
            saveCount = canvas.save();
            canvas.clipPath(path);
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (disabled) {
            super.dispatchDraw(canvas);
        } else {
            // Software-layer path: clipping starts only here, so the background colour kept by
            // setBackground is painted manually inside the clip.
            if (needsClip) {
                canvas.translate(0, offsetY);
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
                canvas.drawPath(path , paint);
                canvas.translate(0, -offsetY);

                saveCount = canvas.save();
                canvas.clipPath(path);
                if (backgroundColor != 0) {
                    canvas.drawColor(backgroundColor);
                }
            }
            super.dispatchDraw(canvas);
            // Undoes the clip opened here or in draw(), so the stroke below can cover the shape's
            // edge.
            canvas.restoreToCount(saveCount);

            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawPath(path , paint);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 1.5 gives (int) 2.0
     * = 2.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
