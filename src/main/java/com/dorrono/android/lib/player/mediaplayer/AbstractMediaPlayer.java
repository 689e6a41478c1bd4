/*
 * Stores one listener per playback event and gives subclasses final notify methods that call the
 * current listener, if one is set, with this player as the source. A subclass receives engine
 * callbacks and turns them into these notify calls. The setters only store the reference, so a new
 * listener replaces the old one and passing null silences that event. The setters, clearListeners
 * and the notify methods all share the listener fields, with no synchronization.
 */
package com.dorrono.android.lib.player.mediaplayer;

import android.support.annotation.CallSuper;

/**
 * Abstract base MediaPlayer implementation
 */

abstract class AbstractMediaPlayer implements MediaPlayer {

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    /**
     * Marked CallSuper so that a subclass overriding the setter still stores the listener here,
     * where notifyPrepared reads it.
     */
    @CallSuper
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @CallSuper
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @CallSuper
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @CallSuper
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @CallSuper
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @CallSuper
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Drops every stored listener, so later notify calls do nothing and notifyError and notifyInfo
     * return false.
     */
    @CallSuper
    public void clearListeners() {
        preparedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;
    }

    protected final void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    protected final void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * The percent value is forwarded unchanged; no range check is made here.
     */
    protected final void notifyBufferingUpdate(int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifySeekComplete() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * Returns the listener's answer on whether it handled the error, or false when no error
     * listener is set.
     */
    protected final boolean notifyError(PlayerError error) {
        boolean handled = false;
        if (errorListener != null) {
            handled = errorListener.onError(this, error);
        }
        return handled;
    }

    /**
     * Same contract as notifyError: the short-circuit returns false without calling anything when
     * no info listener is set.
     */
    protected final boolean notifyInfo(int what, int extra) {
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

}
