package com.dorrono.libs.stats;

/**
 * Static constants only; AppIds groups the ids that belong to the application itself.
 */
public final class ResourceIds {

    /**
     * Resource ids of the application.
     */
    public static final class AppIds {
        /**
         * Name of application
         */
        public static final int app_name = 0x7f080104;
    }
}
