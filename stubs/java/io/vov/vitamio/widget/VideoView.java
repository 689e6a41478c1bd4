// Stand-in for the Vitamio player SDK (not served by any registry): a video view that simulates
// playback. Nothing is decoded or fetched; position and duration follow the main looper's clock.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    /** Every source plays as a video of this length. */
    private static final long SIMULATED_DURATION_MS = 60 * 1000;
    private static final long PREPARE_DELAY_MS = 100;
    private static final long BUFFERING_MS = 100;
    /** Vitamio's MEDIA_ERROR_UNKNOWN, reported for a local file that does not exist. */
    private static final int ERROR_UNKNOWN = 1;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    private String path;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /** Position at the last mark; while playing, time since playingSince is added. */
    private long positionMs;
    private long playingSince;
    private long seekWhenPrepared;

    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private float aspectRatio;
    private int videoQuality;
    private boolean timedTextShown;

    private View bufferingIndicator;
    private MediaController mediaController;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            positionMs = SIMULATED_DURATION_MS;
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Opens the source: a missing local file reports an error, anything else prepares shortly after. */
    public void setVideoPath(String path) {
        release();
        this.path = path;
        seekWhenPrepared = 0;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mediaPlayer = new MediaPlayer(getContext());
        currentState = STATE_PREPARING;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a local path that does not exist fails here. A network address is never
                // tried and always prepares, whereas Vitamio reports an error through the error
                // listener when it cannot open a source.
                if (isMissingLocalFile()) {
                    currentState = STATE_ERROR;
                    targetState = STATE_ERROR;
                    if (onErrorListener != null) {
                        onErrorListener.onError(mediaPlayer, ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                currentState = STATE_PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }, PREPARE_DELAY_MS);
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    /** Shown while the simulated stream buffers, hidden when it ends. */
    public void setMediaBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    /**
     * Layout and aspect ratio are only stored and nothing resizes the surface, unlike Vitamio,
     * which sets the view's size from the video size and this layout.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Stored only, whereas Vitamio hands the quality to its player.
     */
    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
    }

    /**
     * Stored only, whereas Vitamio hands this to its player, which then shows or hides the
     * subtitles.
     */
    public void setTimedTextShown(boolean shown) {
        this.timedTextShown = shown;
    }

    @Override
    public void start() {
        if (isInPlaybackState() && currentState != STATE_PLAYING) {
            if (currentState == STATE_PLAYBACK_COMPLETED && positionMs >= SIMULATED_DURATION_MS) {
                positionMs = 0;
            }
            currentState = STATE_PLAYING;
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
            // Every start of a network source, including a resume after a pause, gives one fixed
            // buffering round of BUFFERING_MS, whereas Vitamio's buffering events follow the real
            // stream.
            if (isNetworkSource()) {
                bufferBriefly();
            }
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (currentState == STATE_PLAYING) {
            positionMs = getCurrentPosition();
            handler.removeCallbacks(completion);
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(long msec) {
        if (!isInPlaybackState()) {
            seekWhenPrepared = msec;
            return;
        }
        seekWhenPrepared = 0;
        positionMs = Math.max(0, Math.min(msec, SIMULATED_DURATION_MS));
        if (currentState == STATE_PLAYING) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(mediaPlayer);
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public long getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        if (currentState == STATE_PLAYING) {
            long played = SystemClock.uptimeMillis() - playingSince;
            return Math.min(SIMULATED_DURATION_MS, positionMs + played);
        }
        return positionMs;
    }

    public long getDuration() {
        return isInPlaybackState() ? SIMULATED_DURATION_MS : -1;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        mediaPlayer = null;
        positionMs = 0;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, Math.max(0, SIMULATED_DURATION_MS - positionMs));
    }

    /** Buffering start, progress to 100 % and end, as a stream does before it plays. */
    private void bufferBriefly() {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.VISIBLE);
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, 0);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, 100);
                }
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(View.GONE);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        }, BUFFERING_MS);
    }

    private boolean isNetworkSource() {
        String scheme = Uri.parse(path).getScheme();
        return scheme != null && !"file".equalsIgnoreCase(scheme)
                && !"content".equalsIgnoreCase(scheme);
    }

    private boolean isMissingLocalFile() {
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return !new File(path).exists();
        }
        return "file".equalsIgnoreCase(scheme) && uri.getPath() != null
                && !new File(uri.getPath()).exists();
    }
}
