package com.dorrono.android.lib.player.a;

import android.content.Context;

import com.dorrono.android.lib.player.mediaplayer.LibraryInitializer;

public class ModuleInitializer {

    /**
     * modules initialization.
     * @param context should be as the same as Application.getApplicationContext();
     */
    public static void init(Context context) {
        // ConnectionUtils keeps only the context from its first init, so later calls do not
        // replace it.
        ConnectionUtils.init(context);
        LibraryInitializer.init(context);
    }

}
