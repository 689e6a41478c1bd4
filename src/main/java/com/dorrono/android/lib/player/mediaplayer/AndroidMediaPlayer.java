/*
 * Wraps one android.media.MediaPlayer and passes each playback, surface and volume call straight
 * through to it. A single inner listener takes all seven system callbacks and forwards each to the
 * notify methods inherited from AbstractMediaPlayer, so the base class sees every event. Only two
 * values are kept here: the last string or URI data source and the last buffering percentage.
 * reset clears both, and release detaches the listeners before freeing the system player.
 */
package com.dorrono.android.lib.player.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * MediaPlayer over the system's android.media.MediaPlayer (player type 1). The system player's
 * info codes are passed on as they are; its error extras (-1004 IO, -1007 malformed, -1010
 * unsupported, -110 timed out) are PlayerError's codes.
 */
class AndroidMediaPlayer extends AbstractMediaPlayer {

    /**
     * Created in the constructor and owned by this object until release.
     */
    private final android.media.MediaPlayer player;
    private final SystemListener systemListener = new SystemListener();
    /**
     * A file-descriptor source leaves this unchanged, so getDataSource then returns the earlier
     * value, or null after reset.
     */
    private String dataSource;
    /**
     * Written only by the buffering callback; 0 at creation and after reset.
     */
    private int bufferPercentage;

    /**
     * All listeners are set before any data source, so events from a later prepareAsync reach the
     * base class.
     */
    AndroidMediaPlayer() {
        player = new android.media.MediaPlayer();
        player.setOnPreparedListener(systemListener);
        player.setOnCompletionListener(systemListener);
        player.setOnBufferingUpdateListener(systemListener);
        player.setOnSeekCompleteListener(systemListener);
        player.setOnVideoSizeChangedListener(systemListener);
        player.setOnErrorListener(systemListener);
        player.setOnInfoListener(systemListener);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // Null headers means no extra request headers.
        setDataSourceWithHeaders(context, uri, null);
    }

    @Override
    public void setDataSourceWithHeaders(Context context, Uri uri, Map<String, String> headers)
            throws IOException {
        // Stored before the system call, so it holds the new URI even if that call throws.
        dataSource = uri.toString();
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        player.setDataSource(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        player.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Completion arrives later through onPrepared, or through onError on failure.
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * The system player does not report a sample aspect ratio, so pixels count as square.
     */
    @Override
    public int getVideoSarNumerator() {
        return 1;
    }

    @Override
    public int getVideoSarDenominator() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        try {
            // The system player throws in some states; callers get false instead.
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        // The system player's int milliseconds are widened to long.
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // Narrowed because the system seekTo takes int milliseconds; e.g. 90000 stays 90000.
        player.seekTo((int) msec);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void reset() {
        // The cached values are cleared too, so getDataSource returns null and getBufferPercentage
        // 0 until a new source buffers.
        player.reset();
        dataSource = null;
        bufferPercentage = 0;
    }

    @Override
    public void release() {
        // Listeners are detached first, so nothing from the released player reaches them.
        clearListeners();
        player.release();
    }

    @Override
    public int getPlayerType() {
        // Matches the type 1 case in PlayerFactory.
        return 1;
    }

    /**
     * Being an inner class, it writes the outer bufferPercentage and calls the outer notify
     * methods.
     */
    private class SystemListener implements android.media.MediaPlayer.OnPreparedListener,
            android.media.MediaPlayer.OnCompletionListener,
            android.media.MediaPlayer.OnBufferingUpdateListener,
            android.media.MediaPlayer.OnSeekCompleteListener,
            android.media.MediaPlayer.OnVideoSizeChangedListener,
            android.media.MediaPlayer.OnErrorListener,
            android.media.MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            notifyPrepared();
        }

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            notifyCompletion();
        }

        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            // Stored before notifying, so a listener that calls getBufferPercentage sees the new
            // value.
            bufferPercentage = percent;
            notifyBufferingUpdate(percent);
        }

        @Override
        public void onSeekComplete(android.media.MediaPlayer mp) {
            notifySeekComplete();
        }

        @Override
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            // A 1:1 sample aspect ratio, the same as getVideoSarNumerator and
            // getVideoSarDenominator.
            notifyVideoSizeChanged(width, height, 1, 1);
        }

        /**
         * A negative extra becomes the error code, e.g. extra -1004 gives PlayerError(-1004); an
         * extra of 0 or more gives ERROR_UNKNOWN. The return value tells the system player whether
         * the error was handled.
         */
        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            // An unhandled error makes the system player report completion as well.
            return notifyError(new PlayerError(extra < 0 ? extra : PlayerError.ERROR_UNKNOWN));
        }

        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            // what and extra pass on unchanged; the result tells the system player whether the
            // info was handled.
            return notifyInfo(what, extra);
        }
    }
}
