/*
 * Drives the overlay controls of a video player view: it swaps a portrait or landscape control
 * layout into the container, turns touch gestures into brightness, volume and seek changes, and
 * maps the player's state codes to ControlState objects that decide which center views, bars and
 * danmaku behaviour are shown. Show, hide, the once-per-second progress refresh and the delayed
 * center reset all go through one ControlHandler, so timers can be cancelled by message code.
 * Callers construct the helper, call initialize() to build the states, handler and gesture helper,
 * then setPortrait() to bind the first layout and bindVideoInfo() for data, and finally release().
 * Gesture fields are captured in onTouchDown and cleared in onGestureEnd, while
 * stateUpdatesEnabled holds back state switches during seek previews.
 */
package com.dorrono.magicbox.videoplay.controller;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.player.a.GestureHelper;
import com.dorrono.android.lib.player.a.PlaybackControl;
import com.dorrono.android.lib.player.mediaplayer.PlayerError;
import com.dorrono.android.lib.player.widget.DorroNoVideoView;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.history.HistoryUtil;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.DanmakuController;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.WebSchemeRouter;

import evrilor.dorrono.com.danmakulib.DanmakuSettings;
import evrilor.dorrono.com.danmakulib.VDanmakuView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * 播放器控制相关
 * Controller中只做基本的播放器UI操作，
 * 逻辑相关参见本类的子类
 */
public abstract class BaseVideoViewHelper implements View.OnClickListener, GestureHelper
    .GestureListener, PlaybackControl, DorroNoVideoView.OnErrorInfoListener,
                                                     DorroNoVideoView.OnStateChangedListener {
    protected static String logTag = BaseVideoViewHelper.class.getSimpleName();
    /**
     * Message codes handled by ControlHandler; MSG_SHOW carries its auto-hide timeout in arg1, and
     * any other code is forwarded to the ExtraMessageListener.
     */
    private static final int MSG_SHOW = 1000;
    private static final int MSG_HIDE = 1001;
    private static final int MSG_UPDATE_PROGRESS = 1002;
    private static final int MSG_RESET_CENTER = 1003;
    /**
     * Delay before the center views are reset after a brightness, volume or scroll-seek gesture
     * ends; a step seek uses 1000 ms instead.
     */
    private static final int shortDelayMs = 500;
    /**
     * Auto-hide timeout used by play(), by the play button and after a seek-bar drag ends.
     */
    private static final int hideDelayMs = 3000;
    // 滑动快进时的最小步长, 单位: 毫秒
    public static final long minSwipeStep = 20000;
    /**
     * Resolved once from the container in the constructor, so these stay bound to that container
     * for the helper's whole life.
     */
    public final DorroNoVideoView videoView;
    public final VDanmakuView danmakuView;
    public final ImageView posterView;
    /**
     * Both control layouts are inflated once and only attached by bindControls; the widget fields
     * below are re-pointed into whichever one is active on each orientation change.
     */
    protected final View portraitControl;
    protected final View landscapeControl;
    protected Context context;
    protected FrameLayout container;
    protected FragmentHelper brightnessController;
    protected View maskView;
    /**
     * Widget references stay null until bindControls runs, which is why every visibility setter
     * checks for null.
     */
    protected ImageView playButton;
    protected ImageView brightnessIcon;
    protected ImageView volumeIcon;
    protected TextView titleText;
    protected View shareButton;
    protected ImageView danmakuSwitch;
    protected View danmakuInput;
    protected ImageView likeButton;
    protected ImageView lockButton;
    protected View switchButton;
    protected View backButton;
    protected View loadingView;
    protected SeekBar seekBar;
    protected TextView currentTimeText, durationText;
    protected View seekLayout;
    protected TextView seekChangeText, seekedText;
    protected ProgressBar seekProgress;
    protected View bottomLayout;
    protected View errorLayout;

    protected View retryLayout;
    protected TextView retryTipsText;
    protected View retryButton;

    protected View mobileLayout;
    protected View allowMobileButton;
    /**
     * Passed unchanged to the like, play-duration and analytics reports to tag where playback came
     * from.
     */
    protected String source;
    /**
     * The latest show/hide fade; its current animated value seeds the next animation, so reversing
     * direction mid-fade continues from the present alpha instead of jumping.
     */
    protected ValueAnimator animator;

    public DanmakuController danmakuHelper;

    protected View activeControl;

    /**
     * A ControlHandler created in initialize and set to null in release, after which show, hide
     * and progress requests are silently dropped.
     */
    protected Handler handler;
    protected GestureHelper gestureDetector;
    protected AudioManager audioManager;
    /**
     * formatTime writes through formatter into formatBuilder and clears the builder on each call,
     * so one pair is reused for every time string.
     */
    protected StringBuilder formatBuilder;
    protected Formatter formatter;
    protected Drawable advanceDrawable, rewindDrawable;
    /**
     * Kept in step with the container size by layoutListener; gestureHeight is the divisor that
     * turns a swipe distance into a brightness or volume change.
     */
    protected int gestureHeight, gestureWidth;
    protected int maxVolume;
    /**
     * True while the user drags the seek bar; updateProgress returns early so the periodic refresh
     * does not fight the user's thumb.
     */
    protected boolean dragging;
    protected PlayerControlListener controlListener;
    /**
     * Set true as soon as a show starts and false only when a hide animation finishes without
     * being cancelled; isPlaying() reports this flag.
     */
    protected boolean controlsVisible;
    protected boolean isPortrait = true;
    protected boolean locked = false;
    /**
     * Forces the first setPortrait call to bind a layout even when the requested orientation
     * equals the default portrait value.
     */
    protected boolean controlsInitialized = false;
    protected boolean liked = false;

    protected VideoDetail videoInfo;

    /**
     * While true, onControlsBound shows the controls and the next show animation uses the longer,
     * delayed portrait fade; animateControls clears it.
     */
    private boolean firstShow = true;
    // 弹幕显示
    private boolean danmakuEnabled = false;
    // 服务端允许弹幕显示
    private boolean serverAllowsDanmaku = false;

    /**
     * Tracks the container size on every layout pass and passes the height to the gesture helper
     * as its fixed height.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver
        .OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            gestureHeight = container.getHeight();
            gestureWidth = container.getWidth();
            if (gestureDetector != null) {
                gestureDetector.setFixedHeight(gestureHeight);
            }
        }
    };

    /**
     * Horizontal inset, read from dimensions, that is trimmed from both edges of the drag-seek
     * area given to DragSeekHelper.
     */
    private int touchPadding;
    /**
     * These snapshot values are captured in onTouchDown, and every move of the same gesture is
     * computed against them rather than against the previous move.
     */
    private long positionWhenDown;
    private long swipeStep;
    private long videoDuration;
    private float touchRawX;
    private float brightnessWhenDown;
    private int volumeWhenDown;
    /**
     * 0 none, 1 brightness, 2 volume, 3 seek; set by onVerticalScroll (which stores seek mode 4 as
     * 3) and read then reset by onGestureEnd.
     */
    private int gestureMode = 0;
    /**
     * Null when the duration is unknown or no gesture is active; scrollSeek then treats the
     * computed position as 0.
     */
    private DragSeekHelper swipeCalculator;
    /**
     * Marks that onSwipeRelease performed a fixed-step seek without a scroll, so onGestureEnd uses
     * the longer 1000 ms reset path.
     */
    private boolean seekPending = false;
    private boolean seekForward = true;
    /**
     * Set when a scroll seek reaches the full duration; the preview then stops 1000 ms short and
     * the real seek to the end happens in onGestureEnd.
     */
    private boolean seekToEnd = false;
    /**
     * While false, onStateChanged drops player state changes, keeping the seek overlay on screen
     * while preview seeks run.
     */
    private boolean stateUpdatesEnabled = true;
    /**
     * Makes beginGesture hide the center views and controls only once per gesture, not on every
     * move event.
     */
    private boolean gestureStarted = false;
    /**
     * Seek-bar progress in per-mille saved when the duration was 0; PausedState converts it to a
     * position once the duration is known and then zeroes it.
     */
    private long pendingSeekFraction = 0L;

    /**
     * Last error reported by the player; ErrorState reads it when it renders the error layout.
     */
    protected PlayerError playerError;

    /**
     * Chosen by onStateChanged or resetState; null until the first state callback, in which case
     * touch handling reports nothing handled.
     */
    private ControlState currentState;
    private ControlState preparingState, bufferingState, errorState, completedState;
    private ControlState playingState, pausedState, stoppedState;

    /**
     * Receives ControlHandler messages whose code is not one of the four built-in ones; may be
     * null.
     */
    private ExtraMessageListener messageListener;

    /**
     * Host callbacks for actions the helper cannot complete itself; only requestLike returns a
     * value, and that value decides whether a like toggle is kept.
     */
    public interface PlayerControlListener {
        /**
         * 弹出输入弹窗，未登录用户登录接口
         */
        public void onDanmakuInput();

        /**
         * 弹幕显示与关闭
         *
         * @param enabled
         */
        public void onDanmakuToggled(boolean enabled);

        /**
         * 通知是否允许弹幕接口
         *
         * @param enabled
         */
        public void onDanmakuAvailable(boolean enabled);

        /**
         * 锁屏切换接口
         *
         * @param locked
         */
        public void onLockChanged(boolean locked);

        /**
         * 全屏按钮
         */
        public void onFullScreen();

        /**
         * 分享按钮
         */
        public void onShare();

        /**
         * 点赞按钮
         */
        public boolean requestLike(boolean like);

        /**
         * 返回按钮
         */
        public void onBack();

        /**
         * 控制器显示状态切换接口
         *
         * @param visible
         */
        public void onControlsChanged(boolean visible);

    }

    /**
     * Same as the five-argument constructor with no extra message listener.
     */
    public BaseVideoViewHelper(Context context, FrameLayout container, FragmentHelper
        brightnessController, String source) {
        this(context, container, brightnessController, source, null);
    }

    /**
     * Only looks up views and inflates layouts; nothing is attached or listened to until
     * initialize and setPortrait are called.
     */
    public BaseVideoViewHelper(Context context, FrameLayout container, FragmentHelper
        brightnessController, String source, ExtraMessageListener listener) {
        this.context = context;
        this.container = container;
        this.brightnessController = brightnessController;
        this.source = source;

        videoView = (DorroNoVideoView) container.findViewById(R.id.videoView);
        // Sets the poster view's animation duration in the player view to 450.
        videoView.setPosterAnimatorDuration(450);
        danmakuView = (VDanmakuView) container.findViewById(R.id.danmakuView);
        posterView = videoView.getPosterView();
        portraitControl = View.inflate(context, R.layout.video_control_port, null);
        landscapeControl = View.inflate(context, R.layout.video_control_land, null);
        this.messageListener = listener;
    }

    /**
     * Must run before any touch or state callback: state objects are created first because the
     * video view may report a state change as soon as this helper is registered as its listener.
     */
    public void initialize() {
        createStates();

        danmakuHelper = new DanmakuController(danmakuView);
        videoView.setMediaController(this);
        videoView.setOnStateChangedListener(this);
        videoView.setOnErrorInfoListener(this);

        // Handler must exist before the gesture helper and layout listener can trigger show/hide
        // requests.
        handler = new ControlHandler(this);
        gestureDetector = new GestureHelper(context);
        gestureDetector.setListener(this);
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Upper bound for volume gestures and the divisor for the volume icon level.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        advanceDrawable = context.getResources().getDrawable(R.mipmap.videoplayer_seek_advance);
        rewindDrawable = context.getResources().getDrawable(R.mipmap.videoplayer_seek_rewind);
        touchPadding = context.getResources().getDimensionPixelSize(R.dimen
            .videoplay_screen_touch_padding);
    }

    /**
     * Unhooks listeners and drops references in roughly the reverse of initialize; pending handler
     * messages are cleared before the handler is nulled so no queued show, hide or reset runs
     * afterwards.
     */
    public void release() {
        rewindDrawable = null;
        advanceDrawable = null;
        maxVolume = 0;
        audioManager = null;
        formatBuilder = null;
        formatter = null;
        gestureDetector.setListener((GestureHelper.GestureListener) null);
        gestureDetector = null;
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        videoView.setOnStateChangedListener(null);
        videoView.setMediaController(null);
        videoView.setOnErrorInfoListener(null);
        danmakuHelper.releaseDanmaku();
        danmakuHelper = null;
        context = null;
        controlListener = null;
        releaseStates();
    }

    /**
     * Rebinds only when the orientation actually changes or no layout has been bound yet, so
     * repeated calls with the same value are cheap.
     */
    public void setPortrait(boolean portrait) {
        if (isPortrait != portrait || !controlsInitialized) {
            isPortrait = portrait;
            refreshLayout();
        }
    }

    /**
     * 绑定数据
     *
     * @param videoInfo
     */
    public void bindVideoInfo(@NonNull VideoDetail videoInfo) {
        // The title is applied only if a layout is already bound; otherwise the subclass's
        // updateTopBar is responsible for it when refreshLayout runs.
        this.videoInfo = videoInfo;
        if (!TextUtils.isEmpty(videoInfo.getTitle()) && titleText != null)
            titleText.setText(videoInfo.getTitle());
        String show_barrage = videoInfo.getShowBarrage();
        MagicLog.debug(logTag, "bindVideoInfoToView    showBarrage -->" + show_barrage);
        // Only the exact string "1" turns danmaku on; null, empty or any other value leaves it
        // disabled.
        serverAllowsDanmaku = "1".equals(show_barrage);
        MagicLog.debug(logTag, "bindVideoInfoToView    isServerAllowShowDanmakuView -->" +
            serverAllowsDanmaku);
        if (serverAllowsDanmaku) {
            refreshDanmaku();
        }
        danmakuHelper.setEnabledWithText(serverAllowsDanmaku, videoInfo.getVideoId());
        if (controlListener != null) {
            // The host is told danmaku is available only when the server allows it and the user's
            // saved setting is on.
            controlListener.onDanmakuAvailable(serverAllowsDanmaku && danmakuEnabled);
        }
    }

    public void setLiked(boolean isLike) {
        MagicLog.debug(logTag, "notifyLikeState --> " + isLike);
        liked = isLike;
        updateLikeButton();
    }


    public void setControlListener(PlayerControlListener listener) {
        controlListener = listener;
    }

    /**
     * bindControls runs first so the subclass update methods and the current state operate on the
     * newly attached widgets; then, if the controls were visible, play() re-shows them with a
     * fresh timeout, and the current state is re-entered to redraw its center views in the new
     * layout.
     */
    private void refreshLayout() {
        bindControls(); // 重新绑定操作控件
        updateTopBar();
        updateBottomBar();
        updateLoadingIndicator();
        updateBrightnessIndicator();
        updateMaskView();
        refreshDanmaku();
        if (controlsVisible) {
            play();
        }
        if (currentState != null) {
            currentState.enterState();
        }
    }

    /**
     * Re-reads the persisted danmaku setting each time, so the local flag follows whatever
     * DanmakuSettings holds; the input button appears only in landscape and only when danmaku is
     * both allowed and enabled.
     */
    private void refreshDanmaku() {
        danmakuEnabled = DanmakuSettings.getInstance().isEnabled();

        if (isPortrait) {
            setDanmakuSwitchVisible(serverAllowsDanmaku);
            setDanmakuViewVisible(serverAllowsDanmaku && danmakuEnabled);
            setDanmakuInputVisible(false);
        } else {
            setDanmakuSwitchVisible(serverAllowsDanmaku);
            setDanmakuViewVisible(serverAllowsDanmaku && danmakuEnabled);
            setDanmakuInputVisible(serverAllowsDanmaku && danmakuEnabled);
        }
        danmakuHelper.setDanmakuVisible(isPortrait);
        // The icon argument is true only when the server allows danmaku and the user enabled it.
        updateDanmakuSwitchIcon(!serverAllowsDanmaku || !danmakuEnabled ? false : true);
    }

    private void setDanmakuViewVisible(boolean visible) {
        if (danmakuView != null) {
            danmakuView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing unless the server allows danmaku, so when it is disallowed the switch keeps
     * whatever visibility the layout gave it.
     */
    private void setDanmakuSwitchVisible(boolean visible) {
        if (serverAllowsDanmaku && danmakuSwitch != null) {
            danmakuSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setDanmakuInputVisible(boolean visible) {
        if (danmakuInput != null) {
            danmakuInput.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A true argument selects the danmaku_switch_off_selector resource and false selects
     * danmaku_switch_on_selector.
     */
    private void updateDanmakuSwitchIcon(boolean enabled) {
        if (danmakuSwitch != null) {
            danmakuSwitch.setImageResource(enabled ? R.drawable.danmaku_switch_off_selector :
                R.drawable.danmaku_switch_on_selector);
        }
    }

    /**
     * Detaches the other layout before attaching the active one; ViewGroup.removeView ignores a
     * view that is not a child, so the first bind works too. Each widget field is re-pointed and
     * listeners are re-set, because the two layouts hold separate instances with the same ids.
     */
    private void bindControls() {
        activeControl = isPortrait ? portraitControl : landscapeControl;
        if (isPortrait) {
            container.removeView(landscapeControl);
            container.addView(portraitControl);
        } else {
            container.removeView(portraitControl);
            container.addView(landscapeControl);
        }
        maskView = activeControl.findViewById(R.id.maskLayout);

        playButton = (ImageView) activeControl.findViewById(R.id.videoControlPlay);
        playButton.setOnClickListener(playClickListener);

        volumeIcon = (ImageView) activeControl.findViewById(R.id.videoControlVolumeView);
        brightnessIcon = (ImageView) activeControl.findViewById(R.id.videoControlBrightressView);
        titleText = (TextView) activeControl.findViewById(R.id.videoControlVideoTitle);

        shareButton = activeControl.findViewById(R.id.videoControlShare);
        shareButton.setOnClickListener(this);
        danmakuSwitch = (ImageView) activeControl.findViewById(R.id.videoControlDanmakuSwitch);
        danmakuSwitch.setOnClickListener(this);
        danmakuInput = activeControl.findViewById(R.id.videoControlDanmakuInput);
        danmakuInput.setOnClickListener(this);
        likeButton = (ImageView) activeControl.findViewById(R.id.videoControlLike);
        likeButton.setOnClickListener(this);
        lockButton = (ImageView) activeControl.findViewById(R.id.videoControlLock);
        lockButton.setOnClickListener(this);
        switchButton = activeControl.findViewById(R.id.videoControlSwitch);
        switchButton.setOnClickListener(this);
        backButton = activeControl.findViewById(R.id.videoControlBack);
        backButton.setOnClickListener(this);
        loadingView = activeControl.findViewById(R.id.videoControlLoading);

        // Seek-bar progress is in per-mille of the duration; updateProgress and onProgressChanged
        // both rely on this 1000 scale.
        seekBar = (SeekBar) activeControl.findViewById(R.id.videoControlSeekBar);
        // 总共是1000哦
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        currentTimeText = (TextView) activeControl.findViewById(R.id.videoControlCurrentTime);
        durationText = (TextView) activeControl.findViewById(R.id.videoControlDurationTime);

        seekLayout = activeControl.findViewById(R.id.videoControlSeekLayout);
        seekChangeText = (TextView) activeControl.findViewById(R.id.videoControlSeekChangeTime);
        seekedText = (TextView) activeControl.findViewById(R.id.videoControlSeekedTime);
        seekProgress = (ProgressBar) activeControl.findViewById(R.id.videoControlSeekProgressBar);
        bottomLayout = activeControl.findViewById(R.id.videoControlBottomLayout);

        // 重试布局
        errorLayout = activeControl.findViewById(R.id.videoControlErrorLayout);

        retryLayout = activeControl.findViewById(R.id.videoControlRetryLayout);
        retryButton = activeControl.findViewById(R.id.videoControlRetry);
        retryButton.setOnClickListener(this);

        retryTipsText = (TextView) activeControl.findViewById(R.id.videoControlRetryTips);
        // 移动网络提示
        mobileLayout = activeControl.findViewById(R.id.videoControlMobilePermissionLayout);
        allowMobileButton = activeControl.findViewById(R.id.videoControlAllowMobilePlay);
        allowMobileButton.setOnClickListener(this);

        // Marked before onControlsBound so a subclass override sees the controls as bound.
        controlsInitialized = true;
        onControlsBound();
    }


    /**
     * 显示Controller View
     *
     * @param timeout 显示后 timeout时间，Controller View 会隐藏
     *                timeout=0时，不会主动隐藏Controller View
     */
    @Override
    public void seekTo(int timeout) {
        // Despite the name this shows the controls: any queued show is dropped so only one is
        // pending, and the timeout travels in arg1 where ControlHandler uses 0 to mean stay
        // visible.
        MagicLog.debug(logTag, "show");
        if (handler != null) {
            handler.removeMessages(MSG_SHOW);
            handler.obtainMessage(MSG_SHOW, timeout, 0).sendToTarget();
        }
    }

    /**
     * 显示Controller View
     * 显示后会自动隐藏
     */
    @Override
    public void play() {
        // Shows the controls with the 3000 ms auto-hide.
        seekTo(hideDelayMs);
    }

    /**
     * 隐藏Controller View
     */
    @Override
    public void pause() {
        // Hides the controls by queuing a single MSG_HIDE, replacing any already queued.
        MagicLog.debug(logTag, "hide");
        if (handler != null) {
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessage(MSG_HIDE);
        }
    }


    // 绑定UI之后，如果是第一次显示，会显示控制器
    public void onControlsBound() {
        // Only the very first bind auto-shows the controls, because animateControls clears
        // firstShow on the first show.
        if (firstShow) {
            play();
        }
    }

    @Override
    public boolean isPlaying() {
        // Reports whether the controls overlay is visible, not whether the video is playing.
        return controlsVisible;
    }

    /**
     * 播放器当前状态是否可以接收 Touch事件
     * 提供给父视图用于判断
     */
    public boolean canHandleTouch() {
        // False before any state is known and in the preparing, stopped and error states, which
        // override allowsTouchIntercept.
        return currentState != null && currentState.allowsTouchIntercept();
    }

    /**
     * 控制Gesture切换
     * 播放器只有在允许手势的状态下才需要手势相关操作
     *
     * @param event
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        // The event reaches the gesture helper only when the current state allows gestures, and
        // the return value is that same permission, so a touch is claimed even if the helper
        // ignores it.
        boolean handled = false;
        if (currentState != null && gestureDetector != null) {
            if (currentState.allowsGestures()) {
                gestureDetector.onTouchEvent(event);
            }
            handled = currentState.allowsGestures();
        }
        return handled;
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        // Toggles the controls: hides them if visible, otherwise shows them with the 3000 ms
        // timeout.
        MagicLog.debug(logTag, "onSingleTapConfirmed");
        // 需要注意releaseState之后的touch事件
        if (videoView == null) {
            return false;
        }
        if (currentState != null && currentState.allowsGestures()) {
            if (controlsVisible) {
                pause();
            } else {
                play();
            }
            return true;
        }
        MagicLog.debug(logTag, "当前状态不需要处理touch事件");
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Toggles playback first and reads the player's resulting state to choose the stats event,
        // so a pause reports a pause event and a resume reports a play event.
        MagicLog.debug(logTag, "onDoubleTap");
        if (videoView == null) {
            MagicLog.debug(logTag, "zalnenoVideoView is null when doubleTap.");
            return false;
        }
        if (currentState != null && currentState.allowsGestures()) {
            togglePlayPause();
            if (!videoView.isPlaying()) {
                if (!isPortrait) {
                    PostStatsUtil.getInstance().reportEvent(context,
                        "MoviePlayer_DoubleClickPause");
                } else {
                    PostStatsUtil.getInstance().reportEvent(context,
                        "DetailPlayer_DoubleClickPause");
                }
            } else {
                if (!isPortrait) {
                    PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_DoubleClickPlay");
                } else {
                    PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_DoubleClickPlay");
                }
            }
            return true;
        }
        MagicLog.debug(logTag, "当前状态不需要处理touch事件");
        return false;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Snapshots brightness, volume, position, duration and touch X at the start of a gesture;
        // all later scroll and swipe callbacks compute from these values.
        MagicLog.debug(logTag, "onActionDown");
        if (videoView == null || event == null) {
            return;
        }
        // Fallback when no layout pass has measured the container yet: portrait uses a 16:9 height
        // from the screen width with integer division, e.g. width 1080 gives 1080 / 16 * 9 = 67 *
        // 9 = 603.
        if (gestureHeight == 0) {
            gestureHeight = isPortrait ? DensityUtil.getScreenWidth(context) / 16 * 9 : DensityUtil.getScreenHeight(context);
            MagicLog.debug(logTag, "setBrightness# gestureHeight -->" + gestureHeight);
        }

        brightnessWhenDown = brightnessController.getScreenBrightness();
        // A non-positive reading, such as an unset window brightness, starts from 0.5; a positive
        // value below 0.01 is raised to 0.01.
        if (brightnessWhenDown <= 0) brightnessWhenDown = 0.5f; // 默认值
        if (brightnessWhenDown < 0.01f) brightnessWhenDown = 0.01f; // 设置最小

        // Vibrate or silent ringer mode is switched to normal before the music volume is read, so
        // a volume gesture can be heard.
        int ringerMode = audioManager.getRingerMode();
        // 静音或振动模式时，调整为正常模式
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager
            .RINGER_MODE_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        volumeWhenDown = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        positionWhenDown = videoView.getCurrentPosition();
        videoDuration = videoView.getDuration();
        touchRawX = event.getRawX();

        // Without a known duration no drag calculator is built, and onSwipeRelease also refuses to
        // seek.
        if (videoDuration == 0) {
            swipeCalculator = null;
        } else {
            // Step seek is 3% of the duration but never under 20 s: a 10-minute video (600000 ms)
            // gives 18000, raised to 20000, while a 60-minute one gives 108000.
            swipeStep = (long) (videoDuration * 0.03);
            if (swipeStep <= minSwipeStep) {
                swipeStep = minSwipeStep;
            }

            // The calculator gets the duration, the usable horizontal span from touchPadding to
            // gestureWidth minus touchPadding, and the starting position and touch X.
            swipeCalculator = new DragSeekHelper(videoDuration, touchPadding, gestureWidth -
                touchPadding, positionWhenDown, touchRawX);
        }

        MagicLog.debug(logTag, "onActionDown postionWhenActionDown-->" + positionWhenDown);
        MagicLog.debug(logTag, "onActionDown mSwipePostion-->" + swipeStep);
    }

    @Override
    public void onGestureEnd() {
        // Reports the finished gesture, schedules the center views to be restored and re-enables
        // state updates, then clears all per-gesture fields so the next touch starts fresh.
        if (videoView == null) {
            return;
        }
        switch (gestureMode) {
            case 1:
                PostStatsUtil.getInstance().reportEvent(context,
                    !isPortrait ? "MoviePlayer_AdjustBrightness" : "DetailPlayer_AdjustBrightness");
                break;
            case 2:
                PostStatsUtil.getInstance().reportEvent(context, !isPortrait ?
                    "MoviePlayer_AdjustVolume" : "DetailPlayer_AdjustVolume");
                break;
            case 3:
            case 4:
                if (seekForward) {
                    PostStatsUtil.getInstance().reportEvent(context, !isPortrait ?
                        "MoviePlayer_FastForward" : "DetailPlayer_FastForward");
                } else {
                    PostStatsUtil.getInstance().reportEvent(context, !isPortrait ?
                        "MoviePlayer_FastBackward" : "DetailPlayer_FastBackward");
                }
                // Records the gesture's starting position in whole seconds; the list is sent with
                // the play details in reportPauseStats.
                dragSeconds.add("" + positionWhenDown / 1000);

                // 拖到末尾时直接跳到结尾
                if (seekToEnd) {
                    // The preview stopped 1000 ms before the end, so the real seek to the full
                    // duration happens only once the finger lifts.
                    videoView.seekTo(videoDuration);
                }
                break;
            default:
                break;
        }

        // After a scroll gesture the center reset follows after 500 ms and state updates resume at
        // once; after a step seek both the reset and the re-enable wait 1000 ms.
        if (gestureMode != 0) {
            if (handler != null) {
                // 立即操作时,不需要大的延时回复
                handler.removeMessages(MSG_RESET_CENTER);
                handler.sendEmptyMessageDelayed(MSG_RESET_CENTER, shortDelayMs);
            }
            stateUpdatesEnabled = true;
        } else if (seekPending) {
            if (handler != null) {
                handler.removeMessages(MSG_RESET_CENTER);
                handler.sendEmptyMessageDelayed(MSG_RESET_CENTER, 1000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stateUpdatesEnabled = true;
                    }
                }, 1000);
            }

        }
        // Reset in every path so a leftover mode, pending flag or end flag cannot leak into the
        // next gesture.
        gestureMode = 0;
        seekPending = false;
        gestureStarted = false;
        seekToEnd = false;
        swipeCalculator = null;
        touchRawX = 0f;
    }

    @Override
    public boolean onSwipeRelease(int mode, boolean forward) {
        // Returns false when the duration is unknown, so no step seek is attempted; otherwise
        // modes 3 and 4 seek by one fixed step and modes other than 3 and 4 are accepted without
        // action.
        if (videoView == null || videoDuration == 0) {
            return false;
        }
        switch (mode) {
            case 3:
            case 4:
                // seekPending makes onGestureEnd take the delayed 1000 ms reset path, and state
                // updates are paused so the seek overlay stays visible.
                seekPending = true;
                stateUpdatesEnabled = false;
                beginGesture();
                setSeekLayoutVisible(true);
                computeSwipePosition(forward);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 根据拖动的情况来调整亮度和音量或者快进/快退
     *
     * @param mode        0-none; 1-brightness; 2-volumn; 3-forward; 4-backward
     */
    @Override
    public boolean onVerticalScroll(int mode, float distance) {
        // Each call recomputes from the touch-down snapshot plus the total distance; gestureMode
        // is recorded for onGestureEnd's stats and reset timing, with both seek directions stored
        // as 3.
        if (videoView == null) {
            return false;
        }
        switch (mode) {
            case 1:
                beginGesture();
                setBrightnessVisible(true);
                adjustBrightness(distance);
                gestureMode = 1;
                break;
            case 2:
                beginGesture();
                setVolumeVisible(true);
                adjustVolume(distance);
                gestureMode = 2;
                break;
            case 3:
            case 4:
                // State updates are paused before the preview seek so a state change it triggers
                // cannot replace the seek overlay.
                stateUpdatesEnabled = false;
                beginGesture();
                setSeekLayoutVisible(true);
                scrollSeek(distance);
                gestureMode = 3;
                break;
            default:
                break;
        }

        return true;
    }


    /**
     * 手势开始时隐藏中心位置View，并隐藏Controller View
     */
    private void beginGesture() {
        // The controls are hidden only when no show/hide animation is currently running, so an
        // animation already in progress is left to finish.
        if (!gestureStarted) {
            hideCenterViews();
            gestureStarted = true;

            if (animator == null || !animator.isStarted()) {
                pause();
            }
        }
    }

    /**
     * 按固定步长快进/快退
     *
     * @param forward
     */
    private void computeSwipePosition(boolean forward) {
        // Example: from 10000 ms a backward step of 20000 would reach -10000, so it is clamped to
        // 0 with a shown change of 10000; from 90000 ms in a 100000 ms video a forward step is
        // clamped to 100000 with a change of 10000.
        MagicLog.debug(logTag, "computeSwipePostion -->" + forward);
        long progressStep = forward ? swipeStep : -swipeStep;
        long targetPos = positionWhenDown + progressStep;
        if (targetPos < 0) {
            // 强制设置为0
            progressStep = positionWhenDown;
            targetPos = 0;
        } else if (targetPos > videoDuration) {
            progressStep = videoDuration - positionWhenDown;
            targetPos = videoDuration;
        }
        updateSeekPreview(targetPos, progressStep);
    }

    /**
     * 根据触摸位置来确定具体的position
     */
    private void scrollSeek(float distance) {
        // Unlike the step seek, this maps the finger's absolute X to a position through the drag
        // calculator, so the seek follows where the finger is.
        long progressStep;

        float moveX = touchRawX + distance;
        long calculatedPos = 0;
        if (swipeCalculator != null) {
            calculatedPos = swipeCalculator.toProgress(moveX);
        }

        long targetPos = 0;
        progressStep = calculatedPos - positionWhenDown;
        // A negative result leaves the target at 0 and shows the whole starting position as the
        // change.
        if (calculatedPos < 0) {
            progressStep = positionWhenDown;
        } else if (calculatedPos > videoDuration) {
            targetPos = videoDuration;
            progressStep = videoDuration - positionWhenDown;
        } else {
            targetPos = calculatedPos;
        }

        // Reaching the end keeps the preview 1000 ms short and flags seekToEnd; e.g. duration
        // 120000 and a computed 130000 give a preview at 119000 while the text and bar show the
        // full 120000.
        if (targetPos == videoDuration) {
            targetPos -= 1000;
            seekToEnd = true;
        } else {
            seekToEnd = false;
        }

        updateSeekPreview(targetPos, progressStep);
    }

    private void updateSeekPreview(long targetPos, long progressStep) {
        // Seeks the player at once so the frame follows the finger; direction for the icon is
        // judged against the touch-down position, not the previous move.
        videoView.seekTo(targetPos);
        Drawable picture;
        seekForward = targetPos > positionWhenDown;
        if (seekForward) {
            picture = advanceDrawable;
        } else {
            picture = rewindDrawable;
        }
        //快进 快退变化时间
        seekChangeText.setCompoundDrawablesWithIntrinsicBounds(picture, null, null, null);
        seekChangeText.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 5.0f));
        // formatTime drops the sign, so the change text shows a magnitude and the advance or
        // rewind icon shows the direction.
        seekChangeText.setText(formatTime(progressStep));

        // 快进 快退变化结果时间
        String format = formatTime(seekToEnd ? videoDuration : targetPos) + "/" +
            formatTime(videoDuration);
        seekedText.setText(format);

        // Scales to the progress bar's own max; e.g. max 100 and a target of 30000 in 120000 ms
        // gives 25.
        if (videoDuration != 0) {
            long progress = seekToEnd ? videoDuration : targetPos;
            // 快进 快退变化进度
            progress = seekProgress.getMax() * progress / videoDuration;
            seekProgress.setProgress((int) progress);
        }
    }

    /**
     * 调整屏幕亮度
     * 亮度通过屏幕上移和下移来调整
     *
     * @param distance 屏幕滑动距离
     */
    private void adjustBrightness(float distance) {
        MagicLog.debug(logTag, "setBrightness# brightNessWhenActionDown -->" +
            brightnessWhenDown);
        // A swipe equal to the gesture height changes brightness by 1.0; e.g. 0.5 + 300 / 600 =
        // 1.0. Results below 0 become 0.01 and above 1.0 become 1.0.
        float changeBrightNess = brightnessWhenDown + distance / gestureHeight;

        if (changeBrightNess < 0) {
            changeBrightNess = 0.01f;
        }
        if (changeBrightNess > 1.0f) {
            changeBrightNess = 1.0f;
        }
        MagicLog.debug(logTag, "setBrightness# changeBrightNess -->" + changeBrightNess);

        brightnessController.setScreenBrightness(changeBrightNess);

        MagicLog.debug(logTag, "level -->" + changeBrightNess * 100.0f);
        // The icon drawable's level is the brightness as a percentage, 0.01..1.0 becoming 1..100.
        brightnessIcon.getDrawable().setLevel((int) (changeBrightNess * 100.0f));
    }

    /**
     * 调整视频音量
     *
     * @param distance 屏幕滑动距离
     */
    private void adjustVolume(float distance) {
        MagicLog.debug(logTag, "setVolume# volumeWhenActionDown -->" + volumeWhenDown); // 初始音量
        // The change is truncated toward zero; e.g. max 15, height 600 and distance 100 give 100 /
        // 600 * 15 = 2.5, so 2 steps. The result is clamped to 0..maxVolume.
        int changeVoulme = (int) (distance / gestureHeight * maxVolume);
        int finalVolume = volumeWhenDown + changeVoulme;
        MagicLog.debug(logTag, " scrollPiexl / volumeWhenActionDown" +
            " --->" + (distance / gestureHeight) + "    mMaxVolume --->" + maxVolume);
        if (finalVolume > maxVolume) {
            finalVolume = maxVolume;
        } else if (finalVolume < 0) {
            finalVolume = 0;
        }
        MagicLog.debug(logTag, "setVoulme # finalVolume -->" + finalVolume); // 修改后的值
        // Flag 0 sets the music stream volume without the system volume UI, leaving the icon below
        // as the only feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);

        // Percentage of the maximum for the icon level, e.g. 7 of 15 gives 46.
        int level = (int) ((finalVolume / (float) maxVolume) * 100); // 音量百分比
        MagicLog.debug(logTag, "setVoulme # level -->" + level);
        volumeIcon.getDrawable().setLevel(level);
    }

    // 进度更新
    private void updateProgress() {
        // Skipped while the user drags the seek bar, so the thumb and time labels follow the
        // finger instead.
        if (dragging) {
            return;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Per-mille of the duration, e.g. 30000 of 120000 ms gives 250; skipped when the
                // duration is not yet positive, leaving the bar where it was.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();

            // Buffer percentage 0..100 is multiplied by 10 to match the 1000 scale of the seek
            // bar.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (durationText != null) {
            if (duration >= 0) {
                durationText.setText(formatTime(duration));
            }
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
    }

    /**
     * Negative input is made positive; hours appear only when non-zero, e.g. 3725000 ms gives
     * 1:02:05 and 65000 ms gives 01:05. The builder is cleared first because the formatter appends
     * to it.
     */
    private String formatTime(long ms) {
        if (ms < 0) {
            ms = -ms;
        }
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return ((hours > 0) ? formatter.format("%d:%02d:%02d", hours, minutes, seconds) : formatter
            .format("%02d:%02d", minutes, seconds)).toString();
    }

    /**
     * Receives handler messages with codes this class does not handle, letting a caller post its
     * own codes through the same handler.
     */
    public interface ExtraMessageListener {
        /**
         * 处理自定义消息
         * 一般是来自派生类的自定义处理消息
         * @param msg
         */
        public void handleExtraMessage(Message msg);
    }


    /**
     * Holds the helper weakly, so a queued or delayed message does not keep it reachable; a
     * message that arrives after the helper is gone is dropped.
     */
    static class ControlHandler extends Handler {
        private WeakReference<BaseVideoViewHelper> controllerRef;
        public ControlHandler(BaseVideoViewHelper controller) {
            this.controllerRef = new WeakReference<BaseVideoViewHelper>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (controllerRef == null) {
                return;
            }
            BaseVideoViewHelper controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            int duration;
            switch (msg.what) {
                case MSG_SHOW:
                    controller.animateControls(true);
                    duration = msg.arg1;
                    // animateControls has already removed queued hides, so a timeout of 0 leaves
                    // the controls shown indefinitely and any other value schedules a fresh hide.
                    if (duration != 0) {
                        removeMessages(MSG_HIDE);
                        sendEmptyMessageDelayed(MSG_HIDE, duration);
                    }
                    break;
                case MSG_HIDE:
                    controller.animateControls(false);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Re-posts itself every second; the loop ends when a hide or a seek-bar drag
                    // removes MSG_UPDATE_PROGRESS.
                    controller.updateProgress();
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    sendMessageDelayed(msg, 1000);
                    break;
                // 重置Center位置
                case MSG_RESET_CENTER:
                    // Redraws the center views from the player's present state after a gesture
                    // overlay has been shown.
                    controller.resetCenterView();
                    break;
                default:
                    if(controller.messageListener!=null){
                        controller.messageListener.handleExtraMessage(msg);
                    }
                    break;

            }
        }
    }

    /**
     * Handles every button bound in bindControls plus the error-tip text; stats events are named
     * by orientation, with landscape using the MoviePlayer prefix.
     */
    @Override
    public void onClick(View view) {
        // 点击事件处理
        switch (view.getId()) {
            case R.id.videoControlShare:
                MagicLog.debug(logTag, "videoControlShare click");
                if (controlListener != null) {
                    controlListener.onShare();
                }
                if (isPortrait) {
                    PostStatsUtil.getInstance().reportEvent(context, "ShareVerticalPlay");
                } else {
                    // In landscape the controls are hidden after opening share; in portrait they
                    // stay.
                    pause();
                    PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_Share");
                }
                break;
            case R.id.videoControlLock:
                MagicLog.debug(logTag, "videoControlLock click");
                // Locking is ignored in states that reject gestures; on a toggle the controls are
                // hidden and the host is told the new lock state.
                if (currentState != null && currentState.allowsGestures()) {
                    locked = !locked;
                    pause();
                    updateLockButton();
                    if (controlListener != null) {
                        controlListener.onLockChanged(locked);
                    }
                    if (!isPortrait) {
                        PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_LockScreen");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_Lock");
                    }
                } else {
                    MagicLog.debug(logTag, "当前状态不需要处理touch事件");
                }
                break;
            case R.id.videoControlSwitch:
                MagicLog.debug(logTag, "videoControlSwitch click");
                if (controlListener != null) {
                    controlListener.onFullScreen();
                }
                PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_FullScreen");
                break;
            case R.id.videoControlBack:
                MagicLog.debug(logTag, "videoControlBack click");
                // Back always clears the lock and reports it to the host before onBack.
                locked = false;
                updateLockButton();
                if (controlListener != null) {
                    controlListener.onLockChanged(locked);
                }
                if (controlListener != null) {
                    controlListener.onBack();
                }
                if (!isPortrait) {
                    PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_Back");
                } else {
                    PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_Back");
                }
                break;
            case R.id.videoControlLike:
                MagicLog.debug(logTag, "videoControlLike click");
                if (controlListener != null) {
                    // The flag is flipped before asking the host; if the host refuses, it is
                    // flipped back and the icon stays unchanged.
                    liked = !liked;
                    // 由外部决定liked状态
                    if (controlListener.requestLike(liked)) {
                        setLiked(liked);
                    } else {
                        liked = !liked;
                    }
                }
                if (!isPortrait) {
                    PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_Like");
                } else {
                    PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_Like");
                }
                if (videoInfo != null) {
                    PostStatsUtil.getInstance().reportLike(videoInfo.getVideoId(), source);
                }
                new AnalyticsUtil.EventReporter("喜欢").withKeys("影片id", "影片名", "影片分类", "来源")
                    .withValues(videoInfo.getVideoId(), videoInfo.getTitle(), videoInfo.getSeriesTag(),
                        AnalyticsUtil.playerNameFromType(source)).send();
                // Re-shows the controls so their auto-hide timer restarts after the tap.
                play();
                break;
            case R.id.videoControlDanmakuInput:
                // 弹幕输入,需要判断是否登陆,没有的话登陆
                if (!UserUtil.getInstance().isLoggedIn()) {
                    if (controlListener != null) {
                        controlListener.onDanmakuInput();
                    }
                    return;
                }


                danmakuHelper.showInputDialog(context, new DanmakuController.DanmakuInputListener
                    () {
                    @Override
                    public void onInputVisibilityChanged(boolean isShow) {
                        if (videoView != null) {
                            if (isShow) {
                                // Playback is paused while the input dialog is shown when the
                                // player matches state 24, and restarted on close when it matches
                                // 32, the code that stateForCode maps to the paused state.
                                if (videoView.hasState(24)) {
                                    videoView.pause();
                                }
                            } else {
                                if (videoView.hasState(32)) {
                                    videoView.start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSubmit(String contentText,
                                         float textSize,
                                         int textColor,
                                         int showScene) {
                        // Applies the chosen style locally and sends the danmaku stamped with the
                        // current playback position.
                        if (danmakuHelper != null) {
                            danmakuHelper.setDanmakuStyle(textSize, textColor, showScene);
                            if (videoView != null) {
                                danmakuHelper.reportDanmaku(contentText, videoInfo.getVideoId(),
                                    textSize, textColor, showScene, videoView.getCurrentPosition
                                        ());

                                PostStatsUtil.getInstance().reportEvent(context,
                                    "Danmu_send_horizontal");
                                new AnalyticsUtil.EventReporter("弹幕").withKeys("影片id", "影片名", "影片分类", "发弹幕")
                                    .withValues(videoInfo.getVideoId(), videoInfo.getTitle(), videoInfo
                                        .getSeriesTag(), "横屏").send();
                            }
                        }
                    }
                });
                break;
            case R.id.videoControlDanmakuSwitch:
                // 保存弹幕状态
                danmakuEnabled = !danmakuEnabled;
                DanmakuSettings.getInstance().setEnabled(danmakuEnabled);
                updateDanmakuSwitchIcon(danmakuEnabled);
                // 立即刷新
                play();
                refreshDanmaku();
                if (danmakuEnabled) {
                    danmakuView.show();
                } else {
                    danmakuView.hide();
                }
                if (!isPortrait) {
                    setDanmakuInputVisible(serverAllowsDanmaku && danmakuEnabled);
                }
                PostStatsUtil.getInstance().reportEvent(context, isPortrait ?
                    "Danmu_switch_vertical" : "Danmu_switch_horizontal");
                new AnalyticsUtil.EventReporter("弹幕开关").withKeys(isPortrait ? "竖屏" : "横屏")
                    .withValues(danmakuEnabled ? "开" : "关").send();
                if (controlListener != null) {
                    // The host is told danmaku is on only when the server allows it and the user
                    // enabled it.
                    controlListener.onDanmakuToggled(!serverAllowsDanmaku || !danmakuEnabled ? false
                        : true);
                }
                break;
            case R.id.videoControlRetry:
                // Shows the controls with the usual timeout, then asks the player to retry.
                this.play();
                videoView.retry();
                break;
            case R.id.videoControlRetryTips:
                // 打开帮助页面
                String url = H5UrlConfig.aboutUsProblemUrl;
                WebSchemeRouter.openUrl(url, brightnessController, false, "ClickPlayerHelp");
                PostStatsUtil.getInstance().reportEvent(context, "ClickPlayerHelp");
                break;
            case R.id.videoControlAllowMobilePlay:
                // Grants playback over mobile data for this view and shows the controls with the
                // usual timeout.
                videoView.setPlayPermissionInMobileNet(true);
                this.play();
                break;
            default:
                break;
        }
    }




    // 是否输入弹幕状态
    public boolean isDanmakuShowing() {
        // False after release, when the danmaku helper is null.
        return danmakuHelper != null && danmakuHelper.isInputDialogShowing();
    }

    // 发布弹幕
    public void sendDanmaku(String content) {
        // Sends the text stamped with the current playback position.
        if (videoView != null) {
            danmakuHelper.reportDanmaku(content, videoInfo.getVideoId(), videoView
                .getCurrentPosition());
        }
    }

    public void showPoster() {
        if (posterView != null) {
            // Brought to front so the poster draws over the video and control layers in the
            // container.
            posterView.setVisibility(View.VISIBLE);
            posterView.bringToFront();
        }
    }


    /**
     * Pauses the auto-hide and progress loop while dragging, seeks live on each user move, and on
     * release resumes playback if the player is in a working state and restarts both timers.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener =
        new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                if (handler != null) {
                    handler.removeMessages(MSG_HIDE);
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                }
                // Records the drag's starting position in whole seconds for the play-details
                // report.
                dragSeconds.add("" + videoView.getCurrentPosition() / 1000);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                if (!fromuser) {
                    // 系统默认处理
                    return;
                }

                long newPosition;
                long duration = videoView.getDuration(); // 总共的时长
                // 计算拖动时候对应的时间
                newPosition = (duration * progress) / 1000L;
                if (duration == 0) {
                    pendingSeekFraction = progress;
                } else {
                    videoView.seekTo(newPosition);
                }
                if (currentTimeText != null) {
                    currentTimeText.setText(formatTime(newPosition));
                }
                if (durationText != null) {
                    durationText.setText(formatTime(duration));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (videoView.isInWorkingState()) {
                    videoView.start();
                }
                dragging = false;
                // Shows the controls with the standard timeout, then restarts the progress loop
                // that the drag stopped.
                seekTo(hideDelayMs);
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
                if (!isPortrait) {
                    PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_DragProgressBar");
                } else {
                    PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_DragProgressBar");
                }
            }
        };

    protected void showPlaybackError(PlayerError error) {
        String errorTips;
        // A null error changes nothing, leaving whatever the error layout last showed.
        if (error != null) {
            switch (error.getErrorCode()) {
                // 无网络
                case -1016:
                    setMobileLayoutVisible(false);
                    setRetryVisible(true);
                    errorTips = context.getString(R.string.player_error_nonet);
                    retryTipsText.setText(errorTips);
                    // The no-network text is not clickable, so tapping it does not open the help
                    // page.
                    retryTipsText.setOnClickListener(null);
                    break;
                // 移动网络
                case -1015:
                    setMobileLayoutVisible(true);
                    setRetryVisible(false);

                    break;
                // 其它错误显示
                default:
                    setMobileLayoutVisible(false);
                    setRetryVisible(true);
                    String errorString = "播放出错了(" + error.getErrorCode() + "), ";
                    // Both spans start at the end of errorString, so only the appended tail is
                    // underlined and coloured.
                    SpannableString spannable = new SpannableString(errorString + "更多解决方案");
                    // 添加下划线
                    spannable.setSpan(new UnderlineSpan(), errorString.length(), spannable
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置颜色
                    spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R
                            .color.videoplay_player_errortiptv_color)), errorString.length(),
                                      spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    retryTipsText.setText(spannable);
                    // 设置Tips TextView点击事件
                    retryTipsText.setOnClickListener(this);
                    break;
            }
        }
    }

    @Override
    public void onError(PlayerError error) {
        // Stored before the current state is re-entered; ErrorState reads it when it renders,
        // while any other current state just reapplies its own view.
        playerError = error;
        if (currentState != null) {
            currentState.enterState();
        }
        MagicLog.debug(logTag, "BaseVideoViewHelper#onError" + error.toString());
    }

    // 抽象方法，更新界面方法
    // 更新顶部操作栏
    abstract void updateTopBar();

    // 更新底部操作框
    abstract void updateBottomBar();

    // 更新Loading框
    abstract void updateLoadingIndicator();

    // 更新Brightness
    abstract void updateBrightnessIndicator();

    // 更新Mask
    abstract void updateMaskView();

    // 更新PlayerButton
    abstract void updatePlayerButtons();

    /**
     * Shows the loading view and the bottom bar and pauses the danmaku layer.
     */
    class CompletedState extends ControlState {
        /**
         * enterState passes each state's own code as the previous one, so re-entering redraws the
         * views without a real transition.
         */
        @Override
        public void enterState() {
            applyState(8);
        }

        @Override
        public void applyState(int previous) {
            hideCenterViews();
            setLoadingVisible(true);
            setBottomLayoutVisible(true);
            setDanmakuSwitchVisible(true);
            danmakuHelper.pauseDanmaku();
        }
    }

    /**
     * Shows the play button and bottom bar, applies any seek saved while the duration was unknown,
     * and hides the danmaku layer.
     */
    class PausedState extends ControlState {

        @Override
        public void enterState() {
            applyState(32);
        }

        @Override
        public void applyState(int previous) {
            hideCenterViews();
            setPlayButtonVisible(true);
            updatePlayButton();
            setBottomLayoutVisible(true);
            if (pendingSeekFraction != 0 && videoView != null) {
                // Converts the saved per-mille to a position, e.g. 250 of 120000 ms gives 30000,
                // and clears it so it is applied only once.
                long seekPostion = videoView.getDuration() * pendingSeekFraction / 1000L;
                videoView.seekTo(seekPostion);
                pendingSeekFraction = 0L;
            }
            setDanmakuSwitchVisible(true);
            danmakuHelper.hideDanmaku();
        }
    }

    /**
     * Shows the loading view and bottom bar and leaves danmaku untouched.
     */
    class BufferingState extends ControlState {
        @Override
        public void enterState() {
            applyState(4);
        }

        @Override
        public void applyState(int previous) {
            hideCenterViews();
            setLoadingVisible(true);
            setBottomLayoutVisible(true);
        }
    }

    /**
     * Shows the play button and bottom bar and tells the danmaku helper whether playback is
     * resuming from the paused code 32, along with the current position.
     */
    class PlayingState extends ControlState {
        @Override
        public void enterState() {
            applyState(16);
        }

        @Override
        public void applyState(int previous) {
            hideCenterViews();
            setPlayButtonVisible(true);
            updatePlayButton();
            setBottomLayoutVisible(true);
            setDanmakuSwitchVisible(true);
            if (videoView != null) {
                danmakuHelper.updatePlayback(previous == 32, videoView
                    .getCurrentPosition());
            }
        }
    }

    /**
     * Rejects both gestures and touch interception until the player is ready, and shows loading
     * with the bottom bar.
     */
    class PreparingState extends ControlState {
        @Override
        public boolean allowsGestures() {
            return false;
        }

        @Override
        public boolean allowsTouchIntercept() {
            return false;
        }

        @Override
        public void enterState() {
            applyState(2);
        }

        @Override
        public void applyState(int previous) {
            hideCenterViews();
            setLoadingVisible(true);
            setBottomLayoutVisible(true);
        }
    }

    /**
     * Rejects gestures and touch interception, shows the controls without a timeout, hides the
     * bottom bar and resets the danmaku layer.
     */
    class StoppedState extends ControlState {
        @Override
        public boolean allowsGestures() {
            return false;
        }

        @Override
        public boolean allowsTouchIntercept() {
            return false;
        }

        @Override
        public void enterState() {
            applyState(64);
        }

        @Override
        public void applyState(int previous) {
            // Shows the controls with timeout 0 and removes any hide already queued, so they stay
            // up while stopped.
            seekTo(0);
            if (handler != null) {
                handler.removeMessages(MSG_HIDE);
            }
            hideCenterViews();
            setPlayButtonVisible(true);
            setBottomLayoutVisible(false);
            // The subclass's updatePlayerButtons runs only when the previous state matches 24.
            if (videoView.matchesState(previous, 24)) {
                updatePlayerButtons();
            }
            setDanmakuSwitchVisible(false);
            danmakuHelper.resetDanmaku();
        }
    }

    /**
     * These setters are null-safe so states and gestures can call them before a layout is bound.
     */
    protected void setBottomLayoutVisible(boolean isVisible) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setErrorVisible(boolean isVisible) {
        if (errorLayout != null) {
            errorLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setMobileLayoutVisible(boolean isVisible) {
        if (mobileLayout != null) {
            mobileLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRetryVisible(boolean isVisible) {
        if (retryLayout != null) {
            retryLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // 控制Mask显示
    protected void setMaskVisible(boolean isVisible) {
        if (maskView != null) {
            maskView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // 控制加载动画View
    protected void setLoadingVisible(boolean isVisible) {
        if (loadingView != null) {
            loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setBrightnessVisible(boolean isVisible) {
        if (brightnessIcon != null) {
            brightnessIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setVolumeVisible(boolean isVisible) {
        if (volumeIcon != null) {
            volumeIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setPlayButtonVisible(boolean isVisible) {
        if (playButton != null) {
            playButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setSeekLayoutVisible(boolean isVisible) {
        if (seekLayout != null) {
            seekLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Showing starts the progress loop and marks the controls visible immediately; hiding stops
     * the loop and clears the visible flag only when the fade completes. Both directions drop
     * queued show and hide messages first.
     */
    private void animateControls(boolean activate) {
        if (handler == null) {
            return;
        }
        if (activate) {
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            controlsVisible = true;
            setControlsVisible(true);
            updatePlayButton();
        } else {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        handler.removeMessages(MSG_SHOW);
        handler.removeMessages(MSG_HIDE);
        if (container != null) {
            float start, end, diff;
            start = activate ? 0.0f : 1.0f;
            end = activate ? 1.0f : 0.0f;

            if (animator != null) {
                // Continues from the interrupted animation's value and scales the duration by the
                // remaining distance; e.g. a hide interrupted at 0.4 that turns into a show has
                // diff 0.6 and lasts 180 ms of the 300 ms base.
                start = (Float) animator.getAnimatedValue();
                animator.cancel();
            }
            diff = activate ? (1.0f - start) : (start);
            animator = ValueAnimator.ofFloat(start, end);
            ValueAnimator valueAnimator = animator;
            int duration = 300;
            // The first show in portrait starts from a transparent mask, waits 400 ms and runs at
            // a 600 ms base duration.
            if (firstShow) {
                firstShow = false;
                if (isPortrait) {
                    duration = 600;
                    View portMask = portraitControl.findViewById(R.id.maskLayout);
                    if (portMask != null) {
                        portMask.setAlpha(0.0f);
                    }
                    // 延时开始动画
                    valueAnimator.setStartDelay(400);
                }
            }
            valueAnimator.setDuration((int) (diff * duration));

            if (!activate) {
                valueAnimator.setInterpolator(new AccelerateInterpolator(3.0f));
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A hide that was cancelled by a new show must not mark the controls
                        // hidden or notify the host.
                        if (!isCancelled) {
                            controlsVisible = false;
                            setControlsVisible(false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCancelled = true;
                    }

                    private boolean isCancelled = false;

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                valueAnimator.setInterpolator(new DecelerateInterpolator(3.0f));
            }

            // Updates both layouts whichever is attached: landscape fades its mask and slides the
            // top bar up and the bottom bar down by their full heights at value 0, while portrait
            // only fades its mask.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float currentValue = (Float) valueAnimator.getAnimatedValue();
                    View maskView = landscapeControl.findViewById(R.id.maskLayout);
                    if (maskView != null) {
                        maskView.setAlpha(currentValue);
                        View controlView = landscapeControl.findViewById(R.id
                            .videoControlTopLayout);
                        controlView.setTranslationY(-controlView.getHeight() * (1.0f -
                            currentValue));
                        controlView = landscapeControl.findViewById(R.id.videoControlBottomLayout);
                        controlView.setTranslationY(controlView.getHeight() * (1.0f - currentValue));
                    }

                    maskView = portraitControl.findViewById(R.id.maskLayout);
                    if (maskView != null) {
                        maskView.setAlpha(currentValue);
                    }
                }
            });
            valueAnimator.start();
        }
    }

    // 通知外部Controller显示发生变化
    protected void setControlsVisible(boolean visible) {
        // Applies mask visibility and tells the host about every show and every completed hide.
        setMaskVisible(visible);

        if (controlListener != null) {
            controlListener.onControlsChanged(visible);
        }
    }

    private void togglePlayPause() {
        // Reads the player's own state, so the toggle works whatever the controls show.
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        updatePlayButton();
    }

    protected void updatePlayButton() {
        MagicLog.debug(logTag, " updatePlayView" +
            "  zalnenoVideoView.isPlaying() -->" + videoView.isPlaying());
        if (playButton != null) {
            // Shows the pause icon while playing and the play icon otherwise, with separate
            // resources per orientation.
            if (isPortrait) {
                playButton.setImageResource(videoView.isPlaying() ? R.drawable
                    .videoplayer_port_pause_selector : R.drawable
                    .videoplayer_port_play_selector);
            } else {
                playButton.setImageResource(videoView.isPlaying() ? R.drawable
                    .videoplayer_land_pause_selector : R.drawable
                    .videoplayer_land_play_selector);
            }
        }
    }

    protected void updateLockButton() {
        if (lockButton != null) {
            lockButton.setImageResource(locked ? R.mipmap.videoplayer_lock : R.mipmap
                .videoplayer_unlock);
        }
    }

    protected void updateLikeButton() {
        if (likeButton != null) {
            likeButton.setImageResource(liked ? R.mipmap.card_collection_select : R.mipmap
                .videoplayer_like_normal);
        }
    }


    /*
     * 视频状态变化处理
     */
    @Override
    public void onStateChanged(int oldstate, int newstate) {
        MagicLog.debug(logTag, "onStateChanged#" + " oldState:" + oldstate + " ==> newState:" +
            newstate);
        // While a seek gesture has updates paused, changes are dropped and currentState stays as
        // it was; resetCenterView later re-reads the player's state. The old code is passed so a
        // state can react to where it came from.
        if (stateUpdatesEnabled) {
            currentState = stateForCode(newstate);
            if (currentState != null) {
                currentState.applyState(oldstate);
            }
        }
    }

    // 播放UI对外主要影响是通过状态切换来实现的，
    // 创建对应的ControlState；
    private void createStates() {
        // One instance per player state, reused for every transition; stateForCode selects among
        // them.
        preparingState = new PreparingState();
        bufferingState = new BufferingState();
        errorState = new ErrorState();
        completedState = new CompletedState();
        playingState = new PlayingState();
        pausedState = new PausedState();
        stoppedState = new StoppedState();
    }

    private void releaseStates() {
        preparingState = null;
        bufferingState = null;
        errorState = null;
        completedState = null;
        playingState = null;
        pausedState = null;
        stoppedState = null;
    }

    /**
     * Re-derives the state from the player, so updates dropped during a gesture cannot leave a
     * stale state behind.
     */
    private void resetState() {
        if (videoView == null) {
            currentState = preparingState;
        } else {
            currentState = stateForCode(videoView.getCurrentState());
        }
    }

    /**
     * Any code not listed falls into the default branch, which shares the preparing state and so
     * blocks gestures.
     */
    private ControlState stateForCode(int state) {
        switch (state) {
            default:
            case 2:
                return preparingState;
            case 4:
                return bufferingState;
            case 8:
                return completedState;
            case 16:
                return playingState;
            case 32:
                return pausedState;
            case 64:
                return stoppedState;
            case 256:
                return errorState;
        }
    }

    /**
     * By default a state accepts gestures and touch interception; preparing, stopped and error
     * override both to false.
     */
    public abstract class ControlState {
        public abstract void enterState();

        public abstract void applyState(int previous);

        public boolean allowsGestures() {
            return true;
        }

        public boolean allowsTouchIntercept() {
            return true;
        }
    }

    // 重置界面
    protected void resetCenterView() {
        // Runs from the delayed MSG_RESET_CENTER after a gesture, re-reading the player's state
        // and redrawing its center views.
        MagicLog.debug(logTag, "resetCenterView");
        this.resetState();
        if (currentState != null) {
            currentState.enterState();
        }
    }

    // 隐藏中心位置View

    protected void hideCenterViews() {
        // Clears all six center overlays so each state can show only its own.
        setLoadingVisible(false);
        setBrightnessVisible(false);
        setVolumeVisible(false);
        setPlayButtonVisible(false);
        setSeekLayoutVisible(false);
        setErrorVisible(false);
    }

    /**
     * Rejects gestures and touch interception, shows the controls without a timeout and the error
     * layout, hides the bottom bar and clears the danmaku layer.
     */
    class ErrorState extends ControlState {
        @Override
        public boolean allowsGestures() {
            return false;
        }

        @Override
        public boolean allowsTouchIntercept() {
            return false;
        }

        @Override
        public void enterState() {
            applyState(256);
        }

        @Override
        public void applyState(int previous) {
            seekTo(0);
            if (handler != null) {
                handler.removeMessages(MSG_HIDE);
            }
            hideCenterViews();
            setErrorVisible(true);
            setBottomLayoutVisible(false);
            showPlaybackError(playerError);
            setDanmakuSwitchVisible(false);
            danmakuHelper.clearDanmaku();
        }
    }

    /**
     * Starting positions in whole seconds of every seek-bar drag and seek gesture; the whole list
     * goes to reportPlayDetails.
     */
    private ArrayList<String> dragSeconds = new ArrayList<String>();
    /**
     * Toggles playback, restarts the 3000 ms auto-hide and reports pause or play according to the
     * player's resulting state.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 播放/暂停
            togglePlayPause();
            seekTo(hideDelayMs);
            if (videoView != null) {
                if (!videoView.isPlaying()) {
                    if (!isPortrait) {
                        PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_ClickPause");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_ClickPause");
                    }
                } else {
                    if (!isPortrait) {
                        PostStatsUtil.getInstance().reportEvent(context, "MoviePlayer_ClickPlay");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(context, "DetailPlayer_ClickPlay");
                    }
                }

            }
        }
    };

    /**
     * Nothing is reported without video info; the duration report is the distance between the
     * current position and playedTime, e.g. 90000 and 30000 give 60 seconds.
     */
    public void reportPauseStats(long playedTime, String firstStartPlayTime) {
        if (videoInfo != null) {
            if (videoView == null) {
                return;
            }
            long currentPosition = videoView.getCurrentPosition();
            String videoID = videoInfo.getVideoId();
            // 统计播放时长日志
            long playDuration = (currentPosition - playedTime) / 1000;
            PostStatsUtil.getInstance().reportPlayDuration(videoID, "" + playDuration, source);
            // 统计播放详细信息日志
            PostStatsUtil.getInstance().reportPlayDetails(firstStartPlayTime, "" + System
                .currentTimeMillis() / 1000, dragSeconds, "" + currentPosition / 1000);
            // add to history
            HistoryUtil.getInstance().addHistory(videoID, currentPosition / 1000);
            MagicLog.debug(logTag, "统计 onPause " + " playedTime is " + playedTime + " , " +
                " firstStartPlayTime is " + firstStartPlayTime + ", " + " playDuration is " +
                playDuration + " ," + " " +
                " mDragSeconds is" + dragSeconds.toString());
            // 统计播放百分比

            long maxLength = videoView.getDuration();
            if (maxLength != 0) {
                // e.g. 30000 of 120000 ms gives 25; a zero duration skips this block, and a result
                // under 1% is not sent.
                int percent = (int) ((currentPosition * 100) / maxLength);
                if (percent != 0) {
                    new AnalyticsUtil.EventReporter("播放行为").withKeys("影片id", "影片名", "影片分类",
                        "播放时长", "来源").withValues(videoInfo.getVideoId(), videoInfo.getTitle(),
                        videoInfo.getSeriesTag(), AnalyticsUtil.formatPercent(percent),
                        AnalyticsUtil.pageNameFromId(source)).send();
                }
            }
        }
    }
}
