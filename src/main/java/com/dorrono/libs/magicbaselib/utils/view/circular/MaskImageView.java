/*
 * Base for image views that cut their picture to a subclass-defined path and outline it with a
 * stroke. On a size change it picks a mask: on Lollipop and later a subclass may clip through the
 * view outline instead. Either way, a MaskShape for that size is looked up in a pool by key, or
 * built from createMaskPath and added. draw wraps drawing in an alpha layer when the outline is
 * not used. onDraw paints the image, then the stroke, then the path with DST_IN, which clears
 * everything outside the path. Pools hold shapes weakly.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dorrono.libs.magicbaselib.R;
import com.dorrono.libs.log.DensityUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * masked stroke image view
 */
public abstract class MaskImageView extends ImageView {
    /**
     * graphics mode
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Static switch shared by all instances; log prints only when it is true.
     */
    static boolean DEBUG = false;

    private static final String TAG = "MaskImageView";

    /**
     * default stroke color
     */
    public static final int DEFAULT_STROKE_COLOR = 0xCFDDDDDD;

    /**
     *create default stroke width
     */
    public static final float DEFAULT_STROKE_WIDTH = 1;

    /**
     * Passed through findMask to matchesMask for subclasses to use. The code here never writes it.
     */
    private final RectF bounds = new RectF();
    @ColorInt
    private int strokeColor;
    private int strokeWidth;

    /**
     * Set in onSizeChanged. When true, clipping is done by the view outline, so draw skips the
     * layer and drawMask draws nothing.
     */
    private boolean usesOutline;

    private Paint maskPaint;
    private Paint strokePaint;

    /**
     * current mask
     */
    private MaskShape mask;
    /**
     * Taken from getMaskPool during construction. Subclasses return one pool per class, so views
     * of the same size can reuse one path.
     */
    private MaskPool maskPool;


    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView, defStyleAttr, 0);
        strokeColor = ta.getColor(R.styleable.MaskImageView_stroke_color, DEFAULT_STROKE_COLOR);
        // The attribute is read as a pixel size. The default is 1dp, converted to pixels through
        // DensityUtil.
        strokeWidth = ta.getDimensionPixelSize(R.styleable.MaskImageView_stroke_width, DensityUtil.dip2px(getContext(), DEFAULT_STROKE_WIDTH));
        ta.recycle();

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(xfermode);

        maskPool = getMaskPool();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        // The paint width is doubled because the stroke is centered on the mask path and its outer
        // half is then cleared by the DST_IN mask or the outline clip. A width of 2 paints 4
        // pixels, of which 2 stay visible.
        strokePaint.setStrokeWidth(strokeWidth * 2);
        strokePaint.setColor(strokeColor);
    }

    protected abstract MaskPool getMaskPool();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected boolean supportsOutline(int width, int height) {
        // The default false means the mask path and layer are always used. Subclasses return true
        // after installing their own outline provider.
        return false;
    }

    /**
     * create mask key
     */
    @NonNull
    protected String createMaskKey(int width, int height) {
        // A 200x100 view gives "MaskImageView_200_100". Subclasses append their shape parameters
        // so different shapes never share a key.
        return TAG + "_" + width + "_" + height;
    }

    protected boolean matchesMask(String localkey, String thatKey, int width, int height, Path path, RectF bounds) {
        // The default matches on the key alone. The size, path and bounds are there for overrides
        // that compare geometry.
        return localkey.equals(thatKey);
    }

    /**
     * create mask path for canvas
     */
    @NonNull
    protected abstract Path createMaskPath(int width, int height);


    /**
     * get path of the current mask
     */
    @NonNull
    protected Path getMaskPath() {
        // mask stays null until onSizeChanged sees a positive size, so this is valid only after
        // layout.
        return mask.path;
    }


    /**
     * config the stoke's width according to pixel.
     * if you want to use {@link com.dorrono.libs.magicbaselib.R.styleable#MaskImageView_stroke_width} in xml,
     * please config width by pixel. default is 1dp converted to pixel
     *
     * @param strokeWidth stroke's width
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Doubled for the same reason as in the constructor.
        strokePaint.setStrokeWidth(this.strokeWidth * 2);
        invalidate();
    }

    /**
     * config the stoke's color.
     * if you want to use {@link com.dorrono.libs.magicbaselib.R.styleable#MaskImageView_stroke_color} in xml,
     * please config color using this method.
     * default color is {@link #DEFAULT_STROKE_COLOR}
     *
     * @param strokeColor stroke's color
     */
    public void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(this.strokeColor);
        invalidate();
    }

    /**
     * get stroke Width
     *
     * @return stroke's width
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * get stroke color
     *
     * @return stroke's color
     */
    @ColorInt
    public int getStrokeColor() {
        return strokeColor;
    }


    @Override
    @CallSuper
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The measured size is used rather than w and h, so callers that pass the current size get
        // the same result.
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        log("onMeasure: " + width + "_" + height);

        // At zero width or height the mask is cleared, so drawMask and drawStroke draw nothing.
        if (width > 0 && height > 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                usesOutline = supportsOutline(width, height);

                // Removes a provider left from an earlier size where the outline worked, for
                // example an oval view that was square before and is not now.
                if (!usesOutline && getOutlineProvider() != null) {
                    setOutlineProvider(null);
                    setClipToOutline(false);
                }
            }

            // A mask is resolved even when usesOutline is true, because drawStroke still needs the
            // path.
            final MaskShape shape = findMask(maskPool, width, height, bounds);
            log("getMask return " + shape);
            if (shape == null) {
                mask = MaskShape.create(createMaskPath(width, height), createMaskKey(width, height));
                // Added to the pool so later views with the same key reuse this path instead of
                // building another.
                maskPool.add(mask);
            } else {
                mask = shape;
            }

        } else {
            mask = null;
        }

    }

    /**
     * 从池中查找匹配的蒙版，并移除空的条目
     */
    protected MaskShape findMask(MaskPool masks, int width, int height, RectF bounds) {
        final Iterator<MaskShape> it = masks.iterator();
        log("get mask width=" + width + ", height=" + height);

        final String localKey = createMaskKey(width, height);
        while (it.hasNext()) {
            final MaskShape m = it.next();
            // Null entries and entries with an empty path are removed from the pool during the
            // search through the iterator.
            if (m == null || m.path.isEmpty()) {
                it.remove();
                continue;
            }
            // The first matching entry in iteration order wins.
            if (matchesMask(localKey, m.key, width, height, m.path, bounds)) {
                return m;
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!usesOutline) {
            // The layer gives the DST_IN mask a transparent backdrop of its own, so it clears only
            // this view's pixels and not what lies beneath. Outline clipping needs no layer.
            final int count = canvas.saveLayerAlpha(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            super.draw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Decorations follow the image so the stroke sits on top and the mask trims both.
        drawDecorations(canvas);
    }

    @CallSuper
    protected void drawMask(Canvas canvas) {
        if (mask != null && !usesOutline) {
            canvas.drawPath(mask.path, maskPaint);
        }
    }

    @CallSuper
    protected void drawStroke(Canvas canvas) {
        log("onDrawStroke " + mask);
        if (mask != null && !mask.path.isEmpty() && strokeWidth > 0) {
            canvas.drawPath(mask.path, strokePaint);
        }
    }

    @CallSuper
    protected void drawDecorations(Canvas canvas) {
        drawStroke(canvas);
        // The stroke is drawn before the mask so that the mask trims the stroke's outer half along
        // with the image.
        drawMask(canvas);
    }

    static void log(String format) {
        if (DEBUG) {
            Log.d(TAG, format);
        }
    }

    public static class MaskPool implements Iterable<MaskShape> {
        /**
         * Backed by a WeakHashMap, so a shape can drop out of the pool once garbage collection
         * finds no view still holding it as its mask.
         */
        private final Set<MaskShape> masks = Collections.newSetFromMap(new WeakHashMap<>());

        public void add(MaskShape shape) {
            masks.add(shape);
            log("new instance mask " + shape + ", pool size=" + masks.size());
        }

        @Override
        public Iterator<MaskShape> iterator() {
            return masks.iterator();
        }
    }

    private static class MaskShape {
        @NonNull
        final Path path;
        @NonNull
        final String key;

        static MaskShape create(@NonNull Path path, @NonNull String key) {
            return new MaskShape(path,key);
        }


        private MaskShape(@NonNull Path path, @NonNull String key) {
            this.path = path;
            this.key = key;
        }

        @Override
        public int hashCode() {
            // Combines the path's hash, shifted left 12 bits, with the key's hash by bitwise OR.
            return path.hashCode() << 12 | key.hashCode();
        }

    }
}
