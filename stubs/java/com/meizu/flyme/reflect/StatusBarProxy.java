// Stand-in for the Meizu Flyme SDK (not served by any registry): plain, a device without smart bar or blur.
package com.meizu.flyme.reflect;

import android.view.Window;

public class StatusBarProxy {
    /** Not a Flyme status bar: nothing changes. */
    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        return false;
    }
}
