/*
 * Contract for a live-stream player: start plays a URL in a PLVideoView, and listeners receive
 * state and error codes as playback proceeds.
 */
package com.dorrono.libs.vmovierlive.core;

import com.pili.pldroid.player.widget.PLVideoView;

public interface LivePlayer {
    interface PlayerListener {
        void onStateChange(int old, int state);

        void onError(int code, String msg);
    }

    void init();

    void start(PLVideoView videoView, String url);

    void addListener(PiliPlayer.PlayerEventListener listener);

    void resume();

    void removeListener(PiliPlayer.PlayerEventListener listener);

    void pause();

    void destroy();
}
