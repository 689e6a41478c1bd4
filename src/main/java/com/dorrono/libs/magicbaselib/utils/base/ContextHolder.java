/*
 * Keeps one process-wide instance and the application context. `init` creates them only on its
 * first call, and `getInstance` returns null until then.
 */
package com.dorrono.libs.magicbaselib.utils.base;

import android.content.Context;

public class ContextHolder {
    private static Context appContext = null;
    private StringPair data = new StringPair();
    private static ContextHolder instance = null;


    public static synchronized ContextHolder getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Falls back to the given context when it reports no application context.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new ContextHolder();
        }
    }


    private void setUpState() {

    }

    private void tearDownState() {

    }
}
