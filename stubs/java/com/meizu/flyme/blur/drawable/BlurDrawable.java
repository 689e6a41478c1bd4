// Stand-in for the Meizu Flyme SDK (not served by any registry): plain, a device without smart bar or blur.
package com.meizu.flyme.blur.drawable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.reflect.Method;

/** A plain, transparent drawable: nothing behind is blurred. */
public class BlurDrawable extends ColorDrawable {
    /** The system's blur method; none here, so blur is not supported. */
    public static Method sDrawBlurRectMethod = null;

    private float blurLevel;

    public BlurDrawable() {
        super(Color.TRANSPARENT);
    }

    public void setBlurLevel(float level) {
        blurLevel = level;
    }
}
