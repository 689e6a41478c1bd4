// Stand-in for the Vitamio player SDK (not served by any registry): there are no native libraries to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    private static volatile boolean initialized;

    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /** Nothing to extract; marks the library ready and reports success. */
    public static boolean initialize(Context context) {
        initialized = true;
        return true;
    }
}
