/*
 * Creates a player for a numeric type: 1 gives AndroidMediaPlayer, while 2 and every other value
 * give ExoMediaPlayer, whose getPlayerType returns 2.
 */
package com.dorrono.android.lib.player.mediaplayer;

import android.content.Context;

/**
 * PlayerFactory for switching MediaPlayer types
 *
 */

public class PlayerFactory {

    public static MediaPlayer createPlayer(Context context, int playerType) {
        MediaPlayer player;
        switch (playerType) {
            case 1:
                player = new AndroidMediaPlayer();
                break;
            case 2:
                player = new ExoMediaPlayer(context);
                break;
            default:
                player = new ExoMediaPlayer(context);
                break;
        }
        return player;
    }
}
