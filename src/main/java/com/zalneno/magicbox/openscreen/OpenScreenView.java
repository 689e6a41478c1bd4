/*
 * Shows a full-screen cover image cached on external storage, runs a countdown and a progress
 * ring, and fades the cover out when either finishes or the user skips. The constructor reads the
 * saved cover settings and starts loading the image. A successful load starts the progress timer,
 * and openAnimation starts the countdown timer; every ending path goes through closeAnimation,
 * which notifies the listeners. Static helpers fetch the settings from the server on a worker
 * thread, parse the JSON, store it in shared preferences, decide whether the cover file must be
 * downloaded again, and enforce a per-day show limit. Layouts, the countdown label, context and
 * two listeners are static, so static calls act on the most recently built view.
 */
package com.zalneno.magicbox.openscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.JsWebviewActivity;
import com.dorrono.libs.magicbaselib.utils.view.circular.CircleProgress;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.SDUtil;
import com.zalneno.magicbox.util.StorageUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OpenScreenView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Set only by the attribute constructor; used by the static close, skip-label and toast code
	 * and cast to Activity by the progress task, so it must be an Activity.
	 */
	private static Context context;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static RelativeLayout openScreenLayout;
	public ImageView openImageView;
	private static RelativeLayout timerLayout;
	private static TextView timerTextView;

	/**
	 * Replaced by each attribute constructor with the stored settings; the click handlers read
	 * title, link and cover URL from it.
	 */
	public static ItemOpenScreen itemOpenScreen = new ItemOpenScreen();
	/**
	 * While true, the countdown and the progress ring close the cover on their own; the download
	 * click clears it so the cover stays up while the image is saved.
	 */
	private static boolean isAutoDismiss = true;

	private final static String TAG = "OpenScreenView";

	/**
	 * Cover files are cached here under the last path segment of their URL, the name getImgUrlName
	 * returns.
	 */
	public static final String mbOpenFilePath = Environment.getExternalStorageDirectory() + "/mbopen/";

	/**
	 * These keys serve both as field names inside the server's "data" object and as keys in the
	 * open-screen preferences.
	 */
	public static final String OPEN_SCREEN_IS_OPEN = "is_open";
	public static final String OPEN_SCREEN_TITLE = "title";
	public static final String OPEN_SCREEN_COVER_URL = "cover";
	public static final String OPEN_SCREEN_OPTION_TYPE = "option_type";
	public static final String OPEN_SCREEN_OPTION_LINK = "option_link";
	public static final String OPEN_SCREEN_START_TIME = "start_time";
	public static final String OPEN_SCREEN_END_TIME = "end_time";
	/**
	 * Stored only in preferences, apart from the other settings, and compared with the cached
	 * file's size by isNeedDownload.
	 */
	public static final String OPEN_SCREEN_FILE_SIZE = "file_size";


	/**
	 * Same text as the literal key written by writeOpenScreenCount, so the two must stay equal.
	 */
	public static final String OPEN_SCREEN_COUNT = "open_count";

	public static final int OPEN_OPTION_TYPE_WEBVIEW = 1;


	private int downY;
	private float mPosX;
	private float mPosY;
	private float mCurrentPosX;
	private float mCurrentPosY;
	public Bitmap tempBitmap;

	private ImageView downloadButton;
	private ImageView shareButton;
	private RelativeLayout skipLayout;
	View rootView;

	public CircleProgress progressBar;
	private static final int AUTO_DISMISS_TIME = 5000;

	static OnOpenScreenFinishListener onOpenSceeeFinishListener;
	OnShareListener onShareListener;
	static OnCloseAnimationFinishListener onCloseAnimationFinishListener;
	OnOpenImageLoadedListener onOpenImageLoadedListener;

	private int _xDelta = 0;
	private int _yDelta = 0;
	int tempY = 0;

	// a vertical swipe up on the cover closes the open screen
	private View.OnTouchListener openImageOnTouchListener = new View.OnTouchListener() {
		boolean isMoved = false;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int X = (int) event.getRawX();
			final int Y = (int) event.getRawY();
			downY = tempY = (int) event.getRawY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = event.getX();
					mPosY = event.getY();
					isMoved = false;
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
					_xDelta = X - lParams.leftMargin;
					_yDelta = Y - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					if (!isMoved) {
						Toast.makeText(context, "webview111", Toast.LENGTH_SHORT).show();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mCurrentPosX = event.getX();
					mCurrentPosY = event.getY();
					int moveY = (int) event.getRawY();
					tempY = moveY;
					isMoved = true;
					if (mCurrentPosX - mPosX > 0 && Math.abs(mCurrentPosY - mPosY) < 10) {
						// right
					} else if (mCurrentPosX - mPosX < 0 && Math.abs(mCurrentPosY - mPosY) < 10) {
						// left
					} else if (mCurrentPosY - mPosY > 0 && Math.abs(mCurrentPosX - mPosX) < 10) {
						// down
					} else if (mCurrentPosY - mPosY < 0 && Math.abs(mCurrentPosX - mPosX) < 10) {
						// up
						closeAnimation();
						return false;
					}
					break;
			}
			return true;
		}
	};

	public OpenScreenView(Context context) {
		super(context);
	}

	private DisplayImageOptions options2;

	public OpenScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		OpenScreenView.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.open_screen_layout, this, true);
		initOpenScreen();
		itemOpenScreen = readOpenPreference();
		String imageUri = "file:///" + mbOpenFilePath + getImgUrlName(itemOpenScreen.getCoverUrl());
		imageLoader.displayImage(imageUri, openImageView, options2, animateFirstListener);
	}

	/**
	 * Binds the child views to the static and instance fields and routes every click to onClick;
	 * the image options use one placeholder for loading, empty URI and failure, and cache in
	 * memory and on disc.
	 */
	private void initOpenScreen() {
		openScreenLayout = (RelativeLayout) rootView.findViewById(R.id.openLayout);
		openImageView = (ImageView) rootView.findViewById(R.id.openImageView);

		openImageView.setOnClickListener(this);

		timerLayout = (RelativeLayout) rootView.findViewById(R.id.timerLayout);
		timerTextView = (TextView) rootView.findViewById(R.id.timerTextView);
		timerTextView.setOnClickListener(this);

		downloadButton = (ImageView) findViewById(R.id.coverDownloadButton);
		shareButton = (ImageView) findViewById(R.id.coverShareButton);

		progressBar = (CircleProgress) rootView.findViewById(R.id.openProgrssBar);

		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		skipLayout = (RelativeLayout) findViewById(R.id.skipLayout);
		skipLayout.setOnClickListener(this);

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_like)
				.showImageForEmptyUri(R.drawable.default_like)
				.showImageOnFail(R.drawable.default_like)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	/**
	 * Fades the cover from opaque to transparent over 800 ms. The close listener fires as the fade
	 * starts and the finish listener after the layout is hidden at its end.
	 */
	public static void closeAnimation() {
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		openScreenLayout.startAnimation(alphaAnimation);
		alphaAnimation.setDuration(800);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (onCloseAnimationFinishListener != null) {
					onCloseAnimationFinishListener.onCloseAnimationFinish();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				openScreenLayout.setVisibility(View.GONE);
				if (onOpenSceeeFinishListener != null) {
					onOpenSceeeFinishListener.onOpenSceeenFinish();
				}
			}
		});

	}

	/**
	 * Starts the countdown: the first tick runs one second after the call and then every second. A
	 * TimerTask can be scheduled only once and skipOpenScreen clears the timer, so call this at
	 * most once per view and before any skip.
	 */
	public void openAnimation() {
		openScreenLayout.setVisibility(View.VISIBLE);
		timer.schedule(task, 1000, 1000);

	}

	public boolean isShowOPenScreen(){
		return true;
	}

	/**
	 * The HTTP call runs on a new thread and results come back through the handler: what 0 for a
	 * null or empty reply, what 1 carrying the raw JSON when processResult accepts it.
	 */
	public static void getOpenScreenFromServer(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpCenter.getOpenScreen();
				if (result != null && result.length() > 0) {
					processResult(result, handler);
				} else {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * optInt returns 0 when "status" is missing, so such a reply also counts as success. A nonzero
	 * status or unparsable text sends no message at all, so the handler gets nothing in those
	 * cases.
	 */
	private static void processResult(String result, Handler handler) {
		try {
			JSONObject _object = new JSONObject(result);
			int status = _object.optInt("status");
			if (status == 0) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing "data" object throws and is caught, returning a blank item; missing fields inside
	 * "data" become empty strings or 0 through the opt getters.
	 */
	public static ItemOpenScreen jsonToItemOpenScreen(String jsonString) {

		ItemOpenScreen item = new ItemOpenScreen();

		try {
			JSONObject _object = new JSONObject(jsonString);
			JSONObject dataObject = _object.getJSONObject("data");
			item.setTitle(dataObject.optString(OPEN_SCREEN_TITLE));
			item.setIsOpen(dataObject.optInt(OPEN_SCREEN_IS_OPEN));
			item.setCoverUrl(dataObject.optString(OPEN_SCREEN_COVER_URL));
			item.setOptionType(dataObject.optInt(OPEN_SCREEN_OPTION_TYPE));
			item.setOptionLink(dataObject.optString(OPEN_SCREEN_OPTION_LINK));
			item.setStartTime(dataObject.optLong(OPEN_SCREEN_START_TIME));
			item.setEndTime(dataObject.optLong(OPEN_SCREEN_END_TIME));
		} catch (Exception e) {
		}

		return item;
	}

	/**
	 * commit writes synchronously before returning; the file size is not part of the item and goes
	 * through writeOpenImageSizePreference.
	 */
	public static void writeOpenPreference(ItemOpenScreen itemOpenScreen) {
		SharedPreferences.Editor editor = Helper.openScreenPreferences.edit();
		editor.putInt(OPEN_SCREEN_IS_OPEN, itemOpenScreen.getIsOpen());
		editor.putString(OPEN_SCREEN_TITLE, itemOpenScreen.getTitle());
		editor.putString(OPEN_SCREEN_COVER_URL, itemOpenScreen.getCoverUrl());
		editor.putInt(OPEN_SCREEN_OPTION_TYPE, itemOpenScreen.getOptionType());
		editor.putString(OPEN_SCREEN_OPTION_LINK, itemOpenScreen.getOptionLink());
		editor.putLong(OPEN_SCREEN_START_TIME, itemOpenScreen.getStartTime());
		editor.putLong(OPEN_SCREEN_END_TIME, itemOpenScreen.getEndTime());
		editor.commit();
	}

	public static void writeOpenImageSizePreference(long fileSize) {
		SharedPreferences.Editor editor = Helper.openScreenPreferences.edit();
		editor.putLong(OPEN_SCREEN_FILE_SIZE, fileSize);
		editor.commit();
	}

	/**
	 * Returns 0 when the preferences are not set up yet, which differs from any nonempty cached
	 * file and so asks for a download.
	 */
	public static long getOpenImageSize() {
		long _fileSize = 0;
		if (Helper.openScreenPreferences != null) {
			_fileSize = Helper.openScreenPreferences.getLong(OPEN_SCREEN_FILE_SIZE, 0);
		}
		return _fileSize;
	}

	/**
	 * Increments the in-memory count first and stores it together with today's date, so the stored
	 * date marks the last day counted.
	 */
	public static void writeOpenScreenCount() {
		Helper.openScreenCount++;
		SharedPreferences.Editor editor = Helper.openScreenCountPreferences.edit();
		int[] _time = Helper.getCurrentDate();
		editor.putInt("open_count", Helper.openScreenCount);
		editor.putInt("year", _time[Helper.YEAR]);
		editor.putInt("month", _time[Helper.MONTH]);
		editor.putInt("day", _time[Helper.DAY]);
		editor.commit();
	}

	/**
	 * Reloads the in-memory count from storage, with 1 when nothing is stored yet; without
	 * preferences the current in-memory value is returned.
	 */
	public  static int getOpenScreenCount() {
		if (Helper.openScreenCountPreferences != null) {
			Helper.openScreenCount = Helper.openScreenCountPreferences.getInt(OPEN_SCREEN_COUNT, 1);
		}
		return Helper.openScreenCount;
	}

	/**
	 * Returns year, month and day in that order, defaulting to 0; callers index it with
	 * Helper.YEAR, MONTH and DAY, so those indexes must match this order.
	 */
	public static int[] readLastOpenScreenShowTime() {
		int[] _time = new int[]{
				Helper.openScreenCountPreferences.getInt("year", 0),
				Helper.openScreenCountPreferences.getInt("month", 0),
				Helper.openScreenCountPreferences.getInt("day", 0)
		};
		return _time;
	}


	/**
	 * A remote frequency of 0 means never show. On the day already stored, showing is allowed only
	 * when the stored count exceeds the frequency; e.g. frequency 3 with count 4 gives true, count
	 * 3 gives false. On any other day the count is reset and true is returned.
	 */
	public static boolean checkOpenScreenLimitation(Context context) {
		boolean isCanshow = false;
		int[] _savedIime = readLastOpenScreenShowTime();
		int _currentCount = getOpenScreenCount();

		int _couter = UmengParamUtil.getInstance(context).getOpenScreenFrequncy();

		int[] _currentTime = Helper.getCurrentDate();
		if (_couter == 0) {
			return false;
		}
		if (_savedIime[Helper.YEAR] == _currentTime[Helper.YEAR] && _savedIime[Helper.MONTH] == _currentTime[Helper.MONTH] && _savedIime[Helper.DAY] == _currentTime[Helper.DAY]) {
			if (_currentCount > _couter) {
				isCanshow = true;
			}
		} else {
			resetOpenScreenLimit();
			isCanshow = true;
		}
		return isCanshow;
	}

	/**
	 * Setting -1 first lets writeOpenScreenCount's increment store 0 with today's date.
	 */
	public static void resetOpenScreenLimit() {
		Helper.openScreenCount = -1;
		writeOpenScreenCount();
	}

	/**
	 * With no preferences the item keeps its blank defaults. Missing start and end times both
	 * default to now, so isInTime's window shrinks to that single moment.
	 */
	public static ItemOpenScreen readOpenPreference() {
		ItemOpenScreen _item = new ItemOpenScreen();

		if (Helper.openScreenPreferences != null) {
			_item.setIsOpen(Helper.openScreenPreferences.getInt(OPEN_SCREEN_IS_OPEN, 0));
			_item.setTitle(Helper.openScreenPreferences.getString(OPEN_SCREEN_TITLE, "魔力盒"));
			_item.setCoverUrl(Helper.openScreenPreferences.getString(OPEN_SCREEN_COVER_URL, "www.openscreen.example"));
			_item.setOptionType(Helper.openScreenPreferences.getInt(OPEN_SCREEN_OPTION_TYPE, OPEN_OPTION_TYPE_WEBVIEW));
			_item.setOptionLink(Helper.openScreenPreferences.getString(OPEN_SCREEN_OPTION_LINK, "www.openscreen.example"));
			_item.setStartTime(Helper.openScreenPreferences.getLong(OPEN_SCREEN_START_TIME, System.currentTimeMillis()));
			_item.setEndTime(Helper.openScreenPreferences.getLong(OPEN_SCREEN_END_TIME, System.currentTimeMillis()));
		}
		return _item;
	}

	/**
	 * Requires isOpen equal to 1 and inclusive bounds; with start 100 and end 200, a time of 200
	 * is still inside.
	 */
	private static boolean isInTime(ItemOpenScreen item) {
		long _currengTime = System.currentTimeMillis();
		if (item.getIsOpen() == 1) {
			if (_currengTime >= item.getStartTime() && _currengTime <= item.getEndTime()) {
				return true;
			}
		}
		return false;
	}

	private boolean isOpenImageExist() {
		String tempFilePath = Environment.getExternalStorageDirectory() + "/openscreen_test/openScreen1";
		return isExist(tempFilePath);
	}

	public static boolean isExist(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	public static String getImgUrlName(String imgUrl) {
		String fileName = null;
		String[] namess = imgUrl.split("\\/");
		fileName = namess[namess.length - 1];
		return fileName;
	}

	/**
	 * Asks for a download when the cached file is missing, when its size on disk differs from the
	 * stored size, or when the item is outside its show window.
	 */
	public static boolean isNeedDownload(ItemOpenScreen openScreen) {
		boolean needDownload = false;
		String fileUrl = openScreen.getCoverUrl();
		String fileName = getImgUrlName(fileUrl);
		String filePath = mbOpenFilePath + fileName;
		File file = new File(filePath);
		if (file.exists()) {
			long fileUrlSize = OpenScreenView.getOpenImageSize();
			if (SDUtil.getPathSize(filePath).longValue() != fileUrlSize) {
				needDownload = true;
			}
			if (!isInTime(openScreen)) {
				needDownload = true;
			}

		} else {
			needDownload = true;
		}
		return needDownload;
	}


	/**
	 * The finish and close listeners are static, so the last view to set one replaces it for every
	 * view; the share and image-loaded listeners belong to each instance.
	 */
	public void setOnOpenScreenFinishListener(OnOpenScreenFinishListener listener) {
		OpenScreenView.onOpenSceeeFinishListener = listener;
	}

	public void setOnShareListener(OnShareListener listener) {
		this.onShareListener = listener;
	}

	public void setOnCloseAnimationFinishListener(OnCloseAnimationFinishListener listener) {
		OpenScreenView.onCloseAnimationFinishListener = listener;
	}

	public void setOnOpenImageLoadedListener(OnOpenImageLoadedListener listener) {
		this.onOpenImageLoadedListener = listener;
	}


	/**
	 * Image-loader callback for the cover; a failed load ends the open screen through the finish
	 * listener without running the fade.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because the loader can call back from its own threads; it lives per
		 * listener, so each view fades in a URI only on its first display.
		 */
		public List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (onOpenSceeeFinishListener != null) {
				onOpenSceeeFinishListener.onOpenSceeenFinish();
			}
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The bitmap is kept so the download button can save the image already shown, and the
			// progress ring starts only once a nonnull image is present.
			tempBitmap = loadedImage;
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
				initDonutProgress();
			}


		}

	}

	/**
	 * The download case stops auto-dismiss before the save starts, so the countdown and the ring
	 * stop closing the cover while it runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.openImageView:
				onGetWebUrl();
				break;
			case R.id.coverDownloadButton:
				MobclickAgent.onEvent(this.context, "OpenScreenDownload");
				setAutoDismiss(false);
				String downloadImgurl = itemOpenScreen.getCoverUrl();
				new downloadImgTask().execute(downloadImgurl);
				break;
			case R.id.coverShareButton:
				if (onShareListener != null) {
					onShareListener.onShareClick();
				}
				break;
			case R.id.timerTextView:
				skipOpenScreen();
				break;
			case R.id.skipLayout:
				MobclickAgent.onEvent(this.context, "skipOpenScreen");
				skipOpenScreen();
				break;

		}

	}


	/**
	 * Turning auto-dismiss off also moves the countdown area and swaps its digits for the fixed
	 * label at once, without waiting for the next tick.
	 */
	public static void setAutoDismiss(boolean value) {
		isAutoDismiss = value;
		if (!value) {
			setTimerToSkip();
		}
	}

	/**
	 * New layout params replace any rules from the layout file and place the timer 30 dp from the
	 * top-left; the countdown number is replaced by a fixed label.
	 */
	private static void setTimerToSkip() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(Helper.dip2px(context, 30), Helper.dip2px(context, 30), 0, 0);
		timerLayout.setLayoutParams(lp);
		timerTextView.setText("跳过");

	}

	/**
	 * Only the webview option type opens anything; other types make the cover click do nothing.
	 * The activity receives the stored link and title as extras.
	 */
	public void onGetWebUrl() {
		if (itemOpenScreen.getOptionType() == OPEN_OPTION_TYPE_WEBVIEW) {
			String openLink = itemOpenScreen.getOptionLink();
			String title = itemOpenScreen.getTitle();
			Intent intent = new Intent(context, JsWebviewActivity.class);
			intent.putExtra("openLink", openLink);
			intent.putExtra("title", title);
			intent.putExtra("isEmotion", "0");
			context.startActivity(intent);
		}
	}


	/**
	 * Decremented before each tick is shown, so the label reads 5 after one second and the count
	 * reaches 0 on the sixth tick.
	 */
	private int recLen = 6;//跳过倒计时提示5秒

	Timer timer = new Timer();

	/**
	 * Built on the constructing thread, so ticks posted from the Timer thread are handled here,
	 * where the views can be changed. While auto-dismiss is off, each tick reapplies the fixed
	 * label instead of a number.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) { // handle message
			switch (msg.what) {
				case 1:
					if (isAutoDismiss) {
						timerTextView.setText(recLen + "");
					} else {
						setTimerToSkip();
					}

					// At zero the count is clamped, both timers stopped and the label hidden. The
					// cover closes only while auto-dismiss is still on.
					if (recLen <= 0) {
						recLen = 0;
						if (timer != null) {
							timer.cancel();
						}
						if (progressTimer != null) {
							progressTimer.cancel();
						}
						if (isAutoDismiss) {
							closeAnimation();
						}
						timerTextView.setVisibility(View.GONE);
					}
					break;
			}
		}
	};

	/**
	 * Runs on the Timer's own thread; it only counts down and posts what 1, leaving all view
	 * changes to the handler.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			recLen--;
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};


	public int openScreenFrequncy = 1;

	/**
	 * Every 100 ms it adds 100 to the ring on the UI thread. With a maximum of 5000, for example,
	 * the ring fills after 50 ticks, about five seconds after the one-second delay. Once full it
	 * closes the cover only while auto-dismiss is on; otherwise it keeps adding on later ticks.
	 */
	TimerTask loadintTimerTask = new TimerTask() {
		@Override
		public void run() {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setMainProgress(progressBar.getMainProgress() + 1 * 100);
					if (progressBar.getMainProgress() >= progressBar.getMaxProgress()) {
						if (isAutoDismiss) {
							skipOpenScreen();
						}
					}
				}
			});

		}
	};

	Timer progressTimer;

	/**
	 * Makes the cover visible and starts the ring after one second, ticking every 100 ms.
	 */
	private void initDonutProgress() {
		openScreenLayout.setVisibility(View.VISIBLE);
		// The progress ring runs on its own Timer so the countdown timer is kept, and the later
		// cancel in skipOpenScreen stops both schedules.
		progressTimer = new Timer();
		progressTimer.schedule(loadintTimerTask, 1000, 100);
	}


	/**
	 * After this the countdown timer is null, so openAnimation must not run again on this view.
	 */
	private void skipOpenScreen() {
		closeAnimation();
		// The countdown timer, the progress timer and the progress task are cancelled and cleared
		// so that no further ticks can trigger another close.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (loadintTimerTask != null) {
			loadintTimerTask.cancel();
			loadintTimerTask = null;
		}
	}


	/**
	 * Saves the bitmap already shown as "openscreen.png" under the app's base save path, creating
	 * the directory first.
	 */
	private class downloadImgTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String tempFilePath = StorageUtil.getInstance().getBASE_SAVE_PATH();
			boolean saved = false;

			try {
				File tempFile = new File(tempFilePath);
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				Bitmap bitmap = tempBitmap;
				if (bitmap != null) {
					try {
						CommonUtil.getInstance().saveFile(bitmap, "openscreen.png", tempFilePath, true);
						saved = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}

			// Returns null when no image was loaded or the save threw; the path is built by plain
			// joining, so the base path must end with a separator.
			return saved ? tempFilePath + "openscreen.png" : null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result shows nothing; otherwise the file is added to the gallery and its path
			// shown in a long toast.
			if (result == null) {
				return;
			}
			CommonUtil.getInstance().saveImgToGallery(result);

			Toast.makeText(context, "图片保存至： " + result, Toast.LENGTH_LONG).show();
		}
	}

	/** ================interface ================= **/
	public interface OnOpenScreenFinishListener {
		/**
		 * Called when the fade ends, or at once when the cover image fails to load.
		 */
		public void onOpenSceeenFinish();
	}

	public interface OnShareListener {
		/**
		 * Called when the share button is clicked.
		 */
		public void onShareClick();
	}

	public interface OnCloseAnimationFinishListener {
		/**
		 * Called as the fade begins, before the cover is hidden.
		 */
		public void onCloseAnimationFinish();
	}

	public interface OnOpenImageLoadedListener {
		public void onOpenImageloaded();
	}


}
