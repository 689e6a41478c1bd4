/*
 * Runs a full-screen Vitamio video player for the inherited `path`, with its own overlay controls,
 * touch gestures for seeking, volume and brightness, a like toggle, a share dialog and playback
 * statistics. onCreate wires the views, the player listeners and the gesture detector; onResume
 * registers the broadcast receiver and network listener, seeks to the saved `second` and starts
 * playback unless the lock screen is up; onPause saves the position and unregisters both. A touch
 * gesture snapshots position and duration on ACTION_DOWN, MyGestureListener.onScroll turns
 * horizontal drags into a pending seek and vertical drags into volume or brightness changes, and
 * ACTION_UP performs the seek. Watch time is kept in `playDuration` and `playDurationStartT`,
 * advanced by addDuration, zeroed by resetDuration and reported by sendDurationLog. finish decides
 * whether a nearly finished local file is auto-deleted and returns the like state to the caller.
 */
package com.zalneno.magicbox.video;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.db.DataInfo;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.FirstUseUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.zalneno.magicbox.util.RealstatusUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * vitamio视频播放器主类
 */
public class VideoViewVitamio extends LocalBasePlayer implements
        NetWorkUtil.NetStateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "VideoViewVitamio";
    private VideoView mVideoView;
    private MediaController mMediaController;
    private ImageButton mediacontroller_play_pause;
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    private ImageView btn_like;
    private ImageView btn_share;
    private boolean isLike;
    private boolean isOldLike;
    private boolean isCollect;
    private int mMaxVolume;
    /**
     * Sentinel -1 means no volume gesture is in progress; onVolumeSlide reads the real stream
     * volume once per gesture as its baseline, and endGesture puts -1 back so the next gesture
     * starts from the current volume.
     */
    private int mVolume = -1;
    /**
     * Same -1 sentinel as mVolume, for the window brightness baseline used by onBrightnessSlide.
     */
    private float mBrightness = -1f;
    private int mLayout = 1;
    /**
     * Millisecond offset that getTime adds to the current position; endGesture resets it to 0
     * after using it.
     */
    private int change = 0;
    /**
     * When true at the end of a gesture, endGesture seeks to getTime() and clears the flag.
     */
    private boolean timeProgress = false;
    /**
     * Epoch seconds at the last onResume or resetDuration; reported as the session start by
     * sendDurationLog for local files.
     */
    private long startT = 0;
    private long closeT = 0;
    /**
     * Position in seconds at close; finish fills it only while it is still 0, so the first value
     * recorded is kept.
     */
    private long close_second = 0;
    private boolean shareFalg = false;
    private int shareIntercept = 0;
    private RelativeLayout top_layout, mediacontroller_play_pause_Layout;
    private LinearLayout vp_player_like_shareLayout;
    private TextView timeText;
    private RelativeLayout videoControlLayout;
    RelativeLayout volumeLayout, brightLayout, volum_brightness_layout,
            seekInfoLayout;
    ProgressBar volumeProgressbar, brightProgressbar, seekInfo_ProgressBar;
    TextView seekInfo_TimeLine_TextView;
    private String movieId;
    private String movieJson;
    private boolean firstVideo;
    private int maxSecond;
    private DataInfo dataInfo;
    View main;
    boolean ismoving = false;
    /**
     * Seek-gesture state, all in seconds: `progress` and `duration` are snapshotted on
     * ACTION_DOWN, `timeFlow` is the offset built up while dragging, and `seekedTime` is the
     * target applied on ACTION_UP.
     */
    int progress = 0;
    int duration = 0;
    int timeFlow = 0;
    int seekedTime = 0;
    /**
     * Step added to timeFlow per scroll event; ACTION_DOWN resets it to 1.5.
     */
    float seekSpeed = 1.5f;
    /**
     * Set once a drag is recognised as horizontal; while true, vertical movement no longer changes
     * volume or brightness, and ACTION_UP clears it after seeking.
     */
    boolean isSeeking = false;
    int ForwardOrBackWard = 1;  //-1=>快退，1=>快进
    float oldMovementX = 0;
    /**
     * Makes sure that only the first horizontal scroll of a gesture records a start position in
     * dragTimeArrayList; ACTION_DOWN clears it.
     */
    boolean isDrag = false;
    /**
     * Playback positions, in seconds, at which each horizontal drag began; sent with the
     * local-video stats in sendDurationLog and cleared afterwards.
     */
    ArrayList<Integer> dragTimeArrayList = new ArrayList<Integer>();
    private Handler mTimeDismissHandler = new Handler();
    /**
     * Hides the time label; endGesture posts it to run 2700 ms after a gesture ends.
     */
    private Runnable timeRun = new Runnable() {

        @Override
        public void run() {
            timeText.setVisibility(View.INVISIBLE);
        }
    };

    private View mVolumeBrightnessLayout;

    /**
     * Used in onResume to show the resume position, which is held in milliseconds, as minutes and
     * seconds in the toast.
     */
    private SimpleDateFormat format = new SimpleDateFormat("mm:ss");

    /**
     * Any message hides the volume/brightness overlay; endGesture removes pending what=0 messages
     * before queuing a new one 500 ms out, so only the most recent gesture's timer fires.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 隐藏音量亮度布局
            mVolumeBrightnessLayout.setVisibility(View.GONE);
        }

    };

    private TextView title_text;
    private View decorView;
    Window window;
    /**
     * Its messages carry a loading percentage in `what`, which handleMessage forwards to
     * setLoadingSeekTv.
     */
    private BufferHandler vitamioBufferHandler;
    // 播放时长log
    private long playDuration = 0;
    /**
     * Epoch seconds when the current counted span of watching began; addDuration adds the time
     * since then to playDuration and moves it forward.
     */
    private long playDurationStartT = 0;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground.
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.d(TAG, " screen is on...");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Turning the screen off pauses playback; onResume will not restart it while the
                // keyguard is showing.
                if (mVideoView != null) {
                    mVideoView.pause();
                }
                Log.d(TAG, "screen is off...");

                LZX_Constant.playing = false;
                hasSetResult = false;
                Helper.playing = false;
            } else if (intent.getAction().equals("ACTION_SEND_PLAY_DURATION_PAUSE")) {
                // Adds the open span and reports it; playDuration is not zeroed here, only by
                // resetDuration on the PLAY action.
                sendDurationLog(); //暂停发送时长统计数据
            } else if (intent.getAction().equals("ACTION_SEND_PLAY_DURATION_PLAY")) {
                Log.i(TAG, "ACTION_SEND_PLAY_DURATION_PLAY");
                resetDuration();   //重新计时
            }
        }
    };

    /**
     * Result code that finish passes to setResult together with the like state.
     */
    public static final int VIDEOVIEWVITAMIO = 4;
    private RelativeLayout backgroundLayout;
    private PlayFinishListener mPlayFinishListener;
    private ShareDialogHandler mShareDialogHandler;
    private RelativeLayout mLoadingLayout;
    private TextView mLoadingProgressTv;
    /**
     * Same object as `this`, assigned at the start of onCreate; used for toasts, utilities and the
     * share dialog.
     */
    private Context context;
    public MyShareDialog myShareDialog;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;
        decorView = this.getWindow().getDecorView();

        // If the Vitamio libraries are not ready, the activity finishes before any view exists;
        // finish guards on a null mVideoView, so this early exit is tolerated.
        if (!LibsChecker.checkVitamioLibs(this)) {
            finish();
            return;
        }

        firstVideo = Helper.settings.getBoolean("firstVideo", true);
        setContentView(R.layout.videoview);
        vitamioBufferHandler = new BufferHandler(this);
        mShareDialogHandler = new ShareDialogHandler(this);
        // The application object becomes the PlayFinishListener, which onDestroy notifies.
        setPlayFinishListener(MagicBoxApplication.getInstance());
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mLoadingProgressTv = (TextView) mLoadingLayout.findViewById(R.id.loading_ProgreesTv);
        // Local files do not buffer, so the loading overlay starts hidden for them and shown for
        // every other type.
        mLoadingLayout.setVisibility(type == TYPE_LOCAL ? View.INVISIBLE : View.VISIBLE);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        // Must run after mVideoView is looked up, because it replaces that view's layout params.
        initVideoViewLayout();
        title_text = (TextView) findViewById(R.id.title_text);
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        btn_like = (ImageView) findViewById(R.id.vp_player_likeButton);
        btn_share = (ImageView) findViewById(R.id.player_share);
        timeText = (TextView) findViewById(R.id.timeView);
        mediacontroller_play_pause = (ImageButton) findViewById(R.id.video_mediacontroller_play_pause);
        mediacontroller_play_pause_Layout = (RelativeLayout) findViewById(R.id.video_mediacontroller_play_pause_Layout);
        videoControlLayout=(RelativeLayout)findViewById(R.id.videoControlLayout);
        vp_player_like_shareLayout=(LinearLayout)findViewById(R.id.vp_player_like_shareLayout);
        title_text.setText(title);
        backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);
        initVolumeBrightnessControllView();
        initVplayerSeekInfo();
        // For TYPE_WEBVIEW like and share are hidden and checkLike is skipped, so movieId and
        // movieJson stay null for that type.
        if (type == TYPE_WEBVIEW) {
            btn_like.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
        } else {
            checkLike();
            // Reads the inherited `intent`; a missing extra counts as collected, which stops the
            // like click from sending the online like report.
            isCollect = intent.getBooleanExtra("iscollect", true);
        }
        btn_like.setOnClickListener(likeClickListener);
        btn_share.setOnClickListener(movieShareClickListener);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Upper bound used to scale and clamp volume gestures in onVolumeSlide.
        mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoPath(path);

        // The activity itself handles completion, info, error, prepared and seek-complete
        // callbacks from the player.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.requestFocus();
        if (type != TYPE_LOCAL) {
            // Vitamio shows this view while the stream buffers; local playback does not register
            // it.
            mVideoView.setMediaBufferingIndicator(mLoadingLayout);
        }
        mMediaController.setOnShownListener(onShownListener);
        mMediaController.setOnHiddenListener(onHiddenListener);
        // Toggles playback through the controller and then redraws the icon from the player's new
        // state.
        mediacontroller_play_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mMediaController != null) {
                    mMediaController.doPauseResume();
                    updatePausePlay();
                }

            }
        });
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        if (type == TYPE_LOCAL) {

        } else if (type == TYPE_WEBVIEW) {

        } else if (type == TYPE_ONLINE) {
            // Only online playback sends a start report, with the network type number and the
            // current epoch seconds.
            String share_ns = NetWorkUtil.getInstance(context).getNetworkType().getWifiNum()
                    + "";
            RealstatusUtil.getInstance().sendOnlineVideoPlayData(movieId, share_ns,
                    System.currentTimeMillis() / 1000 + "");
        }

        // The dialog is given mShareDialogHandler so it can resume playback; a tap on its empty
        // area goes through shareClickListener, which restarts the video and dismisses the dialog.
        myShareDialog = new MyShareDialog(context,mShareDialogHandler, true);
        myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
    }

    /**
     * @Description : 视频播放窗口大小；
     */
    private void initVideoViewLayout() {
        int mpadding = 0; // mVideoView 的左右padding
        int layoutParamsHeight = RelativeLayout.LayoutParams.MATCH_PARENT; // mVideoView
        // 的高LayoutParams.MATCH_PARENT
        if (videoHeight != 0 && videoWidth != 0 && heightPixels != 0
                && widthPixels != 0) {
            // Fits the video to the screen width with its aspect ratio kept, using integer
            // division; e.g. width 1080 and a 1280x720 video give 1080 * 720 / 1280 = 607 px. If
            // any of the four sizes is 0 the view fills its parent.
            layoutParamsHeight = widthPixels * videoHeight / videoWidth
                    - mpadding * 2;
        }
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, layoutParamsHeight);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(mLayoutParams);
    }

    @Override
    public void finish() {
        if (type != TYPE_WEBVIEW) {
            if (mVideoView != null) {
                // allTime and second are in milliseconds, while close_second below is in seconds.
                allTime = (int) mVideoView.getDuration();
                second = (int) mVideoView.getCurrentPosition();
                if (close_second == 0) {
                    close_second = ((int) mVideoView.getCurrentPosition() / 1000);
                }
                Log.i(TAG, "close_second: "+close_second+" second: "+second);
                
                // Playback past the inherited PercentEnd fraction counts as watched; e.g. with
                // allTime 100000 ms and a fraction of 0.9, any position above 90000 ms qualifies,
                // and for a local file the auto-delete broadcast is sent.
                if (allTime > 0 && second > allTime * PercentEnd) {
                    Log.i(TAG, "delete this movie automatically");
                    hasSetResult = true;
                    if (type == TYPE_LOCAL) {
                        Helper.isBackToAutoDelete = true;
                        Intent intent = new Intent("ACTION_AUTO_DELETE_MOVIE");
                        intent.putExtra("SITE", site);
                        sendBroadcast(intent);
                    }
                } else {
                    Helper.isBackToAutoDelete = false;
                }
            }
            // Clearing this flag silences the network and error toasts, which all check it before
            // showing.
            Helper.onlinePlayerAlive = false;
            Intent intent_detail = new Intent(VideoViewVitamio.this,
                    ActivityVideoDetail.class);
            intent_detail.putExtra("playlike", isLike);
            setResult(VIDEOVIEWVITAMIO, intent_detail);
            if (type == TYPE_LOCAL) {
                Intent i = new Intent();
                i.setAction("likeaction");
                i.putExtra("movieId", movieId);
                // The extra is true when the like state is unchanged since checkLike and false
                // when the user toggled it.
                i.putExtra("ischagelike",
                        (isOldLike != isLike ? false : true));
                i.putExtra("moviejson", movieJson);
                sendBroadcast(i);
                //触发分享引导
                if(FirstUseUtil.getInstance(context).getShare()&&UmengParamUtil.getInstance(context).getGuideMengcengParam())
                {
                    ActivityHomeNew.getHomeNewAcitivity().setShareFirstGuide();
                }
            }
        }

        // Runs for every type, including the early exit from onCreate.
        super.finish();
    }

    private VelocityTracker mVelocityTracker;
    private float DownX = 0, DownY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // When the detector reports the event handled, e.g. the second tap of a double tap, the
        // switch below is skipped; scroll moves still reach it because onScroll returns the
        // superclass's false.
        if (mGestureDetector.onTouchEvent(event))// 使手势识别有效
            return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                DownX = event.getX();
                DownY = event.getY();
                // Snapshots position and duration in seconds and clears the drag state, so each
                // gesture measures its seek from where it began.
                progress = (int) mVideoView.getCurrentPosition() / 1000;
                duration = (int) mVideoView.getDuration() / 1000;
                timeFlow = 0;
                seekSpeed = 1.5f;
                isDrag = false;
                break;
            case MotionEvent.ACTION_UP:
                // Runs on every lift, whether or not the finger moved, to reset the volume and
                // brightness baselines and schedule the overlays to hide.
                endGesture();
                seekInfoLayout.setVisibility(View.GONE);
                volum_brightness_layout.setVisibility(View.GONE);
                if (ismoving) {
                    if (isSeeking) { // 快进快退至指定时间
                        // Clamps the target: at or below 0 seeks to the start, below duration
                        // seeks to seekedTime * 1000 ms, otherwise to the end; e.g. progress 30
                        // and timeFlow 12 give seekTo(42000).
                        if (seekedTime <= 0) {
                            mVideoView.seekTo(0);
                        }
                        else if (seekedTime < duration) {
                            mVideoView.seekTo(seekedTime * 1000);
                        } else {
                            mVideoView.seekTo(mVideoView.getDuration());
                        }
                        isSeeking = false;
                    }
                    // Closes the current watch span at each seek so the time before the jump is
                    // counted separately.
                    addDuration();   //每次用户触发seek操作，统计一次前段时长
                    ismoving = false;
                    // A drag is consumed here; only taps and tiny moves fall through to the
                    // superclass.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX() - DownX;
                float moveY = event.getY() - DownY;
                // A move within 10 px on both axes from the down point is treated as a tap, not a
                // drag.
                if (Math.abs(moveX) < 10 && Math.abs(moveY) < 10) {
                    ismoving = false; // 移动距离过小，不视为滑动
                } else {
                    ismoving = true;
                }
                Log.i(TAG, "moveX: " + moveX);
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    // 一个手势结束
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;
        if (timeProgress) {
            int temp = getTime();
            // Targets under one second are moved to 100 ms instead.
            if (temp < 1000)
                temp = 100;
            mVideoView.seekTo(temp);
            change = 0;
            timeProgress = false;
        }
        // 隐藏
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
        mTimeDismissHandler.postDelayed(timeRun, 2700);
    }

    /**
     * 滑动改变声音大小
     *
     */
    private void onVolumeSlide(float percent) {
        volum_brightness_layout.setVisibility(View.VISIBLE);
        volumeProgressbar.setMax(mMaxVolume);
        volumeLayout.setVisibility(View.VISIBLE);
        brightLayout.setVisibility(View.GONE);
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }
        // percent is the upward swipe as a fraction of screen height, measured from the gesture
        // start, so it is added to the fixed baseline; e.g. max 15, baseline 5, percent 0.4 gives
        // 6 + 5 = 11, clamped to 0..max.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        System.out.println("onVolumeSlide: " + index);
        // 变更声音
        volumeProgressbar.setProgress(index);
        // Flag 0 changes the stream volume without the system volume UI; the custom progress bar
        // shows it instead.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * Converts a swipe fraction into milliseconds at 5000 ms per full screen and subtracts it;
     * e.g. change 0 and percent 0.2 return -1000.
     */
    public int onTimeProgressSlide(int change, float percent) {
        int temp = (int) (5000 * percent);
        change -= temp;
        return change;
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        volum_brightness_layout.setVisibility(View.VISIBLE);
        brightProgressbar.setMax(100);
        brightLayout.setVisibility(View.VISIBLE);
        volumeLayout.setVisibility(View.INVISIBLE);
        if (mBrightness < 0) {
            // The window reports a negative value when it follows the system brightness, so
            // anything at or below 0 starts from 0.5.
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.0f)
                mBrightness = 0.5f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Adds the swipe fraction to the baseline and clamps to 0.01..1.0; e.g. baseline 0.5 and
        // percent 0.3 give 0.8, shown as progress 80 of 100.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getWindow().setAttributes(lpa);
        brightProgressbar.setProgress((int) (lpa.screenBrightness * 100));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null) {
            // Re-applies the stored layout mode so the video is fitted again to the new screen
            // size; Android calls this only for changes the activity declares it handles itself.
            mVideoView.setVideoLayout(mLayout, 0);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            Log.i(TAG, "rotation: " + rotation);
        }
        super.onConfigurationChanged(newConfig);
    }

    private int getTime() {
        // Also overwrites the inherited `second`, which onResume later uses as the resume
        // position.
        second = (int) mVideoView.getCurrentPosition();
        maxSecond = (int) mVideoView.getDuration();
        // Result is clamped to 0..duration in milliseconds; e.g. position 5000 with change -8000
        // gives 0.
        int temp = second + change;
        if (temp < 0) {
            temp = 0;
        } else if (temp > maxSecond) {
            temp = maxSecond;
        }
        return temp;
    }

    @Override
    protected void onPause() {
        Log.i("bb", "vitamio - onPause");

        // Positions of 2000 ms or less are not saved, so leaving near the start keeps the
        // previously saved position.
        if (mVideoView.getCurrentPosition() > 2000) {
            second = (int) mVideoView.getCurrentPosition();
        }
        allTime = (int) mVideoView.getDuration();
        super.onPause();
        MobclickAgent.onPageEnd("VideoViewVitamio"); // 保证 onPageEnd 在onPause
        // 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
        // Pausing and then addDuration closes the counted span, so time spent in the background is
        // not counted as watching.
        mVideoView.pause();
        addDuration();
        NetWorkUtil.getInstance(this).removeOnNetworkStateListener(this);
        // Paired with the registerReceiver in onResume; both must stay balanced or the next
        // onPause or onResume will fail.
        unregisterReceiver(mBatInfoReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoViewVitamio"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        NetWorkUtil.getInstance(this).addOnNetworkStateListener(this);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        filter1.addAction(Intent.ACTION_SCREEN_ON);
        filter1.addAction("ACTION_SEND_PLAY_DURATION_PAUSE");
        filter1.addAction("ACTION_SEND_PLAY_DURATION_PLAY");
        registerReceiver(mBatInfoReceiver, filter1);
        // Both clocks restart on every resume, so spans are measured from the return to the
        // foreground.
        startT = System.currentTimeMillis() / 1000;
        //播放时长统计相关的时间变量的初始化
        playDurationStartT = System.currentTimeMillis() / 1000;

        // Restores the saved position in milliseconds; the toast only appears when one exists.
        mVideoView.seekTo(second);
        if (second != 0) {
            Toast.makeText(this, "上次播放至 " + format.format(second),
                    Toast.LENGTH_SHORT).show();
        }
        KeyguardManager mKeyguardManager = (KeyguardManager) context
                .getSystemService(KEYGUARD_SERVICE);
        // True while the lock screen is shown; playback then stays paused until a later resume
        // outside the keyguard.
        boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
        /* 锁屏时不自动开始播放，配合上面的广播接收器在关屏时暂停视频 */
        if (!flag) {
            mVideoView.start();
            // The controller's title is set 100 ms after start instead of immediately.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMediaController.setFileName(title);
                }
            }, 100);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
		// 告诉Application退出
		if (mPlayFinishListener != null) {
			// Tells the application object that the player is closing.
			mPlayFinishListener.playFinish();
		}
		// Runs after the pause so the final span ends at destruction time.
		sendDurationLog();
		super.onDestroy();
	}

    private void sendDurationLog() {
        try {
            // Closes the current span first, so playDuration includes the time since the last
            // addDuration.
            closeT = System.currentTimeMillis() / 1000;
            Log.i(TAG, "type: " + type);
            addDuration();
            // Local files report start and close times, the drag positions (then cleared) and the
            // total; every other type reports only the total against movieId.
            if (type == TYPE_LOCAL) {
                RealstatusUtil.getInstance().sendVideoStats(site, startT + "",
                        closeT + "", dragTimeArrayList,
                        close_second + "");
                dragTimeArrayList.clear();
                RealstatusUtil.getInstance().sendPlayDuration(site, playDuration);
            } else {
                String share_ns = NetWorkUtil.getInstance(context).getNetworkType().getWifiNum()
                        + "";
                RealstatusUtil.getInstance().sendPlayDurationOnline(movieId, playDuration);
            }
            Log.i(TAG, "playDurationTime: " + playDuration);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    private void addDuration(){
        //播放时长统计(每次调，都是用户一次打开~暂停这段时间的时长)
        playDuration += (System.currentTimeMillis() / 1000 - playDurationStartT);
        playDurationStartT = System.currentTimeMillis() / 1000;
    }

    private void resetDuration() {    //重新开始计时
        // Starts a new statistics session: both clocks move to now and the total returns to 0.
        startT = System.currentTimeMillis() / 1000;
        playDurationStartT = System.currentTimeMillis() / 1000;
        playDuration = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    public void back(View view) {
        // Goes through the overridden finish, so the result and the broadcasts are sent just as on
        // completion.
        finish();
    }

    /**
     * @Description: 设置喜欢按钮图标
     * @param selectViewNum
     * @return: void
     */
    @SuppressWarnings("unused")
    private void setLike(int selectViewNum) {

    }

    /**
     * 初始化视频控制视图
     */
    private void initVolumeBrightnessControllView() {
        volum_brightness_layout = (RelativeLayout) findViewById(R.id.volum_brightness_layout);
        volumeLayout = (RelativeLayout) findViewById(R.id.vp_volume_layout);
        brightLayout = (RelativeLayout) findViewById(R.id.vp_Bright_layout);
        volumeProgressbar = (ProgressBar) findViewById(R.id.vp_volume_progressbar);
        brightProgressbar = (ProgressBar) findViewById(R.id.vp_Bright_progressbar);
    }

    private void initVplayerSeekInfo() {
        seekInfoLayout = (RelativeLayout) findViewById(R.id.seekInfoLayout);
        seekInfo_TimeLine_TextView = (TextView) findViewById(R.id.seekInfo_TimeLine_TextView);
        seekInfo_ProgressBar = (ProgressBar) findViewById(R.id.seekInfo_ProgressBar);
    }

    /**
     * Formats seconds as MM:SS; when isMinus is false a negative value becomes 0, otherwise its
     * sign is dropped. Minutes below 10 get a leading zero and seconds always do: 7 gives "00:07",
     * 75 gives "01:15" and 3725 gives "62:05".
     */
    private String secondsToMinutes(int timeFlow, boolean isMinus) {
        String minute;
        String seconds;
        String time = "";

        if (!isMinus && timeFlow < 0) {
            timeFlow = 0;
        }
        timeFlow = Math.abs(timeFlow);

        if (timeFlow < 60) {
            minute = "00";
            seconds = Integer.toString(timeFlow);
        } else if (timeFlow / 60 < 60) {

            if ((timeFlow / 60) < 10) {
                minute = "0" + timeFlow / 60;
            } else {
                minute = "" + timeFlow / 60;
            }
            seconds = "" + timeFlow % 60;
        } else {
            minute = "" + (timeFlow / 60);
            seconds = "" + (timeFlow % 60);
        }
        if (Integer.parseInt(seconds) < 10) {
            seconds = "0" + seconds;
        }

        time = minute + ":" + seconds;
        return time;
    }

    /**
     * @Description: 从Intent读取喜欢状态及电影信息，并设置喜欢按钮图标
     * @return: void
     */
    private void checkLike() {
        // isOldLike keeps the starting state so finish can tell whether the user toggled it.
        isLike = getIntent().getBooleanExtra("islike", false);
        isOldLike = isLike;
        movieId = getIntent().getStringExtra("movieId");
        movieJson = getIntent().getStringExtra("moviejson");
        if (isLike) {
            btn_like.setImageResource(R.drawable.player_liked);
        } else {
            btn_like.setImageResource(R.drawable.player_like);

        }
    }

    /**
     * @Description : 根据播放状态改变播放和暂停的图标；
     * @return: void
     */
    private void updatePausePlay() {
        if (mMediaController != null) {
            // Reads the real playing state from the controller's player, so the icon follows the
            // player even when the toggle went through the controller.
            MediaController.MediaPlayerControl player = mMediaController.mPlayer();
            if (player.isPlaying()) {
                mediacontroller_play_pause
                        .setImageResource(R.drawable.video_pause_selector);
            } else {
                mediacontroller_play_pause
                        .setImageResource(R.drawable.video_play_selector);
            }
        }
    }

    /**
     * @Description: 显示或隐藏加载布局，并同步播放暂停按钮的可见性
     * @param visibility
     * @return: void
     */
    public void setLoadingLayoutVisible(boolean visibility) {
        if (mLoadingLayout != null) {
            // The play/pause layout is shown only when loading is hidden and the control
            // background is visible; e.g. loading visible gives GONE, and a hidden background also
            // gives GONE.
            mLoadingLayout.setVisibility(visibility ? View.VISIBLE
                    : View.GONE);
            mediacontroller_play_pause_Layout
                    .setVisibility(visibility
                            || (backgroundLayout.getVisibility() == View.GONE || backgroundLayout
                            .getVisibility() == View.INVISIBLE) ? View.GONE
                            : View.VISIBLE);
        }
    }

    public void setLoadingSeekTv(int progress) {
        if (mLoadingProgressTv != null) {
            mLoadingProgressTv.setText(progress + "%");
            // The overlay stays while progress is under 95 and the video is not playing; e.g. 40
            // while paused shows it, 96 hides it.
            setLoadingLayoutVisible(progress < 95 && !mVideoView.isPlaying());
        }
    }

    /**
     * @Description: 隐藏所有控制视图
     * @return: void
     */
    private void hideAllView() {
        top_layout.setVisibility(View.INVISIBLE);
        mLoadingLayout.setVisibility(View.INVISIBLE);
        backgroundLayout.setVisibility(View.INVISIBLE);
        mediacontroller_play_pause_Layout.setVisibility(View.INVISIBLE);
        vp_player_like_shareLayout.setVisibility(View.INVISIBLE);
    }

    public void setMovieType(int type) {
        // Writes the inherited type; onCreate's type branches have already run if this is called
        // afterwards.
        this.type = type;
    }
	/**
	 * Notified from onDestroy once the player closes.
	 */
	public interface PlayFinishListener{
		public void playFinish();
	}
    @Override
    public void onNetworkState(NetWorkUtil.TypeNet type) {
        // Toasts only while onlinePlayerAlive is set; a lost connection and a switch to 2G, 3G or
        // 4G each warn, and other network types do nothing.
        if (type == NetWorkUtil.TypeNet.None) {
            if (Helper.onlinePlayerAlive) {
                Toast.makeText(context, R.string.search_no_net,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (type == NetWorkUtil.TypeNet.Type2G || type == NetWorkUtil.TypeNet.Type3G
                || type == NetWorkUtil.TypeNet.Type4G) {
            if (Helper.isConnect(this)) {
                if (Helper.onlinePlayerAlive) {
                    Toast.makeText(context, R.string.mobile_online, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    public void setPlayFinishListener(PlayFinishListener playFinishListener) {
        this.mPlayFinishListener = playFinishListener;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles the controller, whose shown and hidden listeners fade
            // the custom overlays to match.
            if (mVideoView != null && mMediaController != null) {
                if (mMediaController.isShowing()) {
                    mMediaController.hide();
                } else {
                    mMediaController.show();
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mVideoView != null && mMediaController != null) {
                // A double tap toggles playback and redraws the play/pause icon.
                mMediaController.doPauseResume();
                updatePausePlay();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // e1 is the gesture's down event, so movementX and movementY measure the total drag
            // from the start, not the last step.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            int i = (int) e2.getRawX();
            float movementX = Math.abs(e2.getX() - e1.getX());
            float movementY = Math.abs(e2.getY() - e1.getY());

            // 判断快进或快退方向
            if (distanceX < 0) {
                ForwardOrBackWard = 1;
            } else {
                ForwardOrBackWard = -1;
            }
            oldMovementX = movementX;
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();
            if (movementX > movementY) {
                // Counts as a horizontal seek only when horizontal travel exceeds vertical by more
                // than 50 px; drags inside that margin do nothing.
                if ((movementX - 50) > movementY) {     //横向滑动
                    isSeeking = true;
                    if (!isDrag) {
                        dragTimeArrayList.add((int) mVideoView
                                .getCurrentPosition() / 1000);
                        isDrag = true;
                    }
                    // While seeking, every other overlay is hidden and only the seek info panel is
                    // shown.
                    mMediaController.setVisibility(View.INVISIBLE);
                    mMediaController.setShowing(false);
                    backgroundLayout.setVisibility(View.INVISIBLE);
                    top_layout.setVisibility(View.GONE);
                    mediacontroller_play_pause_Layout
                            .setVisibility(View.INVISIBLE);
                    vp_player_like_shareLayout.setVisibility(View.INVISIBLE);
                    volum_brightness_layout.setVisibility(View.GONE);
                    seekInfoLayout.setVisibility(View.VISIBLE);
                    // Steps only while inside the bounds: forward while progress + timeFlow <
                    // duration, backward while above 0. The compound assignment truncates back to
                    // int, so with speed 1.5 timeFlow moves one second per event: 0, 1, 2 forward
                    // or 0, -1, -2 backward.
                    if ((ForwardOrBackWard < 0 || timeFlow + progress < duration)
                            && (ForwardOrBackWard > 0 || timeFlow + progress > 0)) {
                        timeFlow += seekSpeed * ForwardOrBackWard;
                    }
                    // Capped at the duration here; targets below zero are handled on ACTION_UP.
                    seekedTime = progress + timeFlow;//得到快进、快退的时间
                    if (seekedTime > duration) {
                        seekedTime = duration;
                    }
                    seekInfo_TimeLine_TextView.setText(secondsToMinutes(
                            seekedTime, false)
                            + " / " + secondsToMinutes(duration, false));
                    // e.g. progress 30, timeFlow 12 and duration 120 give 0.35, so a bar with max
                    // 100 shows 35.
                    float currentProgressPercent = (float) (timeFlow + progress) / duration;
                    seekInfo_ProgressBar.setProgress((int) (seekInfo_ProgressBar.getMax() * currentProgressPercent));
                }
            } else {    //纵向滑动，调亮度、音量
                // Vertical drags are ignored once the gesture is seeking; the right half sets
                // volume and the left half brightness, each with the upward swipe as a fraction of
                // screen height.
                if (!isSeeking) {
                    volum_brightness_layout.setVisibility(View.VISIBLE);
                    seekInfoLayout.setVisibility(View.GONE);
                    if (mOldX > windowWidth * 1.0 / 2.0) {   //调节音量
                        onVolumeSlide((mOldY - y) / windowHeight);
                    } else if (mOldX < windowWidth / 2.0) {  //调节亮度
                        onBrightnessSlide((mOldY - y) / windowHeight);
                    }
                }
            }
            // Returns the superclass value, false, so onTouchEvent still runs its ACTION_MOVE and
            // ACTION_UP handling.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    MediaController.OnShownListener onShownListener = new MediaController.OnShownListener() {

        @Override
        public void onShown() {
            // Fades the control layer in over 600 ms; animationShow makes the overlays visible as
            // soon as it starts.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(600);
            videoControlLayout.startAnimation(animation);
            animation.setAnimationListener(animationShow);
        }
    };
    MediaController.OnHiddenListener onHiddenListener = new MediaController.OnHiddenListener() {

        @Override
        public void onHidden() {
            // Fades the control layer out over 600 ms; animationHide removes the overlays only
            // when the fade ends.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(600);
            videoControlLayout.startAnimation(animation);
            animation.setAnimationListener(animationHide);
        }
    };

    Animation.AnimationListener animationShow = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            backgroundLayout.setVisibility(View.VISIBLE);
            top_layout.setVisibility(View.VISIBLE);
            mMediaController.setVisibility(View.VISIBLE);
            vp_player_like_shareLayout.setVisibility(View.VISIBLE);
            // The play/pause button stays hidden while the loading overlay is visible, so the two
            // never show together.
            mediacontroller_play_pause_Layout
                    .setVisibility((mLoadingLayout.getVisibility() == View.VISIBLE) ? View.INVISIBLE
                            : View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {

        }
    };
    Animation.AnimationListener animationHide = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            backgroundLayout.setVisibility(View.GONE);
            top_layout.setVisibility(View.GONE);
            vp_player_like_shareLayout.setVisibility(View.GONE);
            mediacontroller_play_pause_Layout.setVisibility(View.GONE);
        }
    };
    Animation.AnimationListener scrollHide = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            top_layout.setVisibility(View.GONE);
            vp_player_like_shareLayout.setVisibility(View.GONE);
            mediacontroller_play_pause_Layout.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {

        switch (arg1) {
            case 200:
                // Every error is handled here and only shows a toast, and only while
                // onlinePlayerAlive is set; the activity stays open.
                if (Helper.onlinePlayerAlive) {
                    Toast.makeText(context, "播放遇到问题，请检查您的网络",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (Helper.onlinePlayerAlive) {
                    Toast.makeText(context, "播放遇到问题，请检查网络并重试",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

        return true;    //注意返回值，为false，本页面将有onCompleteListener，播放完会返回
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // While buffering, non-local playback hides the play/pause button; the loading
                // overlay takes its place.
                if (type != TYPE_LOCAL) {
                    mediacontroller_play_pause_Layout
                            .setVisibility(View.INVISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // When buffering ends the button takes the visibility of the control background,
                // so it only returns if the controls are showing.
                mediacontroller_play_pause_Layout
                        .setVisibility(backgroundLayout.getVisibility());
                updatePausePlay();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // After a seek it only warns, when there is no connection and the online flag is set;
        // playback is left as it is.
        if (!Helper.isConnect(this)) {
            if (Helper.onlinePlayerAlive) {
                Toast.makeText(context, "播放遇到问题，请检查网络并重试",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // Closing through finish applies its near-end check, so a fully watched local file is
        // flagged for auto-delete.
        finish();
    }

    /**
     * Holds the activity weakly and drops messages once the activity is gone; msg.what carries the
     * loading percentage.
     */
    private static class BufferHandler extends Handler {
        private WeakReference<VideoViewVitamio> mReference;

        public BufferHandler(VideoViewVitamio mFrame) {
            mReference = new WeakReference<VideoViewVitamio>(mFrame);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoViewVitamio mFrame = mReference.get();
            if (mFrame != null) {
                mFrame.setLoadingSeekTv(msg.what);
                super.handleMessage(msg);
            }
        }

    }

    /**
     * Both dialog listeners cancel the shared Helper dialog and then close the player.
     */
    View.OnClickListener failDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Helper.dlg.cancel();
            finish();
        }
    };
    View.OnClickListener noDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Helper.dlg.cancel();
            finish();
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Only a change to liked sends a report: local files always, other types only when not
            // from the collection; unliking only updates the icon and shows a toast.
            isLike = !isLike;
            if (isLike) {
                btn_like.setImageResource(R.drawable.player_liked);
                Toast.makeText(context, Helper.getLikeToast(context),
                        Toast.LENGTH_SHORT).show();
                if (type == TYPE_LOCAL) {
                    RealstatusUtil.getInstance().sendlikeData(movieId);
                } else {
                    if (isCollect) {
                        // 如果是收藏夹中的电影，点击喜欢按钮后不发送统计
                    } else {
                        RealstatusUtil.getInstance().sendFindLikeData(movieId);
                    }
                }
            } else {
                btn_like.setImageResource(R.drawable.player_like);
                Toast.makeText(context, R.string.like_del,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * @Description: 分享电影选择页面
     */
    View.OnClickListener movieShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sharePlayMovie();
        }
    };

    private void sharePlayMovie() {
        // Pauses first and redraws the icon; share content is set only for local and online types,
        // and then the dialog opens.
        if (mVideoView != null) {
            mVideoView.pause();
        }
        updatePausePlay();
        if (type == TYPE_LOCAL) {
            MoliheShareUtil.getInstance(context).setShareMovie(context, site);
        } else if (type == TYPE_ONLINE) {
            MoliheShareUtil.getInstance(context).setShareFindDetailMovie(movieJson);
        }
        shareMovie();
    }

    public void shareMovie() {
        // Listeners are attached again each time the dialog opens; every button goes to
        // shareClickListener.
        myShareDialog.btn_share_wx.setOnClickListener(shareClickListener);
        myShareDialog.btn_share_wxc
                .setOnClickListener(shareClickListener);
        myShareDialog.btn_share_qzone.setOnClickListener(shareClickListener);
        myShareDialog.btn_share_qq.setOnClickListener(shareClickListener);
        /**
         * 分享到sina微博
         */
        myShareDialog.btn_share_sina.setOnClickListener(shareClickListener);
        /**
         * 分享到腾讯微博
         */
        myShareDialog.btn_share_tx.setOnClickListener(shareClickListener);
        /**
         * 分享到人人
         */
        myShareDialog.btn_share_renren.setOnClickListener(shareClickListener);
        myShareDialog.show();
    }

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each share button posts to its platform and leaves the video paused; only the empty
            // area resumes it. Every click dismisses the dialog.
            switch (v.getId()) {
                case R.id.btn_share_wx:// 点击分享给微信好友
                    performShare(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.btn_share_wxc:// 点击分享到微信朋友圈
                    performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.btn_share_qzone:// 点击分享到qq空间
                    performShare(SHARE_MEDIA.QZONE);
                    break;
                case R.id.btn_share_qq:// 点击分享给qq好友
                    performShare(SHARE_MEDIA.QQ);
                    break;
                case R.id.btn_share_sina:// 分享到sina微博
                    performShare(SHARE_MEDIA.SINA);
                    break;
                case R.id.btn_share_tx:// 分享到腾讯微博
                    performShare(SHARE_MEDIA.TENCENT);
                    break;
                case R.id.btn_share_renren:// 分享到人人
                    performShare(SHARE_MEDIA.RENREN);
                    break;
                case R.id.share_dialog_empty://恢复播放
                    mVideoView.start();
                    updatePausePlay();
                    break;
            }
            myShareDialog.dismiss();
        }
    };

    /**
     * Any message from the share dialog resumes playback and redraws the icon, once the activity
     * is still reachable through the weak reference.
     */
    private class ShareDialogHandler extends Handler {

        private WeakReference<VideoViewVitamio> mReference;

        public ShareDialogHandler(VideoViewVitamio mFrame) {
            mReference = new WeakReference<VideoViewVitamio>(mFrame);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoViewVitamio mFrame = mReference.get();
            if (mFrame != null) {
                mVideoView.start();
                updatePausePlay();
            }
        }
    }

    /**
     * @param platform 要分享到哪个地方
     * @Description : 分享平台的启动以及分享的流程；
     * @return void
     */
    private void performShare(SHARE_MEDIA platform) {

        // Posts through the shared controller; the listener treats eCode 200 as success when it
        // builds its text.
        MoliheShareUtil.mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                String showText = platform.toString();
                if (eCode == 200) {
                    showText += "平台分享成功";
                } else {
                    showText += "平台分享失败";
                }
            }

        });
    }

    /**
     * 完成回调。
     * <p/>
     * 使用SSO授权必须添加如下代码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = MoliheShareUtil.mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Applied again each time the window regains focus, e.g. after the share dialog
            // closes, so the status and navigation bars stay hidden with a stable full-screen
            // layout.
            decorView
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // hide nav bar
                                            View.SYSTEM_UI_FLAG_FULLSCREEN |    // hide status bar
                                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
