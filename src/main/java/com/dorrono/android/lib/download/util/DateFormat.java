package com.dorrono.android.lib.download.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text form of the _create and _modify columns. The pattern sorts as text in time order, which
 * the queries ordered by _modify rely on.
 */
public class DateFormat {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    /** Null for a missing or unreadable value (e.g. a row migrated without dates). */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

}
