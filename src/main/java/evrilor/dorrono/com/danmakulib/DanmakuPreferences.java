/*
 * Stores one on/off flag in private SharedPreferences and passes changes on to registered
 * listeners. init must run before getInstance, which throws otherwise, and only the first init
 * call creates the instance, so the first Context passed is the one used. The SharedPreferences
 * change listener is attached only while at least one OnEnableChangedListener is held: it is added
 * when the set grows to one and removed when the set empties. setEnabled writes through apply,
 * which does not block, and the change callback passes the new value to every listener.
 */
package evrilor.dorrono.com.danmakulib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class DanmakuPreferences {
    private static DanmakuPreferences instance;

    private static final String PREFS_NAME = "vdanmaku_sp";
    private static final String KEY_ENABLE = "vdanmaku_enable";

    private SharedPreferences prefs;

    private Set<OnEnableChangedListener> listeners = new HashSet<>();

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key changed in this preferences file triggers the broadcast, and the flag is
            // read again rather than taken from key, so listeners get its current value.
            boolean enabled = isEnabled();
            for(OnEnableChangedListener l : listeners) {
                l.onEnableChanged(enabled);
            }
        }
    };

    public static void init(@NonNull Context context) {
        if (instance == null) {
            instance = new DanmakuPreferences(context);
        }
    }

    public static DanmakuPreferences getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("u must init Vdanmaku first");
        }
        return instance;
    }

    private DanmakuPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        // A flag that was never written reads as true.
        return prefs.getBoolean(KEY_ENABLE, true);
    }

    public void setEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_ENABLE, enabled);
        editor.apply();
    }

    public interface OnEnableChangedListener {
        void onEnableChanged(boolean enabled);
    }

    public void addListener(@NonNull OnEnableChangedListener l) {
        if(!listeners.contains(l)) {
            listeners.add(l);
            if(listeners.size() == 1) {
                prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            }
        }
    }

    public void removeListener(@NonNull OnEnableChangedListener l) {
        if(listeners.contains(l)) {
            listeners.remove(l);
            if(listeners.size() == 0) {
                prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            }
        }
    }
}
