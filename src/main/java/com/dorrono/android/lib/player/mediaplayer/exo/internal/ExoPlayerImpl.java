package com.dorrono.android.lib.player.mediaplayer.exo.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives one ExoPlayer: builds its renderer from a {@link SampleSource}, keeps the output surface,
 * and passes the engine's events on to the wrapper's listeners. Every event arrives on the thread
 * that created this object.
 */
public class ExoPlayerImpl implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {

    /**
     * Opens the stream of one content type, with the request headers that type needs.
     */
    public interface SampleSource {
        com.google.android.exoplayer.SampleSource open();
    }

    public interface PlaybackEventListener {
        void onPlaybackStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Events that do not change the playback state.
     */
    public interface InfoListener {
        void onDrawnToSurface(Surface surface);
    }

    /**
     * Errors inside a renderer. The engine reports them as playback errors too, so these are for
     * logging.
     */
    public interface ErrorListener {
        void onDecoderInitializationError(Exception e);
    }

    private static final int RENDERER_COUNT = 1;

    private final SampleSource sampleSource;
    private final ExoPlayer player;
    private final Handler mainHandler;
    private final CopyOnWriteArrayList<PlaybackEventListener> listeners = new CopyOnWriteArrayList<>();
    private InfoListener infoListener;
    private ErrorListener errorListener;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private Surface surface;

    public ExoPlayerImpl(SampleSource sampleSource) {
        this.sampleSource = sampleSource;
        Looper looper = Looper.myLooper();
        mainHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
    }

    public void addListener(PlaybackEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlaybackEventListener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Kept, so a surface set before prepare reaches the renderer once it exists.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface();
    }

    public void prepare() {
        videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource.open(), mainHandler, this);
        pushSurface();
        player.prepare(videoRenderer);
    }

    private void pushSurface() {
        if (videoRenderer != null) {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    /**
     * Stops playback and releases the engine with its renderer; the events still pending are
     * dropped.
     */
    public void stop() {
        player.release();
        videoRenderer = null;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * In milliseconds; ExoPlayer.UNKNOWN_TIME until the stream is prepared.
     */
    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (PlaybackEventListener listener : listeners) {
            listener.onPlaybackStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (PlaybackEventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (PlaybackEventListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        if (infoListener != null) {
            infoListener.onDrawnToSurface(surface);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (errorListener != null) {
            errorListener.onDecoderInitializationError(e);
        }
    }
}
