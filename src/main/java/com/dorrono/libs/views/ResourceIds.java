/*
 * Holds a fixed integer resource id for a string, grouped in a nested class.
 */
package com.dorrono.libs.views;

public final class ResourceIds {

    public static final class StringRes {

        public static final int app_name = 2131230980;
    }
}
