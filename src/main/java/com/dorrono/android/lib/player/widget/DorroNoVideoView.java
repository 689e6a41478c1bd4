/*
 * Shows video in a FrameLayout by stacking a render view under a poster image and driving a player
 * made by PlayerFactory through two bit-flag states: currentState holds what the player has
 * reached, and targetState holds what callers asked for. setVideoURI or restoreState calls
 * openVideo, which defers until the render view's surface exists; the surface callbacks then open
 * or bind the player, and onPrepared applies any pending seek and then starts or pauses according
 * to targetState. Snapshots from saveState are kept for suspend/resume, for error/retry and for
 * instance-state saving, and restoreState replays them by reopening the source. A mobile-network
 * permission check runs before opening, on start and on connectivity changes; it can release the
 * player and force the error state.
 */
package com.dorrono.android.lib.player.widget;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrono.android.lib.player.a.ConnectionUtils;
import com.dorrono.android.lib.player.a.Logger2;
import com.dorrono.android.lib.player.a.PlaybackControl;
import com.dorrono.android.lib.player.a.ViewFader;
import com.dorrono.android.lib.player.mediaplayer.MediaPlayer;
import com.dorrono.android.lib.player.mediaplayer.PlayerError;
import com.dorrono.android.lib.player.mediaplayer.PlayerFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as a connectivity listener only between onAttachedToWindow and onDetachedFromWindow.
 */
public class DorroNoVideoView extends FrameLayout implements ConnectionUtils.ConnectivityListener {

    public static final String TAG = "DorroNoVideoView";
    /**
     * Keys of the Bundle built by saveState and read by restoreState; the suspended and error keys
     * nest earlier snapshots inside a new one.
     */
    private static final String KEY_POSITION = "save_postion";
    private static final String KEY_STATE = "save_state";
    private static final String KEY_SOURCE = "save_source";
    private static final String KEY_SUSPENDED_BUNDLE = "suspended_bundle";
    private static final String KEY_ERROR_BUNDLE = "error_bundle";
    private static final String KEY_ERROR_CODE = "save_error_code";
    private static final String KEY_NEEDSHOW_POSTER = "save_needshow_poster";
    private static final String KEY_MOBILE_NET_PERMISSION = "hasPlayPermissionInMobileNet";
    // all possible internal states
    public static final int STATE_IDLE = 2;
    /**
     * Each state is a single bit, so hasState and matchesState test membership with a bitwise and
     * against one state or a combined mask.
     */
    public static final int STATE_PREPARING = 4;
    public static final int STATE_PAUSED = 32;
    public static final int STATE_BUFFERING = 8;
    public static final int STATE_PLAYING = 16;
    /**
     * 8 | 16 = 24.
     */
    public static final int STATE_PLAYING_OR_BUFFERING = STATE_BUFFERING | STATE_PLAYING;
    /**
     * 24 | 32 = 56, so buffering, playing and paused count as active while completed (64) does
     * not.
     */
    public static final int STATE_ACTIVE_MASK = STATE_PLAYING_OR_BUFFERING | STATE_PAUSED;
    public static final int STATE_COMPLETED = 64;
    public static final int STATE_SUSPENDED = 128;
    public static final int STATE_ERROR = 256;
    /**
     * 256 | 128 = 384.
     */
    public static final int STATE_SUSPENDED_OR_ERROR = STATE_ERROR | STATE_SUSPENDED;
    /**
     * setRender builds a view for RENDER_SURFACE and removes it for RENDER_NONE; any other value,
     * RENDER_TEXTURE included, only logs an error.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE = 1;
    public static final int RENDER_TEXTURE = 2;
    /**
     * Static counter shared by every instance; initVideoView increments it to assign instanceId,
     * which appears in the lifecycle log lines.
     */
    public static int instanceCount = 0;
    /**
     * Index table for setVideoViewAspectRatio; the chosen entry is handed to
     * RenderView.setAspectRatio, and setRenderView passes it to each new render view.
     */
    private static final int[] ASPECT_RATIOS = {0, 1, 2, 3, 4, 5};
    public int instanceId;
    //用于记录播放器当前的状态
    private int currentState = STATE_IDLE;
    /**
     * The state the view is heading for; onPrepared, onSurfaceCreated, onSurfaceChanged, start and
     * pause read or change it while currentState catches up.
     */
    private int targetState = STATE_IDLE;
    //play permission in mobile Net.
    private boolean mobileNetPermitted = false;
    /**
     * True only when mobileNetPermitted was switched on by setting a non-remote source, so that
     * updateMobileNetPermission can withdraw it again once a remote source is set.
     */
    private boolean mobileNetPermittedByLocalSource = false;
    /**
     * Application context, used to reach the audio service and to create players, so the view's
     * own context is not passed to them.
     */
    private Context appContext;
    private RenderView renderView;
    /**
     * Non-null only between onSurfaceCreated and onSurfaceDestroyed; while it is null, openVideo
     * records PREPARING and returns without creating a player.
     */
    private RenderView.RenderSurfaceHolder renderHolder = null;
    private OnErrorInfoListener errorInfoListener;
    private OnStateChangedListener stateChangedListener;
    /**
     * Request headers that openVideo passes to setDataSourceWithHeaders; they are dropped on the
     * older-SDK path.
     */
    private Map<String, String> headers;
    /**
     * Suspend/ResumeVideoState
     */
    private Bundle suspendedBundle;
    /**
     * videoStartFrom
     */
    private long seekWhenPrepared;
    /**
     * ErrorState
     */
    private Bundle errorBundle;
    private ImageView posterView;
    /**
     * Mediaplayer
     */
    private com.dorrono.android.lib.player.mediaplayer.MediaPlayer mediaPlayer = null;
    //record the current playerType
    private int playerType = 2;
    /**
     * setPlayerType sets this to the running player's type, or to the requested type when no
     * player exists; playerType is the value openVideo passes to the factory.
     */
    private int activePlayerType = 0;
    /**
     * Duration that showPosterAnimated and hidePosterAnimated hand to ViewFader.
     */
    private int posterAnimatorDuration = 1000;
    /**
     * Cleared by the first start that reaches the player; saveState and restoreState carry it, so
     * a restored view hides the poster at once.
     */
    private boolean needShowPoster = true;

    private Uri videoUri;

    /**
     * Receives touch events first in onTouchEvent.
     */
    private PlaybackControl mediaController;
    /**
     * Size, sample aspect ratio and rotation are cached here so that a render view attached later
     * by setRenderView gets them immediately.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int videoRotation;

    /**
     * Reads the size from the player rather than from the callback arguments; a zero width or
     * height is skipped, so the render view never gets an empty size and no layout pass is
     * requested for it.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNumerator();
            videoSarDen = mp.getVideoSarDenominator();
            Logger2.debug(TAG, "onVideoSizeChanged");
            Logger2.debug(TAG, "SizeChanged mVideoWidth-->" + videoWidth + "    mVideoHeight-->" + videoHeight);
            Logger2.debug(TAG, "SizeChanged getVideoSarNum-->" + videoSarNum + "    getVideoSarDen-->" + videoSarDen);
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                requestLayout();
            }
        }
    };
    /**
     * Read by isInPlaybackState; set and cleared inside preparedListener.onPrepared.
     */
    private boolean preparing = false;
    /**
     * Clears the error and suspend snapshots, because the source has now prepared, then applies a
     * pending seek and starts or pauses according to targetState. For example, setVideoURI
     * followed by seekTo(5000) before preparation leaves seekWhenPrepared at 5000, and the seek is
     * issued here.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(@NonNull com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp) {
            Logger2.debug(TAG, "onPrepared");
            Logger2.debug(TAG, "onPrepared#" + mp.toString());
            // While this callback runs, currentState is still PREPARING. The flag lets
            // isInPlaybackState report true, so the seekTo and start calls below reach the player
            // instead of being deferred. It is cleared again at the end of the callback.
            preparing = true;
            // Same value the field starts with.
            errorCode = -1000;
            errorBundle = null;
            suspendedBundle = null;
            // Set when a completed snapshot was restored; currentState becomes COMPLETED and the
            // branches below neither start nor pause the player.
            if (targetState == STATE_COMPLETED) {
                setCurrentState(STATE_COMPLETED);
                Logger2.debug(TAG, "onPrepared# state change to completed");
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            Logger2.debug(TAG, "onPrepared   mVideoWidth --->" + videoWidth + "   mVideoHeight --->" + videoHeight);
            long seekToPostion = seekWhenPrepared;
            Logger2.debug(TAG, "onPrepared# seekToPostion is " + seekToPostion);
            // Because preparing is true, seekTo sends the seek to the player and resets
            // seekWhenPrepared to 0.
            if (seekToPostion != 0) {
                seekTo(seekToPostion);
            }
            if (videoWidth != 0 && videoHeight != 0) {

                if (renderView != null) {
                    Logger2.debug(TAG, "onPrepared# mRenderView != null");
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    Logger2.debug(TAG, "onPrepared# !mRenderView.shouldWaitForResize() -->" + !renderView.shouldWaitForResize());
                    Logger2.debug(TAG, "onPrepared# mSurfaceWidth == mVideoWidth-->" + (surfaceWidth == videoWidth));
                    Logger2.debug(TAG, "onPrepared# mSurfaceHeight == mVideoHeight --->" + (surfaceHeight == videoHeight));
                    Logger2.debug(TAG, "onPrepared# mTargetState == STATE_PLAYING -->" + (targetState == STATE_PLAYING));
                    // If the render view must wait for a resize and has no surface size yet,
                    // nothing happens here; onSurfaceChanged starts playback later when
                    // targetState is PLAYING.
                    if (!renderView.shouldWaitForResize() || (surfaceWidth > 0 && surfaceHeight > 0)) {
                        if (targetState == STATE_PLAYING) {
                            start();
                        } else if (targetState != STATE_COMPLETED) {
                            setCurrentState(STATE_PAUSED);
                        }
                    }
                }
            } else {
                // With no video size, for example an audio-only source, there is no surface size
                // to wait for.
                if (targetState == STATE_PLAYING) {
                    start();
                } else if (targetState != STATE_COMPLETED) {
                    setCurrentState(STATE_PAUSED);
                }
            }
            preparing = false;
        }
    };
    /**
     * Ignored once the view is in ERROR; otherwise it moves both states to COMPLETED, so
     * getCurrentPosition then reports the duration, and it fades the poster back in.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp) {
            if (currentState != STATE_ERROR) {
                Logger2.debug(TAG, "onCompletion");
                setCurrentState(STATE_COMPLETED);
                targetState = STATE_COMPLETED;
                showPosterAnimated();
            }
        }
    };
    /**
     * Tracks the span between buffering-start and buffering-end info events in any state; start
     * reads it through isBufferingWhilePlaying.
     */
    private boolean buffering = false;
    /**
     * Only the buffering and rotation events change fields or state; every other code is only
     * logged, and the method returns true for all of them.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp, int what, int extra) {
            switch (what) {
                case 700:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case 3:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case MediaPlayer.INFO_BUFFERING_START:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_BUFFERING_START:");
                    buffering = true;
                    // Switches to BUFFERING only when playback is wanted and the view is active;
                    // buffering during preparation leaves PREPARING untouched.
                    if (isBufferingWhilePlaying()) {
                        setCurrentState(STATE_BUFFERING);
                    }
                    break;
                case MediaPlayer.INFO_BUFFERING_END:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_BUFFERING_END:");
                    buffering = false;
                    // Chooses PLAYING when targetState is PLAYING, otherwise PAUSED.
                    if (targetState == STATE_PLAYING) {
                        setCurrentState(STATE_PLAYING);
                    } else {
                        setCurrentState(STATE_PAUSED);
                    }
                    break;
                case 703:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case 800:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case 801:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case 802:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case 901:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case 902:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case MediaPlayer.INFO_VIDEO_ROTATION_CHANGED:
                    // Stored so that setRenderView applies the rotation to any later render view.
                    videoRotation = extra;
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null)
                        renderView.setVideoRotation(extra);
                    break;
                case 10002:
                    Logger2.debug(TAG, "onInfo# MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
            }
            return true;
        }
    };
    /**
     * Starts at -1000; player errors and checkMobileNetPermission (-1015) overwrite it, onPrepared
     * resets it, and saveState writes it into snapshots.
     */
    private int errorCode = -1000;
    /**
     * Records only the first failure's snapshot, so retry returns to the state from before that
     * failure; it then sets both states to ERROR, informs errorInfoListener and hides the poster
     * without animation.
     */
    private MediaPlayer.OnErrorListener mediaErrorListener = new com.dorrono.android.lib.player.mediaplayer.MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp, PlayerError error) {
            Logger2.debug(TAG, "onError -->" + error.toString());
            Logger2.debug(TAG, "onError getCurrentPosition()-->" + getCurrentPosition());
            // saveState runs before setCurrentState(STATE_ERROR), so the saved state and position
            // still come from the state the player was in when it failed.
            if (errorBundle == null) {
                Logger2.debug(TAG, "ErrorVideoStateBundle == null start saveState");
                errorCode = error.getErrorCode();
                errorBundle = saveState();
            }
            setCurrentState(STATE_ERROR);
            targetState = STATE_ERROR;

            if (errorInfoListener != null) {
                errorInfoListener.onError(error);
            }

            hidePosterView(0);

            return true;
        }
    };
    /**
     * Only logs.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp) {
            Logger2.debug(TAG, "onSeekComplete");
        }
    };

    /**
     * Last surface size from onSurfaceChanged; onPrepared checks that it is positive before
     * starting when the render view needs a resize.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Each callback ignores holders whose render view is not the current one, so events from a
     * render view that setRenderView replaced have no effect.
     */
    RenderView.RenderViewCallback renderCallback = new RenderView.RenderViewCallback() {
        @Override
        public void onSurfaceChanged(@NonNull RenderView.RenderSurfaceHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                Logger2.error(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }
            Logger2.debug(TAG, "onSurfaceChanged");
            Logger2.debug(TAG, "onSurfaceChanged#  width -->" + w + "  height -->" + h);
            surfaceWidth = w;
            surfaceHeight = h;
            // Playback starts here only when targetState is PLAYING; the surface size must be
            // positive unless the render view does not wait for a resize.
            boolean isValidState = (targetState == STATE_PLAYING);
            Logger2.debug(TAG, "onSurfaceChanged#  isValidState -->" + isValidState);
            boolean hasValidSize = !renderView.shouldWaitForResize() || ((w > 0) && (h > 0));
            Logger2.debug(TAG, "onSurfaceChanged#  mVideoWidth -->" + videoWidth + " mVideoHeight--->" + videoHeight);
            // The pending seek goes first; if the player is still preparing, both calls only
            // record intent, and onPrepared applies them later.
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                start();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderView.RenderSurfaceHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                Logger2.error(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }
            Logger2.debug(TAG, "onSurfaceCreated     mMediaPlayer " + ((mediaPlayer == null) ? "== null" : "!= null"));
            // Stored so that openVideo can bind the player to this surface.
            renderHolder = holder;
            // An existing player is rebound to the new surface, as happens when a surface is
            // destroyed and created again.
            if (mediaPlayer != null) {
                bindSurfaceHolder(mediaPlayer, holder);
            } else {
                // A deferred open runs only when targetState has left IDLE. setVideoURI leaves it
                // at IDLE, so start must be called first; it sets PLAYING because openVideo
                // already marked PREPARING.
                if (targetState != STATE_SUSPENDED
                        && targetState != STATE_ERROR
                        && targetState != STATE_IDLE) {
                    openVideo();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.RenderSurfaceHolder holder) {
            Logger2.error(TAG, "onSurfaceDestroyed");
            if (holder.getRenderView() != renderView) {
                Logger2.error(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
            // With the holder cleared, a later openVideo defers again, and the player stops
            // drawing into the destroyed surface.
            renderHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay((SurfaceHolder) null);
            }
        }
    };
    private int aspectRatioIndex = 0;
    private int aspectRatio = ASPECT_RATIOS[aspectRatioIndex];

    /**
     * Each constructor ends in initVideoView.
     */
    public DorroNoVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public DorroNoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public DorroNoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DorroNoVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * Only logs the instance id when the view is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger2.debug("Lifecycle", "DorroNoVideoView is GCed. My id is " + instanceId);
    }

    /**
     * Adds the render view before the poster so the poster sits above the video, paints a black
     * background and resets both states to IDLE.
     */
    private void initVideoView(Context context) {
        Logger2.debug(TAG, "initVideoView");
        instanceId = ++instanceCount;
        Logger2.debug("Lifecycle", "DorroNoVideoView is created, My id is" + instanceId);
        appContext = context.getApplicationContext();
        setRender(RENDER_SURFACE);
        initPosterView();
        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackground(new ColorDrawable(0xff000000));
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * Detaches the old render view's display and callback before removing it. The new view gets
     * the stored aspect ratio, size, sample aspect ratio and rotation, is centered with
     * wrap-content size, and the poster is brought back in front of it.
     */
    private void setRenderView(RenderView newRenderView) {
        Logger2.debug(TAG, "setRenderView");
        Logger2.debug(TAG, "setRenderView --> mRenderView" + ((renderView == null) ? "== null" : "!= null"));
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay((SurfaceHolder) null);
            }
            Logger2.debug(TAG, "setRenderView --> mMediaPlayer" + ((mediaPlayer == null) ? "== null" : "!= null"));
            View renderUIView = renderView.getView();
            renderView.removeRenderCallback(renderCallback);
            renderView = null;
            removeView(renderUIView);
        }
        if (newRenderView == null) {
            return;
        }
        renderView = newRenderView;
        newRenderView.setAspectRatio(aspectRatio);

        // Size and sample aspect ratio are applied only when positive, so a render view created
        // before any video keeps its own defaults.
        if (videoWidth > 0 && videoHeight > 0) {
            newRenderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            newRenderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        View renderUIView = renderView.getView();
        FrameLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        // From here, surface creation, change and destruction reach renderCallback, which opens or
        // binds the player.
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);
        if (posterView != null) {
            posterView.bringToFront();
        }
    }

    private void setRender(int render) {
        Logger2.debug(TAG, "setRender --> render is" + render);
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE:
                // Each call creates a fresh SurfaceRenderView; setRenderView removes the previous
                // one.
                SurfaceRenderView surfaceView = new SurfaceRenderView(getContext());
                Logger2.debug(TAG, "setRender -->" + surfaceView);
                setRenderView(surfaceView);
                break;
            default:
                Logger2.error(TAG, String.format(Locale.getDefault(), "invalid render %d\n", render));
                break;
        }
    }

    /**
     * The poster fills the whole view; its transition name lets it take part in shared-element
     * transitions.
     */
    private void initPosterView() {
        posterView = new ImageView(this.getContext());
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        posterView.setLayoutParams(lp);
        ViewCompat.setTransitionName(posterView, "targetImage");
        this.addView(posterView);
        if (!needShowPoster) {
            hidePosterView(0);
        }
    }

    public ImageView getPosterView() {
        return posterView;
    }

    public int getPosterAnimatorDuration() {
        return posterAnimatorDuration;
    }

    public void setPosterAnimatorDuration(int duration) {
        posterAnimatorDuration = duration;
    }

    /**
     * A nonzero duration fades the poster in through ViewFader; zero shows it at once and restores
     * alpha 1 if an earlier hide left it at zero.
     */
    private void showPosterView(int duration) {
        if (posterView != null) {
            if (duration != 0) {
                ViewFader.fadeIn(posterView, duration);
            } else {
                posterView.setVisibility(VISIBLE);
                if (ViewCompat.getAlpha(posterView) == 0) {
                    ViewCompat.setAlpha(posterView, 1);
                    Logger2.debug(TAG, "showPosterView # View Alpha = 0");
                }
            }
        }
    }

    private void showPosterAnimated() {
        showPosterView(posterAnimatorDuration);
    }

    /**
     * Zero makes the poster GONE at once. A nonzero duration fades a visible poster out; a poster
     * that is not visible becomes VISIBLE with alpha 0, which is why showPosterView(0) checks
     * alpha.
     */
    private void hidePosterView(int duration) {
        if (posterView != null) {
            if (duration != 0) {
                if (posterView.getVisibility() != VISIBLE) {
                    posterView.setVisibility(VISIBLE);
                    ViewCompat.setAlpha(posterView, 0);
                    Logger2.debug(TAG, "hidePosterView # PosterView.getVisibility() != VISIBLE");
                } else {
                    ViewFader.fadeOut(posterView, duration);
                }
            } else {

                posterView.setVisibility(GONE);
            }
        }
    }

    private void hidePosterAnimated() {
        hidePosterView(posterAnimatorDuration);
    }

    /**
     * Both path overloads parse the string with Uri.parse and go through setVideoURI.
     */
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        setVideoURI(Uri.parse(path), headers);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    /**
     * Updates mobile permission before openVideo, so the check inside it sees the new source.
     * targetState is reset to IDLE, so playback begins only after start is called.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        videoUri = uri;
        updateMobileNetPermission();
        this.headers = headers;
        targetState = STATE_IDLE;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Takes effect at the next openVideo; a running player keeps its own type.
     */
    public void setPlayerType(int pType) {
        activePlayerType = (mediaPlayer == null) ? pType : mediaPlayer.getPlayerType();
        playerType = pType;
    }

    public int getPlayerType() {
        return playerType;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void openVideo() {
        Log.d(TAG, "openVideo");

        if (videoUri == null) {
            Logger2.debug(TAG, "openvideo mUri is null. cant open the video.");
            return;
        }

        setCurrentState(STATE_PREPARING);
        currentState = STATE_PREPARING;
        Logger2.debug(TAG, "openVideo mUri is " + videoUri);

        if (renderHolder == null) {
            Logger2.debug(TAG, "SurfaceHolder not ready for playback just yet, will try again later");
            return;
        }

        // The check runs before release because, when it fails, it releases the player itself and
        // sets ERROR.
        if (checkMobileNetPermission()) {
            return;
        }

        // false keeps the URI, the pending seek and targetState for the new player.
        release(false);

        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            Logger2.debug(TAG, "createPlayer type is -->" + playerType);
            mediaPlayer = PlayerFactory.createPlayer(appContext, playerType);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(mediaErrorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

            // Above the ICE_CREAM_SANDWICH SDK level the headers go with the URI; below it only
            // the URI string is passed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSourceWithHeaders(appContext, videoUri, headers);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }

            bindSurfaceHolder(mediaPlayer, renderHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
        } catch (IOException ex) {
            Logger2.errorWithException(TAG, "Unable to open content: " + videoUri, ex);
            mediaErrorListener.onError(mediaPlayer, new PlayerError(ex));
            setCurrentState(STATE_ERROR);
            targetState = STATE_ERROR;
        } catch (IllegalArgumentException ex) {
            Logger2.errorWithException(TAG, "Unable to open content: " + videoUri, ex);
            mediaErrorListener.onError(mediaPlayer, new PlayerError());
            setCurrentState(STATE_ERROR);
            targetState = STATE_ERROR;
        }
    }

    public void setMediaController(PlaybackControl controller) {
        mediaController = controller;
    }


    /**
     * True only when playback is wanted, the view is in an active state (mask 56) and a
     * buffering-start event has not yet been ended.
     */
    private boolean isBufferingWhilePlaying() {
        return targetState == STATE_PLAYING && hasState(STATE_ACTIVE_MASK) && buffering;
    }

    public void setOnErrorInfoListener(OnErrorInfoListener listener) {
        errorInfoListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    /**
     * A null holder detaches the player's display instead of binding; a null player makes this a
     * no-op.
     */
    private void bindSurfaceHolder(com.dorrono.android.lib.player.mediaplayer.MediaPlayer mp, RenderView.RenderSurfaceHolder holder) {
        Logger2.debug(TAG, "bindSurfaceHolder");
        if (mp == null) {
            Logger2.debug(TAG, "bindSurfaceHolder --> IMediaPlayer is null");
            return;
        }
        if (holder == null) {
            mp.setDisplay((SurfaceHolder) null);
            Logger2.debug(TAG, "bindSurfaceHolder --> ISurfaceHolder is null");
            return;
        }
        holder.bindMediaPlayer(mp);
    }

    /**
     * With cleartargetstate the URI and pending seek are forgotten as well, so after release(true)
     * only a saved Bundle passed to restoreState can bring the video back.
     */
    private void release(boolean cleartargetstate) {
        Logger2.debug(TAG, "release  mCurrentState ---> " + currentState);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
        if (cleartargetstate) {
            videoUri = null;
            seekWhenPrepared = 0;
            targetState = STATE_IDLE;
        }
    }

    /**
     * The mobile check may put the view into ERROR and stop here. The player starts only in a
     * playback state; during preparation the call just records targetState PLAYING for onPrepared.
     * In IDLE with no source neither branch runs.
     */
    public void start() {
        Logger2.debug(TAG, "start");
        Logger2.debug(TAG, "start#  isInPlaybackState() -->" + isInPlaybackState() + "   mCurrentState -->" + currentState);
        if (checkMobileNetPermission()) {
            return;
        }

        if (isInPlaybackState()) {
            // Fades the poster out and clears needShowPoster, so snapshots taken afterwards
            // restore without a poster.
            hidePosterAnimated();
            needShowPoster = false;
            mediaPlayer.start();
            if (isBufferingWhilePlaying()) {
                setCurrentState(STATE_BUFFERING);
            } else {
                setCurrentState(STATE_PLAYING);
            }
        }

        if (isInWorkingState()) {
            targetState = STATE_PLAYING;
        }
    }

    /**
     * The player is paused only if it is actually playing, but targetState becomes PAUSED in any
     * working state, so a pause during preparation makes onPrepared leave the player paused.
     */
    public void pause() {
        Logger2.debug(TAG, "pause");
        if (isInPlaybackState()) {
            Logger2.debug(TAG, "pause#  isInPlaybackState() --> true");
            if (mediaPlayer.isPlaying()) {
                Logger2.debug(TAG, "pause#  isPlaying --> true");
                mediaPlayer.pause();
                setCurrentState(STATE_PAUSED);
            }
        }

        if (isInWorkingState()) {
            targetState = STATE_PAUSED;
        }
    }

    /**
     * Needs SUSPENDED and a snapshot. restoreState reopens the source, and onPrepared clears the
     * snapshot; saved ERROR or IDLE states never prepare, so the snapshot is cleared here instead.
     */
    public void resume() {
        Logger2.debug(TAG, "resume");
        if (!hasState(STATE_SUSPENDED)) {
            Logger2.debug(TAG, "cant resume when not inSupendedState");
            return;
        }

        if (suspendedBundle == null) {
            Logger2.debug(TAG, "cant resume when SuspendVideoStateBundle == null");
            return;
        }

        int state = suspendedBundle.getInt(KEY_STATE);
        restoreState(suspendedBundle);
        Logger2.debug(TAG, "resume mSuspendVideoStateBundle-->" + suspendedBundle);
        if (this.matchesState(state, STATE_ERROR)
                || this.matchesState(state, STATE_IDLE)) {
            suspendedBundle = null;
        }
    }

    /**
     * Repeated suspends keep the first snapshot. release(true) drops the player and the URI and
     * sets targetState to IDLE, and currentState becomes SUSPENDED.
     */
    public void suspend() {
        Logger2.debug(TAG, "suspend start saveState");
        if (suspendedBundle == null) {
            suspendedBundle = saveState();
        }
        release(true);
        setCurrentState(STATE_SUSPENDED);
    }

    /**
     * Needs ERROR and the snapshot taken at the first failure; restoreState reopens from it.
     */
    public void retry() {
        Logger2.debug(TAG, "start retry");
        if (!hasState(STATE_ERROR)) {
            Logger2.debug(TAG, "cant retry when not inSupendedState");
            return;
        }

        if (errorBundle == null) {
            Logger2.debug(TAG, "cant retry when ErrorVideoStateBundle == null");
            return;
        }

        Logger2.debug(TAG, "start retry#  mErrorVideoStateBundle -->" + errorBundle);
        restoreState(errorBundle);
    }

    /**
     * @param state 根据存储的State，对控件的Active状态做恢复。恢复时，分为两步 ##1、调用open Video设置未来的目标状态
     *              ##2、根据存储的状态恢复出来，对UI和VideoView#CurrState进行调用
     *              同时对mTargerState进行恢复
     */
    public void restoreState(Bundle state) {
        // A null Bundle is ignored.
        Logger2.debug(TAG, "start restoreState");
        if (state == null) {
            return;
        }
        Logger2.debug(TAG, "restoreState# bundle not null.");
        int savedState = state.getInt(KEY_STATE);
        Logger2.debug(TAG, "restoreState# state is " + savedState);
        String source = state.getString(KEY_SOURCE);
        Logger2.debug(TAG, "restoreState# source is " + source);
        videoUri = Uri.parse(source);
        long savedPostion = state.getLong(KEY_POSITION);
        Logger2.debug(TAG, "restoreState# position is" + savedPostion);
        int code = state.getInt(KEY_ERROR_CODE);
        Logger2.debug(TAG, "restoreState# errorCode is " + code);
        errorCode = code;
        needShowPoster = state.getBoolean(KEY_NEEDSHOW_POSTER);
        Logger2.debug(TAG, "restoreState# needShowPosterView is " + needShowPoster);
        boolean hasPermission = state.getBoolean(KEY_MOBILE_NET_PERMISSION);
        Logger2.debug(TAG, "restoreState# hasPermission is " + hasPermission);

        // Only raises the permission; a false saved value never withdraws a permission already
        // held.
        if (hasPermission) {
            mobileNetPermitted = hasPermission;
        }

        if (!needShowPoster) {
            hidePosterView(0);
        }

        Bundle transport = state.getBundle(KEY_SUSPENDED_BUNDLE);
        if (transport != null) {
            suspendedBundle = transport;
            Logger2.debug(TAG, "restoreState# suspendBundle is " + transport);
        } else {
            Logger2.debug(TAG, "restoreState# suspendBundle is null");
        }

        Bundle errorbundle = state.getBundle(KEY_ERROR_BUNDLE);
        if (errorbundle != null) {
            errorBundle = errorbundle;
            Logger2.debug(TAG, "restoreState# errorBundle is " + errorbundle);
        } else {
            Logger2.debug(TAG, "restoreState# errorBundle is null");
        }

        // Set before openVideo so that onSurfaceCreated and onPrepared act on the restored target.
        targetState = savedState;
        // For example, a saved 16 (PLAYING) matches mask 56: openVideo marks PREPARING, start
        // records target PLAYING, and seekTo only stores the position, because the player is not
        // yet in a playback state.
        if (this.matchesState(savedState, STATE_PREPARING)
                || this.matchesState(savedState, STATE_COMPLETED)
                || this.matchesState(savedState, STATE_ACTIVE_MASK)) {
            Logger2.debug(TAG, "restoreState# isInWorkingState");
            // 开始准备工作
            openVideo();
            if (this.matchesState(savedState, STATE_PLAYING_OR_BUFFERING)) {
                Logger2.debug(TAG, "restoreState# is in playingstate");
                start();
            } else if (this.matchesState(savedState, STATE_PAUSED)) {
                Logger2.debug(TAG, "restoreState# is in pausestate");
                this.pause();
            }
            // targetState is already COMPLETED, so onPrepared keeps the view completed and skips
            // the seek.
            if (this.matchesState(savedState, STATE_COMPLETED)) {
                this.setCurrentState(STATE_COMPLETED);
            } else {
                if (savedPostion != 0) {
                    Logger2.debug(TAG, "restoreState# seekWhenPrepared is " + savedPostion);
                    seekTo(savedPostion);
                }
            }
            Logger2.debug(TAG, "restoreState# TargerState is " + targetState);
        } else if (this.matchesState(savedState, STATE_ERROR)) {
            Logger2.debug(TAG, "restoreState# isInErrorState");
            setCurrentState(STATE_ERROR);
            if (errorInfoListener != null) {
                Logger2.debug(TAG, "restoreState# mOnErrorListener is " + errorInfoListener);
                errorInfoListener.onError(new PlayerError(code));
            } else {
                Logger2.debug(TAG, "restoreState# mOnErrorListener is null");
            }
        } else if (this.matchesState(savedState, STATE_IDLE)) {
            Logger2.debug(TAG, "restoreState# isInIDLEState");
            setCurrentState(STATE_IDLE);
        } else if (this.matchesState(savedState, STATE_SUSPENDED)) {
            Logger2.debug(TAG, "restoreState# isInSuspendState");
            setCurrentState(STATE_SUSPENDED);
        }
    }

    /**
     * @return 保存当前播放状态的Bundle (position, source, state, errorCode, poster, permission,
     * mSuspendVideoStateBundle, mErrorVideoStateBundle)
     */
    public Bundle saveState() {
        // The position comes from getCurrentPosition: 0 outside a playback state and the duration
        // when completed.
        Logger2.debug(TAG, "start saveState");
        Bundle state = new Bundle();
        state.putLong(KEY_POSITION, getCurrentPosition());
        Logger2.debug(TAG, "saveState # position is " + getCurrentPosition());

        if (videoUri != null) {
            state.putString(KEY_SOURCE, videoUri.toString());
            Logger2.debug(TAG, "saveState # uri is muri is  " + videoUri.toString());
        } else {
            state.putString(KEY_SOURCE, "");
            Logger2.debug(TAG, "saveState # uri is muri is null.");
        }

        // A preparing view is saved as PAUSED or PLAYING, so restoring it reopens and then pauses
        // or plays. For example, preparing with target IDLE is saved as PLAYING (16).
        if (currentState == STATE_PREPARING) {
            Logger2.debug(TAG, "saveState # state is preparing");
            if (targetState == STATE_PAUSED) {
                state.putInt(KEY_STATE, STATE_PAUSED);
                Logger2.debug(TAG, "saveState # currentState is preparing, but we record the Paused state.");
            } else {
                state.putInt(KEY_STATE, STATE_PLAYING);
                Logger2.debug(TAG, "saveState # currentState is preparing but we record the Playing state");
            }
        } else {
            state.putInt(KEY_STATE, currentState);
            Logger2.debug(TAG, "saveState # state is " + currentState);
        }

        state.putInt(KEY_ERROR_CODE, errorCode);
        Logger2.debug(TAG, "saveState # errorCode is " + errorCode);
        state.putBoolean(KEY_NEEDSHOW_POSTER, needShowPoster);
        Logger2.debug(TAG, "saveState # needShowPosterView is " + needShowPoster);
        state.putBoolean(KEY_MOBILE_NET_PERMISSION, mobileNetPermitted);
        Logger2.debug(TAG, "saveState # hasPlayPermissionInMobileNet is " + mobileNetPermitted);

        // Earlier snapshots are nested, so restoring this Bundle also brings back what resume and
        // retry need.
        if (suspendedBundle != null) {
            Logger2.debug(TAG, "saveState # SuspendVideoStateBundle != null");
            state.putBundle(KEY_SUSPENDED_BUNDLE, suspendedBundle);
        }

        if (errorBundle != null) {
            Logger2.debug(TAG, "saveState # ErrorVideoStateBundle != null");
            state.putBundle(KEY_ERROR_BUNDLE, errorBundle);
        }

        return state;
    }

    /**
     * 0 outside a playback state.
     */
    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Reports the duration when completed, so the position sits at the end.
     */
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            if (hasState(STATE_COMPLETED)) {
                return mediaPlayer.getDuration();
            }
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Before the player can seek, the position is stored and later applied by onPrepared or
     * onSurfaceChanged. Both treat 0 as no seek, so seekTo(0) before preparation only clears a
     * pending seek.
     */
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
            Logger2.debug(TAG, "seekTo is In PlayeBackState");
        } else {
            seekWhenPrepared = msec;
            Logger2.debug(TAG, "seekTo is not In PlayeBackState,  SeekWhenPrepared is :" + seekWhenPrepared);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Asks any existing player, whatever the state.
     */
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return mediaPlayer.getBufferPercentage();
        }
        return 0;
    }

    /**
     * For example, in PLAYING (16), hasState(STATE_ACTIVE_MASK) gives 16 & 56 = 16, so it returns
     * true; in COMPLETED (64) it returns false.
     */
    public boolean hasState(int state) {
        return ((currentState & state) != 0);
    }

    /**
     * Same bit test as hasState but on two given values, logging every call.
     */
    public boolean matchesState(int state, int stateother) {
        Logger2.debug(TAG, "state is " + state + "   otherState is " + stateother + "  state & otherState is " + ((state & stateother) != 0));
        return ((state & stateother) != 0);
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Needs a player and an active or completed state, or the preparing flag set inside
     * onPrepared.
     */
    public boolean isInPlaybackState() {
        return ((mediaPlayer != null)
                && ((currentState & STATE_COMPLETED) != 0
                || (currentState & STATE_ACTIVE_MASK) != 0
                || preparing));
    }

    /**
     * By operator precedence, PREPARING counts even without a player, which lets start and pause
     * record a target before the player is created.
     */
    public boolean isInWorkingState() {
        Logger2.debug(TAG, "isInWorkingState  mCurrentState -->" + currentState);
        return ((mediaPlayer != null)
                && ((currentState & STATE_COMPLETED) != 0
                || (currentState & STATE_ACTIVE_MASK) != 0))
                || ((currentState & STATE_PREPARING) != 0);
    }

    /**
     * An index outside 0 to 5 throws ArrayIndexOutOfBoundsException at the lookup.
     */
    public void setVideoViewAspectRatio(int ratioindex) {
        aspectRatioIndex = ratioindex;
        aspectRatio = ASPECT_RATIOS[aspectRatioIndex];
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Reopens immediately with the new type; openVideo releases the old player first.
     */
    @Deprecated
    public void setPlayerTypeAndReload(int pType) {
        setPlayerType(pType);
        if (renderView != null) {
            renderView.getView().invalidate();
        }
        this.openVideo();
    }


    /**
     * Pairs with removeListener in onDetachedFromWindow, so connectivity changes reach only an
     * attached view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.debug(TAG, "onAttachedToWindow");
        ConnectionUtils.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConnectionUtils.removeListener(this);
    }

    /**
     * The controller sees the event first; the FrameLayout handling still runs when the controller
     * does not consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean res = false;
        if (mediaController != null) {
            res = mediaController.handleTouch(ev);
        }
        return res || super.onTouchEvent(ev);
    }

    /**
     * Expects the VideoViewSaveState produced by onSaveInstanceState; restoreState reopens from
     * its Bundle.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Logger2.debug(TAG, "onRestoreInstanceState");
        VideoViewSaveState saveState = (VideoViewSaveState) state;
        super.onRestoreInstanceState(saveState.getSuperState());
        restoreState(saveState.state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Logger2.debug(TAG, "onSaveInstanceState start saveState");
        Parcelable state = super.onSaveInstanceState();
        return new VideoViewSaveState(state, saveState());
    }

    /**
     * The listener hears only real transitions; setting the same state again stays silent.
     */
    private void setCurrentState(int state) {
        int oldState = currentState;
        currentState = state;
        if (oldState != state) {
            Logger2.debug(TAG, "reportStateChanged    oldPlaybackState is " + oldState + "      newPlaybackState  is " + state);
            if (stateChangedListener != null) {
                stateChangedListener.onStateChanged(oldState, state);
            }

        }
    }

    /**
     * Returns true when playback is blocked, which happens only on a mobile connection without
     * permission. It snapshots first, or updates an existing snapshot's code to -1015, then
     * releases, sets both states to ERROR and informs the listener.
     */
    private boolean checkMobileNetPermission() {
        boolean mobileNetError = false;
        Logger2.debug(TAG, "checkPlayPermissionInMobileNet");
        if (!ConnectionUtils.isMobileConnected()) {
            Logger2.debug(TAG, "checkPlayPermissionInMobileNet# 并不是手机网络, 不需要check.");
        } else {
            if (!mobileNetPermitted) {
                Logger2.debug(TAG, "checkPlayPermissionInMobileNet# 并没有播放权限. 开始释放. ");
                PlayerError err = new PlayerError(-1015);
                errorCode = -1015;
                if (errorBundle == null) {
                    Logger2.debug(TAG, "checkPlayPermissionInMobileNet# ErrorVideoStateBundle == null");
                    // Must run before release(true), which forgets the URI and pending seek that
                    // the snapshot records.
                    errorBundle = saveState();
                } else {
                    Logger2.debug(TAG, "checkPlayPermissionInMobileNet# ErrorVideoStateBundle != null, 只是更新1下ERRORCode.");
                    errorBundle.putInt(KEY_ERROR_CODE, -1015);
                    Logger2.debug(TAG, "checkPlayPermissionInMobileNet# mErrorVideoStateBundle is " + errorBundle.toString());
                }

                release(true);
                setCurrentState(STATE_ERROR);
                targetState = STATE_ERROR;

                if (errorInfoListener != null) {
                    errorInfoListener.onError(err);
                }
                mobileNetError = true;
            } else {
                Logger2.debug(TAG, "checkPlayPermissionInMobileNet# 已经有播放权限了");
            }
        }
        return mobileNetError;
    }

    /**
     * An explicit setting clears the local-source flag, so a later remote source no longer
     * withdraws it. Granting permission restores the error snapshot only when the last error was
     * the -1015 one from checkMobileNetPermission.
     */
    public void setPlayPermissionInMobileNet(boolean has) {
        Logger2.debug(TAG, "setPlayPermissionInMobileNet# has --> " + has);
        mobileNetPermitted = has;
        mobileNetPermittedByLocalSource = false;
        if (mobileNetPermitted) {
            Logger2.debug(TAG, "mErrorVideoStateBundle is " + errorBundle + " ,  ErrorCode is " + errorCode);
            if (errorBundle != null && errorCode == -1015) {
                restoreState(errorBundle);
            }
        }
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Only a working view is re-checked, so switching to a mobile connection during playback
        // or preparation can stop it.
        if (isInWorkingState()) {
            checkMobileNetPermission();
        }
    }

    /**
     * For example, with no prior permission, a file source sets mobileNetPermitted and
     * mobileNetPermittedByLocalSource, and a following remote source clears both. If permission
     * was already true, the local source does not set the flag, and a remote source keeps the
     * permission.
     */
    private void updateMobileNetPermission() {
        if (videoUri != null) {
            String uriString = videoUri.toString();
            if (!TextUtils.isEmpty(uriString)) {
                // Only non-remote sources grant permission. A permission granted only by a local
                // source is withdrawn when a remote source is set, and restoreState only ever
                // sets it to true.
                if (!isRemoteUrl(uriString)) {
                    if (!mobileNetPermitted) {
                        mobileNetPermittedByLocalSource = true;
                    }
                    mobileNetPermitted = true;
                } else if (mobileNetPermittedByLocalSource) {
                    mobileNetPermitted = false;
                    mobileNetPermittedByLocalSource = false;
                }
            }
        }
    }

    /**
     * Examples: "/sdcard/a.mp4" throws MalformedURLException, has no scheme and is local; an
     * android.resource URI also fails URL parsing and is local by scheme; an https URL parses and
     * is remote.
     */
    private boolean isRemoteUrl(@NonNull String urlString) {
        boolean isRemote;
        try {
            URL url = new URL(urlString);
            // A string that java.net.URL cannot parse counts as local when it has no scheme, such
            // as a bare file path, or a local scheme. Other protocols than file or content are remote.
            isRemote = !("file".equals(url.getProtocol())
                    || "content".equals(url.getProtocol()));

        } catch (MalformedURLException e) {
            String scheme = Uri.parse(urlString).getScheme();
            isRemote = scheme != null && !("file".equals(scheme)
                    || "content".equals(scheme)
                    || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme));
        }
        return isRemote;
    }

    /**
     * Receives player errors, mobile-network errors (-1015) and errors replayed by restoreState.
     */
    public interface OnErrorInfoListener {
        void onError(PlayerError error);
    }

    /**
     * Called by setCurrentState with the old and new state bits whenever they differ.
     */
    public interface OnStateChangedListener {
        void onStateChanged(int oldState, int newState);
    }

    /**
     * Wraps the superclass state and the Bundle from saveState. writeToParcel writes them in that
     * order, and the Parcel constructor reads them back in the same order.
     */
    public static class VideoViewSaveState extends BaseSavedState {
        public static final Parcelable.Creator<VideoViewSaveState> CREATOR =
                new Parcelable.Creator<VideoViewSaveState>() {
                    @Override
                    public VideoViewSaveState createFromParcel(Parcel source) {
                        return new VideoViewSaveState(source);
                    }

                    @Override
                    public VideoViewSaveState[] newArray(int size) {
                        return new VideoViewSaveState[size];
                    }
                };
        Bundle state;

        public VideoViewSaveState(Parcelable superState, Bundle strs) {
            super(superState);
            state = strs;
        }

        public VideoViewSaveState(Parcel in) {
            super(in);
            // Reads with the class loader that loaded Bundle.
            state = in.readBundle(Bundle.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBundle(state);
        }
    }
}
