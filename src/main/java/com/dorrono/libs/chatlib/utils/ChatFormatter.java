/*
 * Formats message text and timestamps for chat rows: formatText turns text into a Spannable with
 * web links, and formatTime picks one of four patterns by comparing the time with now, using
 * sameDay to test days.
 */
package com.dorrono.libs.chatlib.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message text and times as the chat screens show them.
 */
public class ChatFormatter {

    /**
     * The text as a Spannable, with web addresses made links.
     */
    public static Spannable formatText(Context context, String text) {
        // Null text becomes an empty Spannable rather than failing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd".
     */
    public static String formatTime(long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar today = Calendar.getInstance();
        Date date = new Date(timeMillis);
        if (sameDay(time, today)) {
            // Patterns use Locale.CHINA and the device's default time zone.
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is now minus one calendar day, so the year boundary works: on 1 January a
        // message from 31 December of the last year gets the yesterday form.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(time, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both year and day of year must match, since day of year alone repeats every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
