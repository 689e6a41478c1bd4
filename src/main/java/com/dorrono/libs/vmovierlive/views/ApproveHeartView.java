/*
 * Spawns small icons that rise from the bottom of the view while swaying sideways, each one picked
 * at random from a set of bitmaps. setResources decodes the drawables off the main thread and
 * stores the array in bitmaps when it finishes; until then addHeart logs and returns without
 * adding anything. addHeart fills a HeartHolder with a random duration, sway, travel, frequency
 * and phase, then inserts it. HeartAdapter.drawHeart later turns that holder and a progress value
 * into alpha, scale, position and tilt. The timing and range fields, and padding, are static, so
 * every instance shares them.
 */
package com.dorrono.libs.vmovierlive.views;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.dorrono.libs.log.DensityUtil;

import java.util.Random;

public class ApproveHeartView extends PopAnimateView {

    /**
     * Extra width added to the canvas width in drawHeart, in pixels; each constructor call
     * overwrites it for all instances.
     */
    static int padding;
    private static final String TAG = "ApproveHeartView";

    private int drawableSize;

    /**
     * Cubic Bezier easing that maps progress to the fraction of the vertical range already
     * climbed.
     */
    private static TimeInterpolator interpolator = PathInterpolatorCompat.create(0.05f, 0, 0, 0.29f);
    private Random random = new Random();
    private Bitmap[] bitmaps;
    /**
     * Milliseconds, compared with the elapsed time computed in drawHeart.
     */
    static long fadeInTime = 500;
    static long fadeOutTime = 600;
    /**
     * addHeart picks a lifetime in [minDuration, maxDuration), here 2000 to 2499 ms.
     */
    static long minDuration = 2000;
    static long maxDuration = 2500;

    /**
     * Range for the holder's travel factor, which scales how far up the icon rises.
     */
    static float minSwing = 0.7f;
    static float maxSwing = 1f;
    /**
     * Range for the number of sine sway cycles over one lifetime.
     */
    static float minFrequency = 0.7f;
    static float maxFrequency = 1.2f;

    /**
     * A single Paint is reused for every holder, so drawHeart sets its alpha afresh on each call.
     */
    public static class HeartAdapter extends PopAnimateView.PopAdapter {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        protected void drawHolder(PopHolder holder, Canvas canvas, float progress) {
            drawHeart((HeartHolder) holder, canvas, progress);
        }

        @Override
        protected PopHolder newHolder() {
            return createHolder();
        }

        HeartAdapter() {
            super(40);
            paint.setColor(Color.WHITE);
            paint.setFilterBitmap(true);
        }

        protected void drawHeart(HeartHolder holder, Canvas canvas, float progress) {
            int canvasWidth = canvas.getWidth() + padding;
            int canvasHeight = canvas.getHeight();
            int itemSize = holder.size;
            int halfItemSize = itemSize / 2;
            int swingHalfWidth = canvasWidth - itemSize;
            int swingVerticalOffset = canvasHeight - itemSize;

            // The view must be larger than the icon in both directions, otherwise the sway and
            // rise ranges would be zero or negative.
            if (swingHalfWidth <= 0 || swingVerticalOffset <= 0) {
                return;
            }
            float alpha = 1;
            float swingWidth = swingHalfWidth / 2f;
            // Together with the later translate by minus half an icon, this places the bitmap's
            // centre at the pivot plus half an icon.
            canvas.translate(halfItemSize, halfItemSize);
            long base = holder.getDuration();
            // Elapsed milliseconds; with a 2000 ms lifetime and progress 0.1 this is 200, giving
            // alpha and scale 0.4.
            float began = progress * base;
            alpha = began / fadeInTime;
            if (alpha > 1) {
                alpha = 1;
            }
            // the size only follows the fade-in, not the fade-out
            float scale = alpha;
            // Fades out over the last fadeOutTime ms; at progress 0.85 of 2000 ms, began is 1700,
            // so alpha is 300 / 600 = 0.5.
            if (began > base - fadeOutTime) {
                alpha = (base - began) / fadeOutTime;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            paint.setAlpha(Math.round(alpha * 255));
            // Sway grows linearly from nothing to swingWidth, so x stays within 0 to
            // swingHalfWidth.
            float amplitude = progress * swingWidth;
            float translateX = (float) Math.sin(2 * Math.PI * (progress * holder.frequency + holder.phase)) * amplitude * holder.swayAmplitude;
            float rise = interpolator.getInterpolation(progress) * swingVerticalOffset;
            float y = rise * holder.travel;
            float x = translateX + swingWidth;

            // Tilts the icon toward the side it has swung to; at progress 0 both values are 0 and
            // the angle is 0.
            float degree = (float) Math.toDegrees(Math.atan2(translateX, y));
            int pivotX = Math.round(x);
            // Rising is measured up from the bottom, so pivotY shrinks as y grows.
            int pivotY = swingVerticalOffset - (int) y;
            // Save and restore keep this holder's rotate and scale from leaking into the next
            // holder drawn on the same canvas.
            int saveCount = canvas.save();
            canvas.rotate(degree, pivotX, pivotY);
            canvas.translate(pivotX, pivotY);
            canvas.scale(scale, scale);
            canvas.translate(-halfItemSize, -halfItemSize);
            canvas.drawBitmap(holder.bitmap, null, holder.bounds, paint);
            canvas.restoreToCount(saveCount);

        }

        protected HeartHolder createHolder() {
            return new HeartHolder();
        }

    }

    private static void log(String content) {
        Log.d(TAG, content);
    }

    /**
     * swayAmplitude and phase lie in [0, 1), travel in [0.7, 1), frequency in [0.7, 1.2), and size
     * and bounds are in pixels.
     */
    public static class HeartHolder extends PopHolder {
        Bitmap bitmap;
        int type;
        float swayAmplitude;
        float frequency;
        float phase;
        float travel;
        int size;

        final Rect bounds = new Rect();

        HeartHolder() {}
    }

    public ApproveHeartView(Context context) {
        this(context, null);
    }

    public ApproveHeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApproveHeartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        padding = DensityUtil.dp2px(context, 30);
        setAdapter(new HeartAdapter());
        // Nine drawables; addHeart chooses among them uniformly.
        setResources(new int[] {
                com.zalneno.magicbox.live.R.drawable.vmlivelib_green_face, com.zalneno.magicbox.live.R.drawable.vmlivelib_green_heart, com.zalneno.magicbox.live.R.drawable.vmlivelib_green_star,
                com.zalneno.magicbox.live.R.drawable.vmlivelib_red_face, com.zalneno.magicbox.live.R.drawable.vmlivelib_red_heart, com.zalneno.magicbox.live.R.drawable.vmlivelib_red_star,
                com.zalneno.magicbox.live.R.drawable.vmlivelib_yellow_face, com.zalneno.magicbox.live.R.drawable.vmlivelib_yellow_heart, com.zalneno.magicbox.live.R.drawable.vmlivelib_yellow_star
        });
        setDrawableSize(DensityUtil.dp2px(getContext(), 34));
    }



    /**
     * Decodes on a background thread and assigns the result on the main thread in onPostExecute;
     * if getResources returns null nothing is loaded.
     */
    public void setResources(@DrawableRes final int[] resourceIds) {
        final Resources resources = getResources();
        if (resources != null) {
            new AsyncTask<Void, Void, Bitmap[]>() {

                @Override
                protected Bitmap[] doInBackground(Void... params) {
                    Bitmap[] bitmaps = new Bitmap[resourceIds.length];
                    // An exception ends the loop early, but the partly filled array is still
                    // returned and stored.
                    try {
                        for (int i = 0; i < resourceIds.length; i++) {
                            int resourceId = resourceIds[i];
                            Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
                            bitmaps[i] = bitmap;
                        }
                        log("You bitmap pool is ready");
                    } catch (Exception e) {
                        // entries not decoded yet stay null
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] result) {
                    applyBitmaps(result);
                }

                protected void applyBitmaps(Bitmap[] result) {
                    ApproveHeartView.this.bitmaps = result;
                    log("postBitmap pools with size=" + result.length);
                };

            }.execute();
        }
    }

    public void addHeart(int type) {
        if (bitmaps == null || bitmaps.length == 0) {
            log("You dose not set the resources yet");
            return;
        }
        // Picks from a copy of the array.
        Bitmap[] bitmaps = this.bitmaps.clone();
        if (bitmaps == null || bitmaps.length == 0) {
            return;
        }
        long durationRange = maxDuration - minDuration;
        // nextInt(500) yields 0 to 499, so the duration is 2000 to 2499 ms.
        long duration = random.nextInt((int) durationRange) + minDuration;
        Bitmap bitmap = bitmaps[random.nextInt(bitmaps.length)];
        // A slot whose decode failed stays null; this call adds nothing, but a later random pick
        // may hit a decoded bitmap.
        if (bitmap == null) {
            log("You bitmap remains null yet");
            return;
        }
        // The cast requires a HeartHolder, which is the type HeartAdapter creates.
        HeartHolder heartHolder = (HeartHolder) obtainHolder(duration);
        heartHolder.type = type;
        heartHolder.bitmap = bitmap;
        heartHolder.swayAmplitude = random.nextFloat();
        // Example: nextFloat 0.5 gives 0.5 * 0.3 + 0.7 = 0.85 of the vertical range.
        heartHolder.travel = random.nextFloat() * (maxSwing - minSwing) + minSwing;
        heartHolder.frequency = random.nextFloat() * (maxFrequency - minFrequency) + minFrequency;
        heartHolder.phase = random.nextFloat();
        // Size is copied into each holder, so setDrawableSize affects only hearts added
        // afterwards.
        heartHolder.size = drawableSize;
        heartHolder.bounds.set(0, 0, drawableSize, drawableSize);
        heartHolder.insert();
    }

    public void setDrawableSize(int drawableSize) {
        this.drawableSize = drawableSize;
        invalidate();
    }

    public int getDrawableSize() {
        return drawableSize;
    }

}
