/*
 * A full-screen video player widget built on a Vitamio VideoView, with a MediaController whose
 * show and hide events fade in a custom overlay (title bar, back, like/share, play/pause, loading
 * indicator). Touch gestures are read in onTouchEvent and MyGestureListener: a horizontal drag
 * previews and then seeks, a vertical drag on the right half changes music volume and on the left
 * half changes window brightness, and a double tap toggles pause. The two-argument constructor
 * inflates and wires the views, then initPlayerFrame supplies the Activity and, for online videos,
 * the path. Elapsed playback time is gathered in seconds between resetDuration and sendDurationLog
 * and reported through RealstatusUtil.
 */
package com.zalneno.magicbox.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.DataInfo;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.zalneno.magicbox.util.RealstatusUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnSeekCompleteListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.MediaController.MediaPlayerControl;
import io.vov.vitamio.widget.MediaController.OnHiddenListener;
import io.vov.vitamio.widget.MediaController.OnShownListener;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;


public class VideoViewFrame extends FrameLayout implements View.OnClickListener {
	/** Tag */
	private static final String TAG = "VideoViewFrame";
	
	/** 本地视频 */
	public static final int TYPE_LOCAL = 0;
	
	/** 网络视频 */
	public static final int TYPE_ONLINE = 1;

	private RelativeLayout mediacontroller_play_pause_Layout;
	private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	private GestureDetector mGestureDetector;
	private VideoView mVideoView;
	private View mVolumeBrightnessLayout;
	private VelocityTracker mVelocityTracker;
	private AudioManager mAudioManager;
	/** 维持当前声音大小 */
	private int mVolume = -1;
	/** 维持当前屏幕亮度 */
	private float mBrightness = -1f;
	/** 默认是全屏 */
	private int mLayout = VideoView.VIDEO_LAYOUT_ZOOM;
	/** 调节播放进度 增加或者减少 的秒数 */
	private int change = 0;
	/**
	 * When true, endGesture seeks to getTime(), which is the current position plus change, and
	 * then clears both.
	 */
	private boolean timeProgress = false;
	private TextView timeText;
	/**
	 * endGesture posts timeRun here, which hides timeText 2.7 s after a gesture ends.
	 */
	private Handler mTimeDismissHandler = new Handler();
	private Runnable timeRun = new Runnable() {
		@Override
		public void run() {
			timeText.setVisibility(View.INVISIBLE);
		}
	};
	private TextView title_text;
	private RelativeLayout mBackLayout;
	private ImageView btn_like;
	private RelativeLayout top_layout;
	private RelativeLayout backgroundLayout;
	private RelativeLayout videoControlLayout;
	private FrameLayout playerFrameLayout = null;
	private DataInfo dataInfo;
	
	/**
	 * Passed to setVideoPath. It is still empty when the constructor runs, and the load-failed
	 * dialogs in handler and errorListener only appear once it is non-empty.
	 */
	public String path = "";
	/** 视频开始播放的时间 */
	private long startT = 0;
	/** 视频关闭的时间 */
	private long closeT = 0;
	/** 记录视频播放停止的秒数 */
	private long close_second = 0;

	/** 是否分享 */
	private boolean shareFalg = false;

	private int shareIntercept = 0;
	public MediaController mMediaController;
	private ImageButton mediacontroller_play_pause;

	/**
	 * TYPE_LOCAL or TYPE_ONLINE. initPlayerView runs from the constructor while this is still 0,
	 * so its loading-view choices at that point follow the TYPE_LOCAL branch; setMovieType affects
	 * only later checks.
	 */
	public int type;
	/**
	 * getTime stores the current position here in milliseconds.
	 */
	public int second = 0;
	public int section = 0;
	public int site = 0;
	private int maxSecond;

	public boolean hasSetResult = false;
	public static final int VIDEOVIEWVITAMIO = 4;
	public String title = "未知影片";

	View myView = null;
	Activity activity;

	// 音量相关
	RelativeLayout volum_brightness_layout;

	RelativeLayout volumeLayout;
	RelativeLayout brightLayout;
	ProgressBar volumeProgressbar;
	ProgressBar brightProgressbar;
	ImageView volumeImageView;
	ImageView brightImageView;
	RelativeLayout seekInfoLayout;
	TextView seekInfo_TimeLine_TextView;
	ProgressBar seekInfo_ProgressBar;

	/**
	 * Error code 200 gets a network message and every other code gets a retry message. Toasts
	 * appear only while Helper.onlinePlayerAlive is set. Returning true reports the error as
	 * handled.
	 */
	private OnErrorListener onErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case 200:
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
			return true;
		}
	};

	private OnPreparedListener onPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
		}
	};

	/**
	 * After a seek finishes, warns if there is no connection, because the next buffering will not
	 * succeed offline.
	 */
	private OnSeekCompleteListener onSeekCompleteListener = new OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			if (!Helper.isConnect(activity)) {
				if (Helper.onlinePlayerAlive)
					Toast.makeText(context, "播放遇到问题，请检查网络并重试", Toast.LENGTH_SHORT)
							.show();
			}
		}
	};

	/**
	 * On buffering end, refreshes the play/pause icon, since playback may resume without a click.
	 * Returning false leaves the info event unhandled for the player.
	 */
	private OnInfoListener onInfoListener = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				updatePausePlay();
				break;
			}
			return false;
		}
	};
	
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	
	/**
	 * Runs when the 600 ms fade-in starts. The top bar and like/share row appear only in
	 * landscape, while the background and play/pause button appear in both orientations.
	 */
	Animation.AnimationListener animationShow = new AnimationListener() {
		//动画监听
		@Override 
		public void onAnimationStart(android.view.animation.Animation animation) { 
			if(!isPortraint){
				top_layout.setVisibility(View.VISIBLE);
				vp_player_like_shareLayout.setVisibility(View.VISIBLE);
			}else{				
				vp_player_like_shareLayout.setVisibility(View.GONE);				
			}
			backgroundLayout.setVisibility(View.VISIBLE);
			mediacontroller_play_pause_Layout.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationRepeat( android.view.animation.Animation animation) { 
		
		}
		@Override
		public void onAnimationEnd(android.view.animation.Animation animation) { 

		}
	};
	
	 /**
	  * Hides the overlays only when the fade-out ends, so they stay visible while fading.
	  */
	 AnimationListener animationHide= new Animation.AnimationListener() {
		//动画监听
		@Override
		public void onAnimationStart(android.view.animation.Animation arg0) {}
		@Override
		public void onAnimationRepeat( android.view.animation.Animation animation) { 
		
		}
		@Override
		public void onAnimationEnd(android.view.animation.Animation arg0) {
			backgroundLayout.setVisibility(View.GONE);
			top_layout.setVisibility(View.GONE);
			vp_player_like_shareLayout.setVisibility(View.GONE);
			mediacontroller_play_pause_Layout.setVisibility(View.GONE);
		} 
	 };

	/**
	 * 监听 视频 播放完毕
	 */
	private OnCompletionListener completeListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};

	private BufferHandler mBufferHandler;

	/**
	 * Delivers buffering percentages to setLoadingSeekTv through the handler's looper, passing the
	 * percent as Message.what. It holds the frame weakly, so queued messages don't keep it
	 * reachable; messages that arrive after it is collected are dropped.
	 */
	private static class BufferHandler extends Handler {

		private WeakReference<VideoViewFrame> mReference;

		public BufferHandler(VideoViewFrame mFrame) {
			mReference = new WeakReference<VideoViewFrame>(mFrame);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoViewFrame mFrame = mReference.get();
			if (mFrame != null) {
				mFrame.setLoadingSeekTv(msg.what);
				super.handleMessage(msg);
			}
		}

	}

	private LinearLayout vp_player_like_shareLayout;
	/**
	 * Per-gesture seek state. progress and duration are the position and length in whole seconds,
	 * sampled at ACTION_DOWN. timeFlow is the seconds offset built up by onScroll, seekedTime is
	 * the resulting target, and seekSpeed is the seconds added per scroll event.
	 */
	boolean ismoving = false;
	int progress = 0;
	int duration = 0;
	int timeFlow = 0;
	int seekedTime = 0;
	int seekSpeed = 1;

	/**
	 * Once a gesture qualifies as a seek, this stays true until ACTION_UP, which stops onScroll
	 * from switching to volume or brightness mid-drag.
	 */
	boolean isSeeking = false;

	int ForwardOrBackWard = 1;

	float oldMovementX = 0;

	float DownX = 0;
	float DownY = 0;
	
	/**
	 * Makes each seek gesture add its starting position to dragTimeArrayList once. sendDurationLog
	 * sends that list for local videos and then clears it.
	 */
	boolean isDrag = false;
	
	ArrayList<Integer> dragTimeArrayList = new ArrayList<Integer>();

	private class MyGestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Toggles play/pause and syncs the icon. Returning true makes onTouchEvent skip its
			// own bookkeeping for this press.
			if (mVideoView != null) if (mVideoView != null && mMediaController != null) {
				mMediaController.doPauseResume();
				updatePausePlay();
			}
				return true;
		}

		/**
		 * Called for each move. The direction comes from the sign of distanceX (previous minus
		 * current X), so a negative value means moving right, which is forward. For seeking, each
		 * call moves timeFlow by seekSpeed seconds no matter how far the finger moved: 30
		 * rightward events at speed 1 add 30 s.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			System.out.println("onScroll");
			float mOldX = e1.getX(), mOldY = e1.getY();
			int y = (int) e2.getY();
			int x = (int) e2.getRawX();
			float movementX = Math.abs(e2.getX() - e1.getX());
			float movementY = Math.abs(e2.getY() - e1.getY());
			
			if (distanceX < 0) {
				ForwardOrBackWard = 1;
			} else
				ForwardOrBackWard = -1;
			System.out.println("timeflow: "+timeFlow);
			System.out.println("e2.getX() - e1.getX(): "+ (e2.getX() - e1.getX())+"  "+oldMovementX);
			oldMovementX = movementX;
			Display disp = activity.getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			System.out.println("onScroll mOldX: " + mOldX + " newX: " + e2.getX()
					+ " movementX: " + movementX);

			// A seek needs a mostly horizontal drag that starts above the lower quarter of the
			// display and whose horizontal travel beats its vertical travel by more than 50 px.
			// With a display height of 1080, drags starting at y ≥ 810 never seek.
			if (movementX > movementY) {
				// 播放进度控制
				if ((mOldY < ((windowHeight * 3.0) / 4)) && movementX - 50 > movementY) {
					isSeeking = true;
					if(!isDrag){
						dragTimeArrayList.add((int) mVideoView.getCurrentPosition() / 1000);
						isDrag = true;
						Log.i("dragTime", "dragTime: "+secondsToMinutes((int) mVideoView.getCurrentPosition() / 1000, false));
					}
					
					volum_brightness_layout.setVisibility(View.GONE);
					seekInfoLayout.setVisibility(View.VISIBLE);
					
					// timeFlow only grows while the target is below duration, or only shrinks
					// while it is above 0. A negative seekedTime is shown as 00:00 and becomes
					// seekTo(0) on release.
					if ((ForwardOrBackWard > 0 && timeFlow + progress < duration)
							|| (ForwardOrBackWard < 0 && timeFlow + progress > 0)) {
						timeFlow = timeFlow + seekSpeed * ForwardOrBackWard;
					}
					seekedTime = timeFlow + progress;
					if (seekedTime > duration) {
						seekedTime = duration;
					}
					seekInfo_TimeLine_TextView.setText(secondsToMinutes(seekedTime, false) +" / "+ secondsToMinutes(duration, false));
					// Maps the target onto the bar. With progress 60, timeFlow 30, duration 300
					// and a bar max of 1000, the bar shows 300.
					float currentProgressPercent = (float) (timeFlow + progress)
							/ duration;
					System.out
							.println("currentProgressPercent: "
									+ currentProgressPercent
									+ " progress: "
									+ (int) (seekInfo_ProgressBar.getMax() * currentProgressPercent));
					seekInfo_ProgressBar
							.setProgress((int) (seekInfo_ProgressBar.getMax() * currentProgressPercent));
				}
			} else {
				// The fraction is measured from the gesture's start, not from the last event.
				// Portrait treats 100 dp as the full range and landscape the whole display height.
				// At density 2, an upward drag of 100 px in portrait gives 100/200 = 0.5.
				if (!isSeeking) {
					volum_brightness_layout.setVisibility(View.VISIBLE);
					seekInfoLayout.setVisibility(View.GONE);
					if (mOldX > windowWidth * (1.0 / 2)) {
						if(isPortraint){
							// 音量调节
							onVolumeSlide((mOldY - y) / dip2px(context, 100));
						}else{
							// 音量调节
							onVolumeSlide((mOldY - y) / windowHeight);
						}
					} else if (mOldX < windowWidth / 2.0) {
						// 亮度调节
						if(isPortraint){
							onBrightnessSlide((mOldY - y) / dip2px(context, 100));
						}else{
							onBrightnessSlide((mOldY - y) / windowHeight);
						}
					}
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private int mMaxVolume;
	private boolean firstVideo;

	/**
	 * Hides the volume/brightness panel. endGesture clears any pending message before posting, so
	 * only the last gesture's 500 ms delay counts.
	 */
	private Handler mDismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}

	};

	/**
	 * Starts as portrait and is changed only by swapScreenOrientation.
	 */
	private boolean isPortraint = true;
	/**
	 * Builds no views; only the AttributeSet constructor inflates the layout and wires the player.
	 */
	public VideoViewFrame(Context context) {
		super(context);
		this.context = context;
	}

	public VideoViewFrame(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		// Inflated without a parent and added below by addView, so its own layout params are not
		// applied from the XML root.
		myView = LayoutInflater.from(context).inflate(
				R.layout.video_frame, null);
		initPlayerView();
		mVideoView.setOnInfoListener(onInfoListener);
		// Registered after initPlayerView, so it replaces completeListener as the completion
		// callback.
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("vComplete", "v MediaPlayer finished ");
			}
		});
		mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		addView(myView);
	}
	
	public void initPlayerView() {
		// 播放器
		firstVideo = Helper.settings.getBoolean("firstVideo", true);
		playerFrameLayout = (FrameLayout) myView
				.findViewById(R.id.playerFrameLayout);
		videoControlLayout = (RelativeLayout) myView
				.findViewById(R.id.videoControlLayout);
		
		mVideoView = (VideoView) myView.findViewById(R.id.surface_view);

		title_text = (TextView) myView.findViewById(R.id.title_text);

		mBackLayout = (RelativeLayout) myView.findViewById(R.id.btn_back);
		mBackLayout.setOnClickListener(this);
		mVolumeBrightnessLayout = (View) myView
				.findViewById(R.id.operation_volume_brightness);
		top_layout = (RelativeLayout) myView.findViewById(R.id.top_layout);
		btn_like = (ImageView) myView.findViewById(R.id.vp_player_likeButton);
		// isOldLike is still false here, so the unliked image shows until
		// initPlayerFrame(Activity) runs checkLike.
		btn_like.setImageResource(isOldLike ? R.drawable.detail_liked
				: R.drawable.detail_like);
		btn_like.setOnClickListener(this);
		timeText = (TextView) myView.findViewById(R.id.timeView);

		vp_player_like_shareLayout = (LinearLayout) myView
				.findViewById(R.id.vp_player_like_shareLayout);
		switchLikeBtnVisible(isPortraint);
		
		mediacontroller_play_pause = (ImageButton) myView
				.findViewById(R.id.video_mediacontroller_play_pause);
		// When this runs from the constructor, activity has not been set yet; initPlayerFrame
		// supplies it.
		if(activity == null){
			Log.i(TAG, "activity == null");
		}
		// 获取音量
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mMediaController = new MediaController(context, true, playerFrameLayout); // 播放控制器
		// 监听 视频 播放完毕
		mVideoView.setOnCompletionListener(completeListener);
		mVideoView.setMediaController(mMediaController);
		// The controller's own view stays hidden, and its show/hide callbacks drive the custom
		// overlay instead.
		mMediaController.setVisibility(View.GONE);
		mVideoView.setVideoPath(path);
		mVideoView.setOnErrorListener(errorListener);

		title_text.setText(title);

		backgroundLayout = (RelativeLayout) myView
				.findViewById(R.id.backgroundLayout);
		mLoadingLayout = (RelativeLayout) myView
				.findViewById(R.id.loadingLayout);
		mLoadingProgressTv = (TextView) mLoadingLayout
				.findViewById(R.id.loading_ProgreesTv);
		// Online videos show the loading layout at once and hand it to the VideoView as its
		// buffering indicator.
		mLoadingLayout.setVisibility(type == TYPE_LOCAL ? View.INVISIBLE
				: View.VISIBLE);

		mBufferHandler = new BufferHandler(this);
		if (type != TYPE_LOCAL) {
			mVideoView.setMediaBufferingIndicator(mLoadingLayout);
		}

		mMediaController.setOnShownListener(new OnShownListener() {

			@Override
			public void onShown() {
				Animation alphaAnimation= 
					    new AlphaAnimation(0.0f,1.0f); 
				alphaAnimation.setDuration(600);
				backgroundLayout.startAnimation(alphaAnimation);
				alphaAnimation.setAnimationListener(animationShow);
			}
		});
		mMediaController.setOnHiddenListener(new OnHiddenListener() {

			@Override
			public void onHidden() {
				Animation alphaAnimation= 
					    new AlphaAnimation(1.0f,0.0f); 
				alphaAnimation.setDuration(600);
				backgroundLayout.startAnimation(alphaAnimation);
				alphaAnimation.setAnimationListener(animationHide);
			}
		});
		// Set after errorListener was registered above, so this is the error listener the view
		// keeps.
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnPreparedListener(onPreparedListener);
		mVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
		mVideoView.requestFocus();
		
		mediacontroller_play_pause_Layout = (RelativeLayout) 
				myView.findViewById(R.id.video_mediacontroller_play_pause_Layout);
		mediacontroller_play_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mMediaController != null) {
					mMediaController.doPauseResume();
					updatePausePlay();
				}

			}

		});

		// Built with whatever activity holds at this moment; onScroll also reads activity for the
		// display size, so initPlayerFrame must run before the first drag.
		mGestureDetector = new GestureDetector(activity,
				new MyGestureListener());

		initVolumeBrightnessControllView();
		initVplayerSeekInfo();
		// Must follow initVolumeBrightnessControllView, because it sets layout params on the bars
		// and icons that method looks up.
		resizeLayout(true);

		// 20秒后仍未开始播放，则提示加载失败
		handler.sendEmptyMessageDelayed(0, 20000);
		
	}

	/**
	 * Shows the pause icon while the controller's player reports playing, and the play icon
	 * otherwise.
	 */
	private void updatePausePlay() {
		if (mMediaController != null) {
			MediaPlayerControl _mplayer = mMediaController.mPlayer();
			if (_mplayer.isPlaying()) {
				mediacontroller_play_pause.setImageResource(R.drawable.player_pause_nor);
			} else {
				mediacontroller_play_pause.setImageResource(R.drawable.player_play_nor);
			}
		}
	}

	private RelativeLayout mLoadingLayout;
	private TextView mLoadingProgressTv;

	/**
	 * Shows the loading layout and the play/pause button one at a time, never both.
	 */
	public void setLoadingLayoutVisible(boolean isVisible) {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			mediacontroller_play_pause_Layout.setVisibility(isVisible ?  View.GONE: View.VISIBLE);
		}
	}

	/**
	 * Shows "N%..." and keeps the loader up while the percent is below 99 and nothing plays. For
	 * example, 45 while stalled shows it, and 99 hides it.
	 */
	public void setLoadingSeekTv(int progress) {
		if (mLoadingProgressTv != null) {
			mLoadingProgressTv.setText(progress + "%...");
			setLoadingLayoutVisible(progress < 99 && !mVideoView.isPlaying());
		}
	}

	private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mBufferHandler.sendEmptyMessage(percent);
		}
	};

	/**
	 * Returns true for every event so the view keeps getting the rest of the gesture. The detector
	 * sees each event first, and when it consumes one, such as a double tap's second press, the
	 * switch below is skipped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		if (mGestureDetector.onTouchEvent(event))
			return true;

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "onTouchEvent123 "+"ACTION_MOVE");
			// Movement is measured from ACTION_DOWN. Under 10 px on both axes counts as no move.
			// Beyond that, seekSpeed rises by one per 200 px of horizontal travel: moveX 450 gives
			// 450/200 = 2, and -650 gives 3.
			float moveX = event.getX() - DownX;
			float moveY = event.getY() - DownY;
			if (Math.abs(moveX) < 10 && Math.abs(moveY) < 10) {
				ismoving = false;
			} else {
				ismoving = true;
				seekSpeed = Math.max(1, Math.abs((int) moveX / 200));
			}
			Log.i(TAG, "moveX: "+moveX);
			break;
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "onTouchEvent123 "+"ACTION_DOWN");
			DownX = event.getX();
			DownY = event.getY();
			// Sample position and length in whole seconds for onScroll's seek arithmetic, and
			// reset the per-gesture seek state.
			progress = (int) mVideoView.getCurrentPosition() / 1000;
			duration = (int) mVideoView.getDuration() / 1000;
			timeFlow = 0;
			seekSpeed = 1;
			isDrag = false;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "onTouchEvent123 "+"ACTION_MOVE");
			endGesture();
			seekInfoLayout.setVisibility(View.GONE);
			volum_brightness_layout.setVisibility(View.GONE);
			// Only a real move ends a seek. The target is clamped to the clip, so seekedTime 95
			// with duration 300 becomes seekTo(95000). Any moving gesture also folds elapsed time
			// into playDuration.
			if (ismoving) {
				if(isSeeking){
					if (seekedTime <= 0) {
						mVideoView.seekTo(0);
					} else if (seekedTime < duration) {
						mVideoView.seekTo(seekedTime * 1000);
					} else {
						mVideoView.seekTo(mVideoView.getDuration());
					}
					isSeeking = false;
				}
				addDuration();
				ismoving = false;
			}

			break;
		}

		return true;
	}

	private void endGesture() {
		// -1 makes the next slide resample the system volume and window brightness as its
		// baseline.
		mVolume = -1;
		mBrightness = -1f;
		if (timeProgress) {
			int temp = getTime();
			// Targets under one second become 100 ms. For example, position 5000 with change -4500
			// gives 500, and the seek goes to 100.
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
	 */
	private void onVolumeSlide(float percent) {
		// The new level is the baseline plus the fraction of the maximum, clamped to 0..max. With
		// max 15, baseline 6 and percent 0.5, that gives 7 + 6 = 13. Flags 0 change the level
		// without system UI.
		volum_brightness_layout.setVisibility(View.VISIBLE);
		volumeProgressbar.setMax(mMaxVolume);
		volumeLayout.setVisibility(View.VISIBLE);
		brightLayout.setVisibility(View.GONE);
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
		}
		int index = (int) (mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;
		System.out.println("onVolumeSlide: "+index);
		volumeProgressbar.setProgress(index);
		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
	}
	
	private void onBrightnessSlide(float percent) {
		volum_brightness_layout.setVisibility(View.VISIBLE);
		brightProgressbar.setMax(100);
		brightLayout.setVisibility(View.VISIBLE);
		volumeLayout.setVisibility(View.INVISIBLE);

		// A window brightness of 0 or below (the no-override value is negative) is taken as 0.5.
		// Otherwise the baseline is at least 0.01.
		if (mBrightness < 0) {
			mBrightness = activity.getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.0f)
				mBrightness = 0.5f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;
		}
		WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
		// Baseline plus fraction, clamped to 0.01..1.0, since 0 could turn the screen fully dark.
		// A baseline of 0.5 with percent 0.3 gives 0.8, and the bar shows 80.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		activity.getWindow().setAttributes(lpa);
		brightProgressbar.setProgress((int) (lpa.screenBrightness * 100));
	}


	/**
	 * 滑动改变播放进度
	 */
	public int onTimeProgressSlide(int mchange, float percent) {
		// Converts a fraction to milliseconds at 5 s per full unit, truncated, and subtracts it.
		// mchange 0 with percent 0.2 returns -1000.
		int temp = (int) (percent * 5000);
		mchange -= temp;
		return mchange;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged123: "+mVideoView);
		// Configuration changes can arrive before the player exists, and then nothing is switched.
		if (mVideoView != null) {
			swapScreenOrientation(newConfig.orientation);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void swapScreenOrientation(int orientation) {
		// Portrait uses SCALE and hides the top bar, while landscape uses ZOOM. The new layout
		// mode takes effect through setVideoLayout at the end.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortraint = true;
			mLayout = VideoView.VIDEO_LAYOUT_SCALE;
			top_layout.setVisibility(View.INVISIBLE);
			resizeLayout(isPortraint);
		} else {
			isPortraint = false;
			resizeLayout(isPortraint);
			mLayout = VideoView.VIDEO_LAYOUT_ZOOM;
		}
		switchLikeBtnVisible(isPortraint);
		mVideoView.setVideoLayout(mLayout, 0);
	}
	
	/**
	 * @param portraint 竖屏幕否
	 */
	private void resizeLayout(boolean portraint){
		// Both bars share one params object: 3 dp wide, 90 dp tall in portrait or 150 dp in
		// landscape. The icons are 30 px square in portrait (raw pixels, not dp) or wrap content,
		// and each sits below its bar.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(context, 3), dip2px(context, portraint?90:150));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		volumeProgressbar.setLayoutParams(layoutParams);
		brightProgressbar.setLayoutParams(layoutParams);
		int length = portraint?30:RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(length, length);
		layoutParams2.addRule(RelativeLayout.BELOW, R.id.vp_volume_progressbar);
		volumeImageView.setLayoutParams(layoutParams2);
		
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(length, length);
		layoutParams3.addRule(RelativeLayout.BELOW, R.id.vp_Bright_progressbar);
		brightImageView.setLayoutParams(layoutParams3);
	}
	
	public static int dip2px(Context context, float dpValue) {  
        // Rounds to the nearest pixel. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
	
	private int getTime() {
		// Works in milliseconds. It clamps position plus change to 0..duration and keeps both raw
		// values in second and maxSecond.
		second = (int) mVideoView.getCurrentPosition();
		maxSecond = (int) mVideoView.getDuration();
		int temp = second + change;
		if (temp < 0) {
			temp = 0;
		} else if (temp > maxSecond) {
			temp = maxSecond;
		}
		return temp;
	}
	
	public void back(View view) {
	}

	private void sendDurationLog() {
		// Timestamps are in seconds. Local videos send start/close times, the drag positions and
		// close_second, then clear the drag list and send playDuration. Online videos send
		// playDuration keyed by movieId. Any exception is only logged.
		try {
			closeT = System.currentTimeMillis() / 1000;
			Log.i(TAG, "type: "+type);
			addDuration();
			if (type == TYPE_LOCAL) {
				RealstatusUtil.getInstance().sendVideoStats(site,
						startT + "", closeT + "", dragTimeArrayList,
						close_second + "");
				dragTimeArrayList.clear();
				RealstatusUtil.getInstance().sendPlayDuration(site, playDuration);
			} else {
				String share_ns = NetWorkUtil.getInstance(context)
						.getNetworkType().getWifiNum() + "";

				// 连续播放时间上传
				RealstatusUtil.getInstance().sendPlayDurationOnline(movieId,
						playDuration);
			}
			Log.i(TAG, "playDurationTime: "+playDuration);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/** 累加播放时长，并从当前时间重新计时 */
	private void addDuration() {
		// Adds the seconds since playDurationStartT and restarts the clock from now; start 1000
		// and now 1045 add 45. It relies on resetDuration having set the start, which is otherwise
		// 0.
		playDuration += System.currentTimeMillis() / 1000 - playDurationStartT;
		playDurationStartT = System.currentTimeMillis() / 1000;
	}

	/** 重置播放时长和开始时间 */
	private void resetDuration() {
		// Starts a new timed span, and also sets startT for the local stats log.
		startT = System.currentTimeMillis() / 1000;
		playDurationStartT = System.currentTimeMillis() / 1000;
		playDuration = 0;
	}

	private void initVolumeBrightnessControllView() {
		// These lookups must run before resizeLayout, onVolumeSlide or onBrightnessSlide touch
		// these views.
		volum_brightness_layout = (RelativeLayout) myView.findViewById(R.id.volum_brightness_layout);
		volumeLayout = (RelativeLayout) myView.findViewById(R.id.vp_volume_layout);
		brightLayout = (RelativeLayout) myView.findViewById(R.id.vp_Bright_layout);
		volumeProgressbar = (ProgressBar) myView.findViewById(R.id.vp_volume_progressbar);
		brightProgressbar = (ProgressBar) myView.findViewById(R.id.vp_Bright_progressbar);
		volumeImageView = (ImageView) myView.findViewById(R.id.vp_volumeIv);
		brightImageView = (ImageView) myView.findViewById(R.id.vp_BrightnessIv);
	}

	private void initVplayerSeekInfo() {
		seekInfoLayout = (RelativeLayout) myView.findViewById(R.id.seekInfoLayout);
		seekInfo_TimeLine_TextView = (TextView) myView.findViewById(R.id.seekInfo_TimeLine_TextView);
		seekInfo_ProgressBar = (ProgressBar) myView.findViewById(R.id.seekInfo_ProgressBar);
	}

	/**
	 * 秒数转换成 分:秒 格式
	 */
	private String secondsToMinutes(int timeFlow, boolean isMinus) {
		// With isMinus false, negative input shows as 00:00; otherwise the sign is dropped.
		// Minutes are not split into hours: 5 gives "00:05", 65 gives "01:05", and 3725 gives
		// "62:05".
		if (!isMinus && timeFlow < 0) {
			timeFlow = 0;
		}
		timeFlow = Math.abs(timeFlow);
		String minute;
		String seconds;
		if (timeFlow < 60) {
			minute = "00";
			seconds = Integer.toString(timeFlow);
		} else if (timeFlow / 60 < 60) {
			if (timeFlow / 60 < 10) {
				minute = "0" + timeFlow / 60;
			} else {
				minute = "" + timeFlow / 60;
			}
			seconds = "" + timeFlow % 60;
		} else {
			minute = "" + timeFlow / 60;
			seconds = "" + timeFlow % 60;
		}
		if (Integer.parseInt(seconds) < 10) {
			seconds = "0" + seconds;
		}
		return minute + ":" + seconds;
	}

	private String movieId;
	private String movieJson; 
	
	private static ConnectivityManager connectivityManager;
	private static NetworkInfo info;
	
	/** 播放时长开始时间(时间戳) */
	private long playDurationStartT = 0;
	/** 播放时长 */
	private long playDuration = 0;
	
	/**
	 * 开屏、锁屏及播放时长的广播接收器
	 */
	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		// Screen-off clears the shared playing flags and hasSetResult. The custom actions bracket
		// a span: the PAUSE action reports the accumulated time, and the PLAY action starts a new
		// span.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				Log.d("VideoViewFrame", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> screen is on...");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				Log.d("VideoViewFrame", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> screen is off...");
				LZX_Constant.playing = false;
				hasSetResult = false;
				Helper.playing = false;
			} else if (intent.getAction().equals("ACTION_SEND_PLAY_DURATION_PAUSE")) {// 发送播放时长日志	
				sendDurationLog();
			} else if (intent.getAction().equals("ACTION_SEND_PLAY_DURATION_PLAY")) {// 重置播放时长和开始时间
				Log.i(TAG, "ACTION_SEND_PLAY_DURATION_PLAY");
				resetDuration();
			}
		}
	};
	
	
	private long pressedTime = 0;
	/**
	 * On a connectivity change, a connected "mobile" network gets the mobile-data toast, and no
	 * usable network gets the no-network toast; both appear only while the online player is alive.
	 * It reads activity, so initPlayerFrame must have run, and exceptions are printed and
	 * swallowed.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				Log.d(TAG, "netReceiver getAction >>>>> "+ intent.getAction());
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {// 当前的连接状态改变会发送此广播
					Log.d(TAG, "无线网络状态已经改变");

					connectivityManager = (ConnectivityManager) activity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						String name = info.getTypeName(); // 获取当期无线网络连接名
						Log.d(TAG, "当前无线网络名称：" + name);
						if (name.equalsIgnoreCase("mobile")) {
							if (Helper.isConnect(activity)) {
								Log.v(TAG,"######## 无线网络 checkNetworkInfo ing #########");
								if (Helper.onlinePlayerAlive)
                                    Toast.makeText(context,
                                            R.string.mobile_online, Toast.LENGTH_SHORT).show();
							}
						}
					} else {// 断开
						if (Helper.onlinePlayerAlive)
                            Toast.makeText(
									context,
									R.string.search_no_net,
									Toast.LENGTH_SHORT).show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Both listeners just cancel the shared dialog in Helper.dlg.
	 */
	OnClickListener failDialogListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Helper.dlg.cancel();
		}
	};

	OnClickListener noDialogListener = new	OnClickListener() {
		@Override
		public void onClick(View v) {
			Helper.dlg.cancel();
		}
	};
    
    /**
     * The 20 s watchdog posted by initPlayerView. It shows the load-failed dialog only if the
     * online player is alive, nothing is playing, Helper.dlg exists and is not showing, and path
     * is non-empty. Failures while showing the dialog are swallowed.
     */
    private Handler handler =  new Handler(){		
        @Override
		public void handleMessage(Message msg) {
        	if(Helper.onlinePlayerAlive&&mVideoView!=null&&!mVideoView.isPlaying() && Helper.dlg != null
        			&& !Helper.dlg.isShowing() && path!=null && path.length()>0){
				try {
					Helper.showAlertDialog(activity, "加载失败", activity.getString(R.string.video_load_fail), noDialogListener, false, false);
				} catch (Exception e) {}
        	}
		}  
    };
	
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
			// Chooses the no-connection text or the generic failure text by current connectivity.
			if(path!=null && path.length()>0){
				if(!Helper.isConnect(activity)){
					Helper.showAlertDialog(activity, "加载失败", activity.getString(R.string.video_load_no_wifi), noDialogListener, false, false);
				}else{
					Helper.showAlertDialog(activity, "加载失败", activity.getString(R.string.video_load_fail), noDialogListener, false, false);
				}
			}
			return true;
		}
	};
	
	// 本地视频
	public void initPlayerFrame(Activity aActivity) {
		// Local entry point: sets activity and loads the like state and ids from its intent; path
		// is left unchanged.
		activity = aActivity;
		initLike();
	}

	// 网络视频
	public void initPlayerFrame(Activity aActivity, String apath) {
		// Online entry point. setMovieType must be called first, because the play report below is
		// sent only when type is not TYPE_LOCAL.
		activity = aActivity;
		path = apath;
		mVideoView.setVideoPath(path);
		if (type != TYPE_LOCAL) {
			// 上报网络播放
			String share_ns = NetWorkUtil.getInstance(context)
					.getNetworkType().getWifiNum() + "";
			RealstatusUtil.getInstance().sendOnlineVideoPlayData(movieId,
					share_ns, System.currentTimeMillis() + "");		
		}
	}

	private boolean isOldLike;
	private boolean isLike;

	private void setLikeImage(boolean isLike) {
		if (btn_like != null) {
			btn_like.setImageResource(isLike ? R.drawable.detail_liked
					: R.drawable.detail_like);
		}
	}

	private boolean isCollect;

	private void checkLike() {
		// Reads the "islike", "movieId" and "moviejson" extras, and keeps the starting like state
		// in isOldLike.
		isLike = activity.getIntent().getBooleanExtra("islike",
				false);
		isOldLike = isLike;
		movieId = activity.getIntent().getStringExtra("movieId");
		movieJson = activity.getIntent().getStringExtra(
				"moviejson");
		setLikeImage(isLike);
	}
	/**
	 * @param visible  是否可见
	 */
	private void switchLikeBtnVisible(boolean visible){
		// INVISIBLE rather than GONE, so the row keeps its space in the layout.
		if (vp_player_like_shareLayout != null) {
			vp_player_like_shareLayout.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	public void setLike(boolean isLike) {
		// Updates state and image only; nothing is reported.
		this.isLike = isLike;
		if (btn_like != null) {
			setLikeImage(isLike);
		}
	}

	private void initLike() {
		checkLike();
		// The "iscollect" extra defaults to true, which suppresses the find-like report below.
		isCollect = activity.getIntent()
				.getBooleanExtra("iscollect", true);

		// Replaces the listener set in initPlayerView, so after this the like button no longer
		// reaches onClick's vp_player_likeButton case.
		btn_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isLike = !isLike;
				if (isLike) {
					btn_like.setImageResource(R.drawable.detail_liked);
					Toast.makeText(context, Helper.getLikeToast(context),
							Toast.LENGTH_SHORT).show();
					// Reporting happens only on like: local videos send sendlikeData and online
					// videos not from a collection send sendFindLikeData. Unliking only changes
					// the image and shows a toast.
					if (type == TYPE_LOCAL) {
						RealstatusUtil.getInstance().sendlikeData(movieId);
					} else if (!isCollect) { // 如果是找片来的
						RealstatusUtil.getInstance().sendFindLikeData(movieId);
					}

				} else {
					btn_like.setImageResource(R.drawable.detail_like);
					Toast.makeText(context, R.string.like_del,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void setTitleText(String title) {
		this.title = title;
		title_text.setText(title);
	}

	private Context context;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Local videos delegate back to the registered listener, if any; online videos only force
		// portrait.
		case R.id.btn_back:
			if(type == TYPE_LOCAL){
				if (mVideoViewBackBtnListener != null) {
					mVideoViewBackBtnListener.VideoViewBackClick();
				}
			}else if(type == TYPE_ONLINE){
				//回退竖屏
				if (activity != null) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			
			
			break;
		case R.id.vp_player_likeButton:
			isLike = !isLike;
			setLikeImage(isLike);
			// Reports likes only (local, or online when not from a collection), and always
			// notifies mViewLikeBtnListener with the new state.
			if (isLike) {
				if (type == TYPE_LOCAL) {
					RealstatusUtil.getInstance().sendlikeData(movieId);
				} else if (!isCollect) { // 如果是找片来的
					RealstatusUtil.getInstance().sendlikeData(movieId);
				}
			}

			if (mViewLikeBtnListener != null) {
				mViewLikeBtnListener.VideoViewLikeClick(isLike);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 处理某个事件
			// For online videos, Back is consumed to return to portrait instead of leaving the
			// screen.
			if (type == TYPE_ONLINE && activity != null) {
				//回退竖屏
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * Call before initPlayerFrame(Activity, String), which reads type to decide whether to report
	 * an online play.
	 */
	public void setMovieType(int type){
		this.type = type;
	}
	

	/**
	 * Both are optional; onClick checks each for null before calling it.
	 */
	private VideoViewBackBtnListener mVideoViewBackBtnListener;
	private VideoViewLikeBtnListener mViewLikeBtnListener;

	public void setVideoViewBackbtnListener(
			VideoViewBackBtnListener videoViewBackBtnListener) {
		mVideoViewBackBtnListener = videoViewBackBtnListener;
	}

	public void setVideoViewLikeBtnListener(
			VideoViewLikeBtnListener videoViewLikeBtnListener) {
		mViewLikeBtnListener = videoViewLikeBtnListener;
	}

	/**
	 * 返回按钮点击的事件
	 * 
	 */
	public interface VideoViewBackBtnListener {
		public void VideoViewBackClick();
	}

	/**
	 * Receives the like state after each toggle made through onClick.
	 */
	public interface VideoViewLikeBtnListener {
		public void VideoViewLikeClick(boolean isLike);
	}
	
	private static boolean flag = false;
	
}
