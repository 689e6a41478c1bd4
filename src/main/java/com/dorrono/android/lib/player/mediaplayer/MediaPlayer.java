package com.dorrono.android.lib.player.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Common player contract. Most calls return before their effect happens, and results arrive
 * through the listener interfaces below.
 */
public interface MediaPlayer {

    /**
     * State codes 1 to 3 are this interface's own numbering.
     */
    int STATE_IDLE = 1;

    int STATE_PREPARING = 2;

    int STATE_BUFFERING = 3;

    /**
     * Info codes are passed as "what" to OnInfoListener.onInfo. The 700, 800, 900 and 10000 ranges
     * keep the groups apart.
     */
    int INFO_UNKNOWN = 700;

    /**
     * The ExoPlayer wrapper sends this with the current buffer percentage as "extra".
     */
    int INFO_BUFFERING_START = 701;

    int INFO_BUFFERING_END = 702;

    int INFO_NETWORK_SPEED = 703;

    /**
     * The seek codes are chained so they stay consecutive: 800, 801, 802.
     */
    int INFO_SEEK_START = 800;

    int INFO_SEEK_END = INFO_SEEK_START + 1;

    int INFO_SEEK_COMPLETE = INFO_SEEK_END + 1;

    /**
     * Event codes chain the same way: 900, 901, 902.
     */
    int EVENT_SOURCE_OPEN = 900;

    int EVENT_SOURCE_CLOSE = EVENT_SOURCE_OPEN + 1;

    int EVENT_SOURCE_SEEK = EVENT_SOURCE_CLOSE + 1;

    /**
     * "extra" carries the rotation in degrees that has not been applied to the frames.
     */
    int INFO_VIDEO_ROTATION_CHANGED = 10001;

    int INFO_AUDIO_FOCUS_LOST = 10002;

    interface OnInfoListener {

        /**
         * Returns true when the listener handled the info.
         */
        boolean onInfo(MediaPlayer mp, int what, int extra);

    }

    interface OnSeekCompleteListener {

        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp The {@code MediaPlayer} that issued the seek operation.
         */
        void onSeekComplete(MediaPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the MediaPlayer the update pertains to
         * @param percent the percentage (0-100) of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated
     */
    interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * @param mp     the MediaPlayer associated with this callback
         * @param width  the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(MediaPlayer mp, int width, int height,
                                int sarNum, int sarDen);
    }

    /**
     * Interface definition of a callback to be invoked when there
     * has been an error during an asynchronous operation (other errors
     * will throw exceptions at method call time).
     */
    interface OnErrorListener {

        /**
         * Called to indicate an error.
         *
         * @param mp    the MediaPlayer the error pertains to
         * @param error the error that has occurred
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(MediaPlayer mp, PlayerError error);
    }

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri     the Content URI of the data you want to play
     */
    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri     the Content URI of the data you want to play
     * @param headers the headers to be sent together with the request for the data
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setDataSourceWithHeaders(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Passing null detaches the video output.
     */
    void setSurface(Surface surface);

    /**
     * Uses the holder's surface. The holder also receives keep-screen-on changes, and null clears
     * the surface.
     */
    void setDisplay(SurfaceHolder sh);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * Sets the data source (FileDescriptor) to use.
     *
     * @param fd the FileDescriptor for the file you want to play
     */
    void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Sets the data source (file-path or http URL) to use.
     */
    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * The screen stays on only while playing, and only when a SurfaceHolder was given through
     * setDisplay.
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    void setAudioStreamType(int mAudioStreamType);

    void setLooping(boolean looping);

    String getDataSource();

    /**
     * Returns at once and readiness is reported through OnPreparedListener. Set a data source
     * first.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    /**
     * Returns the width of the video.
     *
     * @return the width of the video. An OnVideoSizeChangedListener
     * can be registered via {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
     * to provide a notification when the width is available.
     */
    int getVideoWidth();

    /**
     * Returns the height of the video.
     *
     * @return the height of the video. An OnVideoSizeChangedListener
     * can be registered via {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
     * to provide a notification when the height is available.
     */
    int getVideoHeight();

    /**
     * Return the SAR (Sample Aspect Ratio) numerator of the video.
     *
     * @return the SAR numerator of the video. An OnVideoSizeChangedListener
     * can be registered via {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
     * to provide a notification when the SAR is available.
     */
    int getVideoSarNumerator();

    /**
     * Return the SAR (Sample Aspect Ratio) denominator of the video.
     *
     * @return the SAR denominator of the video. An OnVideoSizeChangedListener
     * can be registered via {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
     * to provide a notification when the SAR is available.
     */
    int getVideoSarDenominator();

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    long getCurrentPosition();

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    long getDuration();

    /**
     * Gets the current buffering percent.
     *
     * @return buffering percent
     */
    int getBufferPercentage();

    /**
     * After release, call nothing else on this instance.
     */
    void release();

    /**
     * Returns the player to idle so a new data source can be set and prepared again.
     */
    void reset();

    /**
     * Position is in milliseconds. Completion is reported through OnSeekCompleteListener.
     */
    void seekTo(long msec) throws IllegalStateException;

    boolean isLooping();

    /**
     * Gains are per channel. An implementation may ignore them.
     */
    void setVolume(float leftVolume, float rightVolume);

    /**
     * Identifies the implementation with the type numbers PlayerFactory.createPlayer takes, for
     * example 2 for the ExoPlayer wrapper.
     */
    int getPlayerType();
}
