package com.dorrono.android.lib.http;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the app's settings: one string resource per key, kept in res/values/config.xml.
 */
public final class ConfigReader {

    private ConfigReader() { }

    /**
     * Null when no setting has that key.
     */
    public static String getValue(String key, Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? resources.getString(id) : null;
    }

    /**
     * 0 when the setting is missing or not a whole number.
     */
    public static int getInt(String key, Context context) {
        try {
            return Integer.parseInt(getValue(key, context).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String getConfigValue(String key, Context context) { return getValue(key, context); }

    public static String getConfig(String key, Context context) { return getValue(key, context); }

    public static String getString(String key, Context context) { return getValue(key, context); }

    public static String read(String key, Context context) { return getValue(key, context); }
}
