package com.dorrono.magicbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the user's shares; once a user has shared a few times the front page asks once for a
 * rating in the app market (RankAppFragment).
 */
public class RankAppUtil {
    private static final String PREF_NAME = "RankAppPreference";
    private static final String KEY_SHARE_COUNT = "share_count";
    private static final String KEY_ASKED = "asked";

    /**
     * Shares before the rating request.
     */
    public static final int SHARES_BEFORE_ASKING = 3;

    private static RankAppUtil instance;

    private final SharedPreferences prefs;

    private RankAppUtil(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call has any effect.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RankAppUtil(context.getApplicationContext());
        }
    }

    public static synchronized RankAppUtil getInstance() {
        return instance;
    }

    public void recordShare() {
        prefs.edit().putInt(KEY_SHARE_COUNT, prefs.getInt(KEY_SHARE_COUNT, 0) + 1).apply();
    }

    /**
     * True once, the first time it is called after enough shares; false from then on.
     */
    public boolean consumeRatingRequest() {
        if (prefs.getBoolean(KEY_ASKED, false) || prefs.getInt(KEY_SHARE_COUNT, 0) < SHARES_BEFORE_ASKING) {
            return false;
        }
        prefs.edit().putBoolean(KEY_ASKED, true).apply();
        return true;
    }
}
