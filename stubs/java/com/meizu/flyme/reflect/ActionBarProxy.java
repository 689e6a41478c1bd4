// Stand-in for the Meizu Flyme SDK (not served by any registry): plain, a device without smart bar or blur.
package com.meizu.flyme.reflect;

public class ActionBarProxy {
    public static boolean hasSmartBar() {
        return false;
    }
}
