package com.dorrono.android.lib.player.mediaplayer.exo;

import android.os.SystemClock;
import android.view.Surface;

import com.dorrono.android.lib.player.a.Logger2;
import com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl;

/**
 * Logs one playback session of the ExoPlayer wrapper: state changes, first frame, errors and
 * video size, each with the time since the session began.
 */
public class ExoEventHandler implements ExoPlayerImpl.PlaybackEventListener, ExoPlayerImpl.InfoListener,
        ExoPlayerImpl.ErrorListener {

    private static final String TAG = "ExoEventHandler";

    private long sessionStartMs;
    private boolean released;

    public ExoEventHandler() {
        sessionStartMs = SystemClock.elapsedRealtime();
    }

    /**
     * Starts a new session: the clock restarts, and a released handler logs again.
     */
    public void clearListeners() {
        sessionStartMs = SystemClock.elapsedRealtime();
        released = false;
    }

    /**
     * Ends the session. Events still in flight afterwards are not logged.
     */
    public void release() {
        if (!released) {
            Logger2.debug(TAG, "[" + elapsed() + "] released");
            released = true;
        }
    }

    private long elapsed() {
        return SystemClock.elapsedRealtime() - sessionStartMs;
    }

    @Override
    public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        if (!released) {
            Logger2.debug(TAG, "[" + elapsed() + "] state " + playbackState + ", playWhenReady " + playWhenReady);
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        if (!released) {
            Logger2.errorWithException(TAG, "[" + elapsed() + "] playback error", e);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (!released) {
            Logger2.debug(TAG, "[" + elapsed() + "] video size " + width + "x" + height + ", rotation "
                    + unappliedRotationDegrees + ", pixel ratio " + pixelWidthHeightRatio);
        }
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        if (!released) {
            Logger2.debug(TAG, "[" + elapsed() + "] first frame drawn");
        }
    }

    @Override
    public void onDecoderInitializationError(Exception e) {
        if (!released) {
            Logger2.errorWithException(TAG, "[" + elapsed() + "] decoder initialisation failed", e);
        }
    }
}
