package com.dorrono.magicbox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * an intermediate drawing class ushered fade in animation
 */
final class CrossFadeDrawable extends BitmapDrawable {
    /**
     * Used when the constructor gets a duration of 0 or less.
     */
    private static final float DEFAULT_DURATION = 200.0F;

    // The drawable drawn beneath the bitmap until the transition ends
    Drawable previous;
    final float duration;
    boolean transitioning;
    long startTime;
    int alpha;

    /**
     * Starts fading at once: the clock begins at construction, not at the first draw.
     */
    CrossFadeDrawable(Context context, Bitmap first, Drawable second, long duration) {
        super(context.getResources(), first);
        this.alpha = 255;
        this.duration = duration > 0L ? (float) duration : DEFAULT_DURATION;
        this.previous = second;
        this.transitioning = true;
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * Fade in the bitmap on the target view.
     *
     * @param view     target view
     * @param image    the bitmap you want to show and ushering fade in
     * @param duration the fade in duration, a value of 0 or less will be set to default value:200ms
     */
    static void fadeInBitmap(ImageView view, Bitmap image, long duration) {
        Drawable drawable = view.getDrawable();

        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        } else if (drawable instanceof CrossFadeDrawable) {
            // Fading over a running cross-fade reuses its lower layer, so layers never nest. The
            // interrupted bitmap is dropped.
            drawable = ((CrossFadeDrawable) drawable).previous;
        }

        CrossFadeDrawable cda = new CrossFadeDrawable(view.getContext(), image, drawable, duration);
        view.setImageDrawable(cda);
    }

    /**
     * Set the drawable immediately as the target view cover.
     *
     * @param view     target view
     * @param drawable the drawable you want to show instantly.
     */
    public static void setDrawableAnimated(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);

        if (view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).start();
        }
    }

    /**
     * Set the transition time immediately to 0, the animation will be finished right now;
     */
    public void skipTransition() {
        // With a start time of 0, the next draw sees elapsed time of at least the duration and
        // finishes the fade.
        this.startTime = 0L;
        this.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.transitioning) {
            super.draw(canvas);
        } else {
            // Progress runs 0..1. For example, 100 ms into a 200 ms fade gives 0.5, so the bitmap
            // draws at alpha 127 of 255.
            float progress = (float) (SystemClock.uptimeMillis() - this.startTime) / this.duration;
            if (progress >= 1.0F) {
                this.transitioning = false;
                // Once finished, the lower layer is released and only the bitmap is drawn from
                // then on.
                this.previous = null;
                super.draw(canvas);
            } else {
                if (this.previous != null) {
                    this.previous.draw(canvas);
                }

                super.setAlpha((int) (progress * (float) this.alpha));
                super.draw(canvas);
                // The full alpha is restored so the partial value used for this frame does not
                // stick.
                super.setAlpha(this.alpha);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    this.invalidateSelf();
                }

            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha, color filter and bounds are forwarded to the lower layer, so both layers look the
        // same during the fade.
        this.alpha = alpha;
        if (this.previous != null) {
            this.previous.setAlpha(alpha);
        }

        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (this.previous != null) {
            this.previous.setColorFilter(cf);
        }

        super.setColorFilter(cf);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (this.previous != null) {
            this.previous.setBounds(bounds);
        }

        super.onBoundsChange(bounds);
    }
}
