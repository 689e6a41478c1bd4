// Stand-in for ExoPlayer r1 (not served by any registry): the base of the renderers handed to
// ExoPlayer.prepare.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Renderers ignore messages they do not know.
    }
}
