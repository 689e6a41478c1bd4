/*
 * Keeps an on/off flag in memory in a singleton created by the first init call; nothing is
 * persisted, so the flag is true again in each new process. getInstance returns null until init
 * has run.
 */
package evrilor.dorrono.com.danmakulib;

import android.content.Context;
import android.support.annotation.NonNull;

public class DanmakuSettings {
    private static DanmakuSettings instance;

    private boolean enabled = true;

    private static Context appContext;

    public static synchronized DanmakuSettings getInstance() {
        return instance;
    }

    public static void init(@NonNull Context ctx) {
        if(instance == null) {
            appContext = ctx;
            instance = new DanmakuSettings();
            setupInstance();
        }
    }

    private static void setupInstance() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
