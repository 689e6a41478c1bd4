// Stand-in for the Vitamio player SDK (not served by any registry): the libraries are always present.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    private LibsChecker() {
    }

    /** Initialises the stand-in on first use instead of starting Vitamio's unpacking screen. */
    public static boolean checkVitamioLibs(Activity context) {
        if (!Vitamio.isInitialized(context)) {
            return Vitamio.initialize(context);
        }
        return true;
    }
}
