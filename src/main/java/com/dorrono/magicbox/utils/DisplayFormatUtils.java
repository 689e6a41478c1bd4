/*
 * Formats durations and byte sizes for display. formatFileSize and formatFileSizeValue read the
 * context stored by init, so init must run before them. Only the first non-null context passed to
 * init is kept.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 统一格式化显示内容的工具
 */

public class DisplayFormatUtils {

    private static Context appContext;

    private DisplayFormatUtils() {
    }

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    /**
     * Drops the sign. 3725 s gives 1 h, 2 min and 5 s, formatted as 1' 02' 05". 125 s has no hours
     * and gives " 2' 05"", with the minutes padded to width 2 by a space.
     */
    public static String formatDuration(long duration, TimeUnit unit) {
        long s = unit.toSeconds(duration);
        s = s < 0 ? -s : s;
        long second = s % 60;
        long minute = (s / 60) % 60;
        long hour = s / 3600;
        if (hour > 0) {
            return String.format(Locale.US, "%d' %02d' %02d\"", hour, minute, second);
        } else {
            return String.format(Locale.US, "%2d' %02d\"", minute, second);
        }
    }

    /**
     * Parses only non-empty, all-digit strings; anything else, including values too large for a
     * long, is returned unchanged.
     */
    public static String formatDuration(String duration, TimeUnit unit) {
        if (!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)) {
            try {
                long d = Long.parseLong(duration);
                return formatDuration(d, unit);
            } catch (NumberFormatException ignored) {
            }
        }
        return duration;
    }

    public static String formatFileSize(long sizeInBytes) {
        return sizeInBytes <= 0 ? "--" : Formatter.formatShortFileSize(appContext, sizeInBytes);
    }

    /**
     * 去掉单位末尾的 "B", 如 "KB" 变为 "K"
     */
    public static String formatFileSizeValue(long sizeInBytes) {
        String v = formatFileSize(sizeInBytes);
        // Only these two-letter units lose their last letter; "--" and any other suffix are
        // returned as they are.
        if (v.endsWith("KB") || v.endsWith("MB") || v.endsWith("GB") || v.endsWith("TB") || v.endsWith("PB")) {
            return v.substring(0, v.length() - 1);
        } else {
            return v;
        }
    }

}
