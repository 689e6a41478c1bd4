// Stand-in for ExoPlayer r1 (not served by any registry): the engine behind ExoPlayer.Factory. It
// plays the first renderer's stream with the platform's android.media.MediaPlayer and reports the
// r1 states to the listeners, posted to the thread that created the player.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final PlatformListener platformListener = new PlatformListener();

    private MediaPlayer platformPlayer;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int bufferedPercentage;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Unlike ExoPlayer r1, which decodes each track itself, this stub hands the first
        // renderer's stream to the platform MediaPlayer, and a second prepare releases the earlier
        // platform player first.
        stop();
        SampleSource source = null;
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                videoRenderer = (MediaCodecVideoTrackRenderer) renderer;
            }
            if (source == null && renderer instanceof MediaCodecTrackRenderer) {
                source = ((MediaCodecTrackRenderer) renderer).source;
            }
        }
        // r1's prepare takes any renderers, but this stub needs one MediaCodecTrackRenderer with a
        // sample source and throws otherwise.
        if (source == null) {
            throw new IllegalArgumentException("no renderer with a sample source");
        }
        platformPlayer = new MediaPlayer();
        platformPlayer.setOnPreparedListener(platformListener);
        platformPlayer.setOnCompletionListener(platformListener);
        platformPlayer.setOnErrorListener(platformListener);
        platformPlayer.setOnInfoListener(platformListener);
        platformPlayer.setOnBufferingUpdateListener(platformListener);
        platformPlayer.setOnVideoSizeChangedListener(platformListener);
        String scheme = source.uri.getScheme();
        // Local files are complete from the start; network streams report their buffer.
        bufferedPercentage = (scheme == null || "file".equals(scheme) || "content".equals(scheme)
                || "android.resource".equals(scheme)) ? 100 : 0;
        setState(STATE_PREPARING);
        try {
            platformPlayer.setDataSource(source.context, source.uri, source.requestProperties);
            if (videoRenderer != null && videoRenderer.surface != null) {
                platformPlayer.setSurface(videoRenderer.surface);
            }
            platformPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (prepared && (playbackState == STATE_READY || playbackState == STATE_BUFFERING)) {
                if (playWhenReady) {
                    platformPlayer.start();
                } else {
                    platformPlayer.pause();
                }
            }
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) {
            // A seek before onPrepared is dropped here, while r1 keeps the position for when
            // playback starts; positions above Integer.MAX_VALUE ms are cut by the int cast.
            platformPlayer.seekTo((int) positionMs);
            // A seek after the end makes the stream ready again, and it plays on if asked to.
            if (playbackState == STATE_ENDED) {
                if (playWhenReady) {
                    platformPlayer.start();
                }
                setState(STATE_READY);
            }
        }
    }

    @Override
    public void stop() {
        if (platformPlayer != null) {
            platformPlayer.release();
            platformPlayer = null;
        }
        prepared = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // Runs the message at once on the caller's thread, whereas r1 hands it to its playback
            // thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            fail(e);
            return;
        }
        if (target == videoRenderer && messageType == MediaCodecVideoTrackRenderer.MSG_SET_SURFACE
                && platformPlayer != null) {
            platformPlayer.setSurface((Surface) message);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getDuration() {
        return prepared ? platformPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? platformPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        // Comes from the platform's buffering callback, or 100 for local schemes, not from r1's
        // buffered position.
        return prepared ? bufferedPercentage : 0;
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        // Posted, so a listener that calls back into the player never sees a half-made change.
        final boolean ready = playWhenReady;
        final int state = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(ready, state);
                }
            }
        });
    }

    private void fail(final ExoPlaybackException error) {
        if (platformPlayer != null) {
            platformPlayer.release();
            platformPlayer = null;
        }
        prepared = false;
        setState(STATE_IDLE);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private final class PlatformListener implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            // Sources load before they are ready, as r1's do.
            setState(STATE_BUFFERING);
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (prepared) {
                setState(STATE_ENDED);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String message = "platform player error " + what + "/" + extra;
            Exception cause;
            if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                MediaCodecTrackRenderer.DecoderInitializationException decoderError =
                        new MediaCodecTrackRenderer.DecoderInitializationException(message, null);
                if (videoRenderer != null) {
                    videoRenderer.notifyDecoderInitializationError(decoderError);
                }
                cause = decoderError;
            } else if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                cause = new IOException(message);
            } else {
                cause = new IllegalStateException(message);
            }
            fail(new ExoPlaybackException(cause));
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (playbackState == STATE_READY) {
                        setState(STATE_BUFFERING);
                    }
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (playbackState == STATE_BUFFERING) {
                        setState(STATE_READY);
                    }
                    return true;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (videoRenderer != null) {
                        videoRenderer.notifyDrawnToSurface();
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferedPercentage = percent;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (videoRenderer != null) {
                videoRenderer.notifyVideoSizeChanged(width, height);
            }
        }
    }
}
