/*
 * Adapts an ExoPlayer-based internal engine to the MediaPlayer interface. setDataSource picks a
 * sample source from the URI's inferred content type. prepareAsync builds the engine on that
 * source, attaches the inner PlaybackListener and the event handler, and leaves it paused; start,
 * pause, stop and seekTo forward to it. PlaybackListener turns engine state changes into the base
 * class's prepared, buffering, completion, error and video-size notifications, and records
 * playbackState, which start reads. reset discards the engine so that prepareAsync can run again.
 */
package com.dorrono.android.lib.player.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.dorrono.android.lib.player.a.Logger2;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Wrapper around ExoPlayer's API implementing the MediaPlayer interface
 *
 */
class ExoMediaPlayer extends AbstractMediaPlayer {

    private static final String TAG = "ExoMediaPlayer";

    /**
     * Combined with playing to decide keep-screen-on; it only has an effect while a SurfaceHolder
     * is set.
     */
    private boolean screenOnWhilePlaying;
    /**
     * Tracks start, pause and stop requests for the screen-on rule only; isPlaying asks the engine
     * instead.
     */
    private boolean playing;

    private Map<String, String> headers;
    private Context context;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private String dataSource;
    private int videoWidth;
    private int videoHeight;
    /**
     * SAR starts at 1:1 and is recomputed by PlaybackListener.onVideoSizeChanged.
     */
    private int videoSarNumerator = 1;
    private int videoSarDenominator = 1;
    /**
     * Last state reported by the engine through PlaybackListener; start uses it to detect the
     * ended state.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;

    private String requestCookie = "";
    private String requestReferer = "";
    private com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl internalPlayer;
    private PlaybackListener eventListener;
    private com.dorrono.android.lib.player.mediaplayer.exo.ExoEventHandler eventHandler;
    private com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl.SampleSource sampleSource;

    /**
     * Stores the application context, which createSampleSource later uses for the user agent and
     * for building the sources.
     */
    ExoMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        eventListener = new PlaybackListener();
        eventHandler = new com.dorrono.android.lib.player.mediaplayer.exo.ExoEventHandler();
        eventHandler.clearListeners();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // The holder is kept so that setKeepScreenOn can be called on it; a null holder also
        // clears the surface.
        surfaceHolder = sh;
        if (sh == null) {
            setSurface(null);
        } else {
            setSurface(sh.getSurface());
        }
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        // Before prepareAsync there is no engine yet; the stored surface is applied when
        // prepareAsync creates one.
        if (internalPlayer != null) {
            internalPlayer.setSurface(surface);
        }
        updateScreenOn();
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        setDataSourceWithHeaders(context, uri, null);
    }

    @Override
    public void setDataSourceWithHeaders(Context context, Uri uri, Map<String, String> headers) {
        // The source is built right away, so the data source must be set before prepareAsync,
        // which hands this sampleSource to the new engine. Headers may be null when this is called
        // from setDataSource(Context, Uri).
        dataSource = uri.toString();
        this.headers = headers;
        sampleSource = createSampleSource();
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(context, Uri.parse(path));
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        throw new UnsupportedOperationException("no support");
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // reset sets internalPlayer to null, so a reset player can be prepared again; preparing
        // twice without a reset throws.
        if (internalPlayer != null) {
            throw new IllegalStateException("can't prepare a prepared player");
        }
        internalPlayer = new com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl(sampleSource);
        internalPlayer.addListener(eventListener);
        internalPlayer.addListener(eventHandler);
        internalPlayer.setInfoListener(eventHandler);
        internalPlayer.setErrorListener(eventHandler);
        if (surface != null) {
            internalPlayer.setSurface(surface);
        }
        internalPlayer.prepare();
        // Leaves playback paused after prepare, so media plays only once start is called.
        internalPlayer.setPlayWhenReady(false);
    }

    @Override
    public void start() throws IllegalStateException {
        // Before prepareAsync this call does nothing and does not throw; pause, stop and seekTo
        // behave the same way.
        if (internalPlayer != null) {
            // Once playback has ended, start first rewinds to 0, so starting after completion
            // plays from the beginning.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                internalPlayer.seekTo(0);
            }
            setPlaying(true);
            internalPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (internalPlayer != null) {
            setPlaying(false);
            // stop keeps the engine object; only reset discards it.
            internalPlayer.stop();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (internalPlayer != null) {
            setPlaying(false);
            internalPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (screenOnWhilePlaying != screenOn) {
            // Logs a warning but still stores the flag; it takes effect once setDisplay supplies a
            // holder, because setSurface calls updateScreenOn.
            if (screenOn && surfaceHolder == null) {
                Log.w(TAG,
                        "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            screenOnWhilePlaying = screenOn;
            updateScreenOn();
        }
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        updateScreenOn();
    }

    /**
     * The screen stays on only while both flags are true. For example, screenOnWhilePlaying true
     * while paused gives setKeepScreenOn(false).
     */
    private void updateScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean isPlaying() {
        // Reads the engine instead of the playing flag. It is true only in READY or BUFFERING with
        // playWhenReady set, so a paused, preparing, idle or ended player reports false.
        boolean result = false;
        if (internalPlayer != null) {
            switch (internalPlayer.getPlaybackState()) {
                case ExoPlayer.STATE_READY:
                case ExoPlayer.STATE_BUFFERING:
                    result = internalPlayer.getPlayWhenReady();
                    break;
            }
        }
        return result;
    }

    @Override
    public void seekTo(long position) throws IllegalStateException {
        if (internalPlayer != null) {
            internalPlayer.seekTo(position);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Position and duration both read 0 when no engine exists, that is, before prepareAsync
        // and after reset.
        return internalPlayer == null ? 0 : internalPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return internalPlayer == null ? 0 : internalPlayer.getDuration();
    }

    @Override
    public int getVideoSarNumerator() {
        return videoSarNumerator;
    }

    @Override
    public int getVideoSarDenominator() {
        return videoSarDenominator;
    }

    @Override
    public void reset() {
        // Clears the playing flag while the holder is still set, so the holder is told to stop
        // keeping the screen on before the reference is dropped.
        setPlaying(false);
        if (internalPlayer != null) {
            internalPlayer.stop();
            // Detaches both listeners and the info and error callbacks that prepareAsync attached.
            internalPlayer.removeListener(eventListener);
            internalPlayer.removeListener(eventHandler);
            internalPlayer.setInfoListener(null);
            internalPlayer.setErrorListener(null);
            internalPlayer = null;
        }
        // Listeners stored in the base class are kept; only the engine, surface, source and video
        // size are cleared.
        surfaceHolder = null;
        surface = null;
        dataSource = null;
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void setLooping(boolean looping) {
        throw new UnsupportedOperationException("no support");
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public void setAudioStreamType(int audioStreamType) {

    }

    @Override
    public int getPlayerType() {
        // Matches the type number that PlayerFactory maps to this class.
        return 2;
    }

    @Override
    public void release() {
        // Resets the engine only when it exists. The event objects are dropped only here.
        if (internalPlayer != null) {
            reset();
        }
        eventListener = null;
        if (eventHandler != null) {
            eventHandler.release();
            eventHandler = null;
        }
    }

    private String getUserAgent() {
        return Util.getUserAgent(context, "ExoMediaPlayer");
    }

    @Override
    public int getBufferPercentage() {
        return internalPlayer == null ? 0 : internalPlayer.getBufferedPercentage();
    }

    /**
     * Infers the stream type from the file extension of the last path segment; for example, a URI
     * ending in master.m3u8 gives HLS.
     */
    private static int getContentType(Uri uri) {
        String path = uri.getLastPathSegment();
        return Util.inferContentType(path);
    }

    /**
     * Any type not recognised as Smooth Streaming, DASH or HLS, including an unrecognised
     * extension, falls through to ExtractorSource.
     */
    private com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl.SampleSource createSampleSource() {
        Uri uri = Uri.parse(dataSource);
        int contentType = getContentType(uri);

        String userAgent = Util.getUserAgent(context,"DorroNoExoPlayer");
        com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl.SampleSource sampleSource;
        switch (contentType) {
            case Util.TYPE_SS:
                // Only Smooth Streaming gets the headers wrapped in RequestHeaders; the other
                // sources take the raw map, which may be null.
                sampleSource= new com.dorrono.android.lib.player.mediaplayer.exo.internal.SmoothStreamingSource(context, userAgent,
                        uri.toString(), new com.dorrono.android.lib.player.mediaplayer.exo.RequestHeaders(headers));
                break;
            case Util.TYPE_DASH:
                sampleSource = new com.dorrono.android.lib.player.mediaplayer.exo.internal.DashSource(context, userAgent,
                        uri.toString(), new com.dorrono.android.lib.player.mediaplayer.exo.ChunkEvaluator(), headers);
                break;
            case Util.TYPE_HLS:
                sampleSource = new com.dorrono.android.lib.player.mediaplayer.exo.internal.HlsSource(context, userAgent, uri.toString(), headers);
                break;
            default:
                sampleSource = new com.dorrono.android.lib.player.mediaplayer.exo.internal.ExtractorSource(context, userAgent, uri, headers);
        }
        return sampleSource;
    }

    /**
     * 把盒子原先的状态转换成我们自己的状态
     */
    private class PlaybackListener implements com.dorrono.android.lib.player.mediaplayer.exo.internal.ExoPlayerImpl.PlaybackEventListener {

        /**
         * preparing is set on a PREPARING state and cleared when the first BUFFERING after it
         * reports prepared. buffering spans from a BUFFERING state to the next READY or ENDED.
         */
        private boolean preparing = false;
        private boolean buffering = false;

        @Override
        public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
            Logger2.debug(TAG, "playbackState -->" + playbackState);
            // Stored before any callback, so start sees ENDED once completion has been notified.
            ExoMediaPlayer.this.playbackState = playbackState;
            Logger2.debug(TAG, "isPreparing -->" + preparing);
            Logger2.debug(TAG, "isBuffering -->" + buffering);
            // This end check runs before the switch below, so a BUFFERING state that sets
            // buffering is not ended in the same call. A later READY or ENDED then sends
            // INFO_BUFFERING_END with the current buffer percentage.
            if (buffering) {
                switch (playbackState) {
                    case ExoPlayer.STATE_READY:
                    case ExoPlayer.STATE_ENDED:
                        notifyInfo(INFO_BUFFERING_END, getBufferPercentage());
                        buffering = false;
                        break;
                }
            }
            // Prepared is reported on the first BUFFERING after PREPARING, not on READY. In that
            // same call INFO_BUFFERING_START follows, so listeners see prepared first.
            if (preparing) {
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        notifyPrepared();
                        preparing = false;
                        break;
                }
            }
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    notifyInfo(INFO_BUFFERING_START, getBufferPercentage());
                    buffering = true;
                    break;
                case ExoPlayer.STATE_ENDED:
                    // Clears the playing flag before notifying completion, so the screen-on hold
                    // is released before the completion listener runs.
                    setPlaying(false);
                    notifyCompletion();
                    break;
                case ExoPlayer.STATE_PREPARING:
                    preparing = true;
                    break;
            }
        }

        @Override
        public void onPlayerError(Exception e) {
            Log.d(TAG,e.toString());
            // The listener's handled result is ignored here; PlayerError maps the exception to a
            // code.
            setPlaying(false);
            notifyError(new PlayerError(e));
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            videoWidth = width;
            videoHeight = height;
            if (height == 0 || width == 0) {
                // 视频长或宽为0时,sar的分子分母设置为1
                videoSarDenominator = 1;
                videoSarNumerator = 1;
            } else if (pixelWidthHeightRatio == 1) {
                // 视频长或宽不为0，且长宽比等于1时，sar的分子分母设置为1
                videoSarDenominator = 1;
                videoSarNumerator = 1;
            } else {
                // 视频长或宽不为0，且长宽比不等于1时，sar的分母设置为10，分子设置为分母的pixelWidthHeightRatio倍数
                videoSarDenominator = 10;
                // Worked example: a ratio of 1.333 gives 10 * 1.333 = 13.33, truncated to 13, so
                // the SAR becomes 13:10, precise only to one tenth.
                videoSarNumerator = (int) (videoSarDenominator * pixelWidthHeightRatio);
            }
            Logger2.debug(TAG, "onVideoSizeChanged width is " + width + " , height is " + height + " , unappliedRotationDegrees is " + unappliedRotationDegrees
                    + " , pixelWidthHeightRatio is " + pixelWidthHeightRatio + " , mVideoSarDen is " + videoSarDenominator + " , mVideoSarNum is " + videoSarNumerator);
            notifyVideoSizeChanged(width, height, videoSarNumerator, videoSarDenominator);
            // Only a positive rotation is reported, with the degrees passed as the info extra.
            if (unappliedRotationDegrees > 0) {
                notifyInfo(INFO_VIDEO_ROTATION_CHANGED, unappliedRotationDegrees);
            }
        }
    }
}
