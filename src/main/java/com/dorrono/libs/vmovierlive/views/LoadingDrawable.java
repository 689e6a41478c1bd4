/*
 * Draws two concentric white ovals whose sizes pulse in opposite phase. An infinitely reversing
 * ObjectAnimator drives setFactor with values from 0 to 1. onBoundsChange turns the ratio pairs
 * into start and end sizes in pixels, setFactor interpolates and centres both ovals, and draw
 * paints whatever setFactor last computed. Visibility changes start and stop the animator, and the
 * alpha is kept in the top byte of the paint colour.
 */
package com.dorrono.libs.vmovierlive.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LoadingDrawable extends Drawable implements Animatable {

    private static final String TAG = "LoadingDrawable";
    private static void log(String message) {
        // logging is disabled
    }

    /**
     * Each pair holds start and end fractions of the bounds; the first oval always ends at full
     * size.
     */
    private float[] oval1Ratios;
    private float[] oval2Ratios;
    private float startWidth1;
    private float endWidth1;
    private float startHeight1;
    private float endHeight1;
    private RectF oval1 = new RectF();
    private float startHeight2;
    private float endHeight2;
    private float startWidth2;
    private float endWidth2;
    private RectF oval2 = new RectF();
    private int width;
    private int height;
    private Paint paint;
    private ObjectAnimator animator;
    private long halfDuration;
    private int alpha;

    public LoadingDrawable(@FloatRange(from = 0, to = 1) float oval1Start, @FloatRange(from = 0, to = 1) float oval2End, @FloatRange(from = 0, to = 1) float oval2Start, long duration) {
        oval1Ratios = new float[]{oval1Start, 1};
        oval2Ratios = new float[]{oval2Start, oval2End};
        // The animator runs 0 to 1 and back, each leg taking halfDuration, so one full
        // grow-and-shrink cycle lasts duration; 1000 gives 500.
        halfDuration = duration / 2;
        // The paint must exist before setAlpha, which writes its colour; alpha starts at 0, so the
        // call below passes the equality check.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setAlpha((int) (255 * 0.6f)); // 默认透明度为0.6
        // The "factor" property is resolved to setFactor by reflection, which is why setFactor is
        // marked @Keep.
        animator = ObjectAnimator.ofFloat(this, "factor", 0, 1);
        animator.setDuration(halfDuration);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        log("Constructed " + this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        log("Finalized " + this);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean visibleChanged = super.setVisible(visible, restart);
        if (visible) {
            start();
        } else {
            stop();
        }
        return visibleChanged;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        width = bounds.width();
        height = bounds.height();
        // Zero-sized bounds keep the old sizes; draw then paints nothing.
        if (width > 0 && height > 0) {
            startWidth1 = width * oval1Ratios[0];
            endWidth1 = width * oval1Ratios[1];
            startWidth2 = width * oval2Ratios[0];
            endWidth2 = width * oval2Ratios[1];

            startHeight1 = height * oval1Ratios[0];
            endHeight1 = height * oval1Ratios[1];
            startHeight2 = height * oval2Ratios[0];
            endHeight2 = height * oval2Ratios[1];
            invalidateSelf();
        }
    }

    public long getHalfDuration() {
        return halfDuration;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Until bounds are set, nothing is painted, and the ovals stay empty until setFactor first
        // runs.
        if (width > 0 && height > 0) {
            canvas.drawOval(oval1, paint);
            canvas.drawOval(oval2, paint);
        }
    }

    @Keep
    public void setFactor(float factor) {
        //first oval
        float ovalWidth1 = startWidth1 + (endWidth1 - startWidth1) * factor;
        float ovalHeight1 = startHeight1 + (endHeight1 - startHeight1) * factor;
        oval1.set(0, 0, ovalWidth1, ovalHeight1);
        // This centres the oval in the bounds. For example, with width 120 and ovalWidth1 36, the offset
        // is 42.
        float offsetX1 = (width - ovalWidth1) / 2;
        float offsetY1 = (height - ovalHeight1) / 2;
        oval1.offset(offsetX1, offsetY1);
        //second oval
        factor = 1 - factor;
        float ovalWidth2 = startWidth2 + (endWidth2 - startWidth2) * factor;
        float ovalHeight2 = startHeight2 + (endHeight2 - startHeight2) * factor;
        oval2.set(0, 0, ovalWidth2, ovalHeight2);
        float offsetX2 = (width - ovalWidth2) / 2;
        float offsetY2 = (height - ovalHeight2) / 2;
        oval2.offset(offsetX2, offsetY2);
        invalidateSelf();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Equal values return early, skipping the colour update and redraw.
        if (this.alpha == alpha) {
            return;
        }
        this.alpha = alpha;
        // White with the alpha in the top byte; 153 gives 0x99FFFFFF.
        paint.setColor(((this.alpha & 0xFF) << 24) | 0xFFFFFF);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Nullable
    @Override
    public ColorFilter getColorFilter() {
        return paint.getColorFilter();
    }

    @Override
    public int getOpacity() {
        // An alpha of 0 reports TRANSPARENT, and any other value reports TRANSLUCENT, because only
        // two ovals are painted and the rest of the bounds stays uncovered.
        return alpha == 0 ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        animator.start();
        log("start loading");
    }

    @Override
    public void stop() {
        // Cancelling leaves the ovals at the last factor applied.
        animator.cancel();
        log("cancel loading");
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
