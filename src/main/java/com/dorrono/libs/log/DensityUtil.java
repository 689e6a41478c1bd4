/*
 * Every dp-to-px name forwards to dp2px and pxToDp forwards to px2dip, so a change to rounding in
 * those two methods reaches all of their callers.
 */
package com.dorrono.libs.log;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dp and px and reads the screen size, all from the context's display metrics.
 */
public final class DensityUtil {

    private DensityUtil() { }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, cast to 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int dip2px(Context context, float dp) { return dp2px(context, dp); }

    public static int dipToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int px2dip(Context context, float px) {
        // The same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5, cast to 3dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) { return px2dip(context, px); }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
