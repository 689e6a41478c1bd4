package com.dorrono.android.lib.player.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the player library's settings: the player type the user chose in the player settings (1,
 * the system player, or 2, the ExoPlayer wrapper; see PlayerFactory), kept in preferences.
 */
public final class LibraryInitializer {

    private static final String PREFS_NAME = "dorrono_player";
    private static final String KEY_PLAYER_TYPE = "player_type";
    private static final int DEFAULT_PLAYER_TYPE = 2;

    private static LibraryInitializer instance;

    private final SharedPreferences preferences;

    private LibraryInitializer(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call has any effect; pass the application context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LibraryInitializer(context.getApplicationContext());
        }
    }

    public static synchronized LibraryInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LibraryInitializer not initialized");
        }
        return instance;
    }

    /**
     * The type the user chose, or 0 when no choice was made.
     */
    public int getPlayerType() {
        return preferences.getInt(KEY_PLAYER_TYPE, 0);
    }

    public void setPlayerType(int playerType) {
        preferences.edit().putInt(KEY_PLAYER_TYPE, playerType).apply();
    }

    /**
     * The type to play with: the user's choice, else the ExoPlayer wrapper.
     */
    public int getDefaultPlayerType() {
        int playerType = getPlayerType();
        return playerType != 0 ? playerType : DEFAULT_PLAYER_TYPE;
    }
}
