// Stand-in for the Umeng social SDK (not served by any registry): the internals that the SDK files of the first commit (view/a/i_2, j) use, under their obfuscated names.
package com.umeng.socialize.view.a;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/** The SDK's base dialog (obfuscated name). */
public class a_2 extends Dialog {

    public a_2(Context context) {
        super(context);
    }

    /** The screen's shorter side, in pixels. */
    protected int a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
