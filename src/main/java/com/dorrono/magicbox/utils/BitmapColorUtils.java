package com.dorrono.magicbox.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Colour helpers for cover images: the dominant colour is found off the main thread and handed
 * back on it.
 */
public class BitmapColorUtils {

    /**
     * Pixels are read on a grid of at most this many steps a side, so large bitmaps cost the same.
     */
    private static final int SAMPLE_STEPS = 48;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger requestIds = new AtomicInteger();

    public interface ColorCallback {
        /**
         * @param id    the id extractDominantColor returned for this request
         * @param color the dominant colour, opaque
         */
        void onColorExtracted(int id, int color);
    }

    private BitmapColorUtils() {
    }

    /**
     * Finds the most common colour of the bitmap (colours are grouped by their top 4 bits per
     * channel and the group's average is returned). Transparent pixels do not count; a bitmap with
     * none gives grey.
     *
     * @return the id passed to the callback
     */
    public static int extractDominantColor(final Bitmap bitmap, final ColorCallback callback) {
        final int id = requestIds.incrementAndGet();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int color = dominantColor(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onColorExtracted(id, color);
                    }
                });
            }
        });
        return id;
    }

    /**
     * The same colour with the given alpha (0-255).
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    static int dominantColor(Bitmap bitmap) {
        int[] counts = new int[4096];
        long[][] sums = new long[4096][3];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / SAMPLE_STEPS);
        int stepY = Math.max(1, height / SAMPLE_STEPS);
        int best = -1;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int bucket = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
                counts[bucket]++;
                sums[bucket][0] += r;
                sums[bucket][1] += g;
                sums[bucket][2] += b;
                if (best < 0 || counts[bucket] > counts[best]) {
                    best = bucket;
                }
            }
        }
        if (best < 0) {
            return Color.GRAY;
        }
        int n = counts[best];
        return Color.rgb((int) (sums[best][0] / n), (int) (sums[best][1] / n), (int) (sums[best][2] / n));
    }
}
