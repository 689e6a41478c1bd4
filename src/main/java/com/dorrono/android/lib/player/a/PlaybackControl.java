/*
 * Playback operations a player exposes: millisecond seeking, play, pause, playing state and touch
 * handling.
 */
package com.dorrono.android.lib.player.a;

import android.view.MotionEvent;

public interface PlaybackControl {
    void seekTo(int timeMilliSec);

    void play();

    void pause();

    boolean isPlaying();

    boolean handleTouch(MotionEvent event);
}
