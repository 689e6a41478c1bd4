/*
 * Holds one menu row's text and ARGB text color, plus opaque color constants callers can pass as
 * that color.
 */
package com.dorrono.libs.magicbaselib.utils.view.menu;

import android.support.annotation.ColorInt;

public class MenuItem {
    @ColorInt
    public static final int COLOR_BLACK = 0xFF000000;
    @ColorInt
    public static final int COLOR_CHARCOAL = 0xFF444444;
    @ColorInt
    public static final int COLOR_DARK_GRAY = 0xFF333333;
    @ColorInt
    public static final int COLOR_GRAY = 0xFF888888;
    @ColorInt
    public static final int COLOR_LIGHT_GRAY = 0xFFCCCCCC;
    @ColorInt
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    @ColorInt
    public static final int COLOR_RED = 0xFFFF0000;
    @ColorInt
    public static final int COLOR_GREEN = 0xFF00FF00;
    @ColorInt
    public static final int COLOR_BLUE = 0xFF0000FF;
    @ColorInt
    public static final int COLOR_YELLOW = 0xFFFFFF00;

    private String text;
    private int color;

    public MenuItem(String text) {
        this.text = text;
        // Rows built without an explicit color use COLOR_DARK_GRAY.
        this.color = COLOR_DARK_GRAY;
    }

    /**
     * color must be an ARGB int, not a color resource id. Any int is stored without checks.
     */
    public MenuItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Prints color as a signed decimal; COLOR_DARK_GRAY, for example, appears as -13421773.
        return "color -- " + color + " content -- " + text;
    }
}
