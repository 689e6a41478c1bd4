/*
 * Shows one movie card: a thumbnail, a title split over two lines, the length, the size, and
 * either a play button or a circular download progress bar. onCreate builds the card from the
 * static mMovie, so mMovie must be set first, for example through getMovieInfo(Info_Movie). The
 * views are kept in static fields so that the static methods can update the card later. reFresh
 * swaps in another movie, while reProgressBar and rePlayButton react only to events whose post id
 * equals postId. The titles NOMOVIE, NOWIFI and MOVIEERROR select special layouts, and
 * downloadTimeOut fires when progress stops changing for 30 seconds.
 */
package com.zalneno.magicbox.act;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.molihe.MoliheManager;
import com.dorrono.libs.magicbaselib.utils.view.circular.CircleProgress;
import com.zalneno.magicbox.view.MyGifView;
import com.zalneno.magicbox.widget.NetImageView;

import java.io.File;

public class ItemActivity3 extends BaseActivity {
	private static final String TAG = "ItemActivity 3";
	/**
	 * IMG and TEXT split the screen height between the image area and the text area, 35% and 65%,
	 * so together they fill the full height.
	 */
	private static final float IMG = (float) 0.35;
	private static final float TEXT = (float) 0.65;

	/**
	 * Number of download sources of the first video; the shown file size is multiplied by it.
	 */
	private static int infos;
	private static String thumbnail;
	private static String length;
	private static String size;

	private RelativeLayout imgLayout;
	private static LinearLayout textLayout;
	private static NetImageView imgView;
	private static TextView titleView_1;
	private static TextView titleView_2;
	private static TextView sizeView;
	private static TextView timeView;
	public static ImageView playerView;
	private static RelativeLayout barLayout;
	private static TextView percentView;
	private static CircleProgress progressBar;
	private static LinearLayout titleLayout;
	private static MyGifView myGifView;

	/**
	 * Last progress value for which the timeout was re-armed. Starting at -1 means the first
	 * progress report always arms it, because real progress is never -1; reFresh resets it to -1.
	 */
	private static int tempProgressNum_3 = -1;

	public static String picName;
	private static String title;
	public static boolean hasMovie = false;

	/**
	 * Stays the string "null" in the special-title states, so reProgressBar and rePlayButton
	 * ignore events until a real movie sets its id.
	 */
	private static String postId = "null";

	public static Info_Movie mMovie;
	public static boolean canPlay = true;

	/**
	 * Lets reProgressBar write the size text only once after each onCreate or reFresh, not on
	 * every progress tick.
	 */
	private static boolean showSize = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_gallery);
		// Cleared before initComponent, which sets it to true again only when a real movie is
		// shown.
		canPlay = false;
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> onCreate()");
		showSize = true;
		initComponent();
		getMovieInfo();
	}

	private void getMovieInfo() {

		playerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo(postId, title);
			}
		});
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo(postId, title);
			}
		});
		// Both touch listeners return false, so the event is not consumed and the click listeners
		// still get to start playback; they only swap the pressed and normal play icons.
		playerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.molihe_item_play) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						playerView.setImageResource(R.drawable.play_nor);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playerView.setImageResource(R.drawable.play_down);
					}
				}
				return false;
			}
		});

		imgView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.item_movieimg) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						playerView.setImageResource(R.drawable.play_nor);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playerView.setImageResource(R.drawable.play_down);
					}
				}
				return false;
			}
		});

	}

	private void initComponent() {
		imgLayout = (RelativeLayout) findViewById(R.id.item_imglayout);
		textLayout = (LinearLayout) findViewById(R.id.item_textlayout);
		titleLayout = (LinearLayout) findViewById(R.id.item_titleview);

		ViewGroup.LayoutParams imgParams = imgLayout.getLayoutParams();
		// Casting to int truncates, so the two heights can add up to a pixel less than the screen
		// height.
		imgParams.height = (int) (LZX_Constant.SCREENHEIGHT * IMG);
		imgLayout.setLayoutParams(imgParams);
		ViewGroup.LayoutParams textParams = textLayout.getLayoutParams();
		textParams.height = (int) (LZX_Constant.SCREENHEIGHT * TEXT);
		textLayout.setLayoutParams(textParams);

		barLayout = (RelativeLayout) findViewById(R.id.bar_layout);

		imgView = (NetImageView) findViewById(R.id.item_movieimg);
		titleView_1 = (TextView) findViewById(R.id.item_title1);
		titleView_2 = (TextView) findViewById(R.id.item_title2);
		sizeView = (TextView) findViewById(R.id.item_size);
		timeView = (TextView) findViewById(R.id.item_time);

		playerView = (ImageView) findViewById(R.id.molihe_item_play);

		percentView = (TextView) findViewById(R.id.item_percent);
		progressBar = (CircleProgress) findViewById(R.id.molihe_item_bar);
		progressBar.setMainProgress(0);
		myGifView = (MyGifView) findViewById(R.id.myGifView);

		title = mMovie.title;
		Log.i(TAG, "mMovie.title >>>>> " + mMovie.title);
		// The title doubles as a state marker: NOMOVIE shows the downloading text with the bar,
		// NOWIFI shows the no-wifi image and strings, and MOVIEERROR hides the play button and
		// bar. Only the last branch treats it as a real title.
		if (title.equals("NOMOVIE")) {
			timeView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText("");
			titleView_2.setText("正在下载中，请稍后！");
			playerView.setVisibility(View.INVISIBLE);
			hasMovie = false;
			imgView.setClickable(false);
			barLayout.setVisibility(View.VISIBLE);
		} else if (title.equals("NOWIFI")) {
			imgView.setImageResource(R.drawable.no_wifi);
			imgView.setClickable(false);
			timeView.setVisibility(View.INVISIBLE);
			sizeView.setVisibility(View.INVISIBLE);
			hasMovie = false;
			playerView.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText(getResources().getText(R.string.nowifi_1));
			titleView_2.setText(getResources().getText(R.string.nowifi_2));
			barLayout.setVisibility(View.INVISIBLE);
		} else if (title.equals("MOVIEERROR")) {
			timeView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.INVISIBLE);
			playerView.setVisibility(View.INVISIBLE);
			imgView.setClickable(false);
			hasMovie = false;
			barLayout.setVisibility(View.INVISIBLE);
		} else {
			timeView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.VISIBLE);
			postId = mMovie.postId;
			percentView.setText("等待");
			progressBar.setMainProgress(progressNum_3);
			// A null local path means the movie has not been downloaded yet. In that case the bar
			// replaces the play button, and it resumes from the value saved under "progressBar_3",
			// defaulting to 0.
			String path = dbManager.getPostLocalPath(postId);
			canPlay = true;
			if (null == path) {
				canPlay = false;
				playerView.setVisibility(View.INVISIBLE);
				barLayout.setVisibility(View.VISIBLE);
				progressNum_3 = barPreferences.getInt("progressBar_3", 0);
				Log.d(TAG, "barPreferences.getInt() >>>>> " + progressNum_3);
				progressBar.setMainProgress(progressNum_3);
				percentView.setText(progressNum_3 + "%");
			}
			// Expects mMovie.videos to hold at least one entry; get(0) throws otherwise.
			infos = mMovie.videos.get(0).downloadSources.size();
			length = mMovie.length;
			thumbnail = mMovie.thumbnail;
			// Keeps the text after the last "/", so "a/b/c.jpg" becomes "c.jpg". With no slash,
			// lastIndexOf gives -1, so the whole string is kept. A cached file with that name
			// under BASE_PIC_PATH is decoded from disk; otherwise the URL is loaded and
			// saved(thumbnail) is called.
			picName = thumbnail.substring(thumbnail.lastIndexOf("/") + 1,
					thumbnail.length());
			File file = new File(LZX_Constant.BASE_PIC_PATH + picName);
			if (file.exists()) {
				imgView.setImageBitmap(BitmapFactory
						.decodeFile(LZX_Constant.BASE_PIC_PATH + picName));
			} else {
				imgView.setImageUrl(thumbnail);
				saved(thumbnail);
			}
			imgView.setClickable(true);
			titleLayout.setVisibility(View.VISIBLE);
			try {
				// Example: "【A】B《C》" shows "B" on the first line and "《C》" on the second. Without
				// "】", the first line gets the text before "《". Without "《", titleParts[1] throws, so
				// the first line is empty and the second line holds the whole title.
				String[] titleParts = title.split("《");
				try {
					String[] headParts = titleParts[0].split("】");
					titleView_1.setText(headParts[1]);
				} catch (Exception e) {
					titleView_1.setText(titleParts[0]);
				}
				titleView_2.setText("《" + titleParts[1]);
			} catch (Exception e) {
				titleView_1.setText("");
				titleView_2.setText(title);
			}
			hasMovie = true;
			timeView.setText(Helper.parseLength(length));
			if (mMovie.movieSize != 0) {
				// The size is divided by 1048576 (2^20) for display in M. For example, movieSize
				// 52428800 with 2 sources gives 104857600 / 1048576 = 100. The size text is
				// skipped when movieSize is 0.
				size = String.valueOf(mMovie.movieSize * infos / 1048576);
				sizeView.setText("文件大小: " + size + "M");
			}
		}
	}

	/**
	 * Repoints the already built card at a new movie without recreating the activity, so views set
	 * up in onCreate must exist. It resets postId, the timeout marker, showSize and canPlay first,
	 * so nothing left over from the previous movie matches or shows.
	 */
	static void reFresh(Info_Movie MovieInfo) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> reFresh()");
		showSize = true;
		canPlay = false;
		tempProgressNum_3 = -1;
		isDLNum_3 = "NORMAL";
		mMovie = MovieInfo;
		title = mMovie.title;
		postId = "null";
		Log.i(TAG, "mMovie.title >>>>> " + mMovie.title);
		// Cleared up front because only the branches that show the bar write it again.
		percentView.setText("0%");
		if (title.equals("NOMOVIE")) {
			progressBar.setMainProgress(0);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText("");
			titleView_2.setText("正在下载中，请稍后！");
			timeView.setText("0:0");
			myGifView.setVisibility(View.VISIBLE);
			imgView.setImageResource(R.drawable.default_img);
			sizeView.setVisibility(View.INVISIBLE);
			playerView.setVisibility(View.INVISIBLE);
			hasMovie = false;
			imgView.setClickable(false);
			barLayout.setVisibility(View.VISIBLE);
		} else if (title.equals("NOWIFI")) {
			imgView.setImageResource(R.drawable.no_wifi);
			playerView.setVisibility(View.INVISIBLE);
			imgView.setClickable(false);
			timeView.setVisibility(View.INVISIBLE);
			hasMovie = false;
			sizeView.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText(R.string.nowifi_1);
			titleView_2.setText(R.string.nowifi_2);
			barLayout.setVisibility(View.INVISIBLE);
		} else if (title.equals("MOVIEERROR")) {
			playerView.setVisibility(View.INVISIBLE);
			imgView.setClickable(false);
			sizeView.setVisibility(View.INVISIBLE);
			barLayout.setVisibility(View.INVISIBLE);
			hasMovie = false;
			progressBar.setMainProgress(0);
			imgView.setImageResource(R.drawable.default_img);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText(R.string.not_found);
			titleView_2.setText("");
			sizeView.setText("文件大小: " + "未知");
			timeView.setText("0:00");
		} else {
			postId = mMovie.postId;
			sizeView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			String path = dbManager.getPostLocalPath(postId);
			percentView.setText("等待");
			progressBar.setMainProgress(progressNum_3);
			// While not downloaded, the 30-second timeout is armed only if the manager's state
			// equals the downloading string; removeCallbacks first ensures only one pending
			// timeout exists.
			if (null == path) {
				canPlay = false;
				playerView.setVisibility(View.INVISIBLE);
				barLayout.setVisibility(View.VISIBLE);
				progressNum_3 = barPreferences.getInt("progressBar_3", 0);
				progressBar.setMainProgress(progressNum_3);
				if (MoliheManager.currentState.equals("下载中")) {
					Log.d(TAG, "downloadTimeOut will run !!!!!");
					downlaodHandler.removeCallbacks(downloadTimeOut);
					downlaodHandler.postDelayed(downloadTimeOut, 30000);
				}
			} else {
				playerView.setVisibility(View.VISIBLE);
				barLayout.setVisibility(View.INVISIBLE);
				canPlay = true;
			}
			infos = mMovie.videos.get(0).downloadSources.size();
			length = mMovie.length;
			thumbnail = mMovie.thumbnail;
			picName = thumbnail.substring(thumbnail.lastIndexOf("/") + 1,
					thumbnail.length());
			File file = new File(LZX_Constant.BASE_PIC_PATH + picName);
			if (file.exists()) {
				imgView.setImageBitmap(BitmapFactory
						.decodeFile(LZX_Constant.BASE_PIC_PATH + picName));
			} else {
				imgView.setImageUrl(thumbnail);
				saved(thumbnail);
			}
			imgView.setClickable(true);
			// Sets the bar again from the final path check. This overrides the earlier call at the
			// start of the branch, which used the progressNum_3 value from before it was reloaded
			// from preferences.
			progressBar.setMainProgress(null == path ? progressNum_3 : 0);
			titleLayout.setVisibility(View.VISIBLE);
			try {
				String[] titleParts = title.split("《");
				try {
					String[] headParts = titleParts[0].split("】");
					titleView_1.setText(headParts[1]);
				} catch (Exception e) {
					titleView_1.setText(titleParts[0]);
				}
				titleView_2.setText("《" + titleParts[1]);
			} catch (Exception e) {
				titleView_1.setText("");
				titleView_2.setText(title);
			}
			hasMovie = true;
			if (mMovie.movieSize != 0) {
				size = String.valueOf(mMovie.movieSize * infos / 1048576);
				sizeView.setText("文件大小: " + size + "M");
			} else {
				// Unlike initComponent, a size of 0 here shows a placeholder instead of leaving
				// the previous movie's size text.
				sizeView.setText("文件大小: " + "获取中");
			}
			timeView.setText(Helper.parseLength(length));
		}
	}

	// 获取movieInfo
	static void getMovieInfo(Info_Movie movieInfo) {
		mMovie = movieInfo;
		// hasMovie is false only when the movie's postId equals the TAG string.
		if (!mMovie.postId.equals(TAG)) {
			hasMovie = true;
		} else {
			hasMovie = false;
		}
		Log.d(TAG, TAG + " getMovieInfo hasMovie >>>>> " + hasMovie);
	}

	// 更新圆圈
	public static void reProgressBar(String currentPostId) {
		// Progress reports for any other post are ignored. A matching report hides the play
		// button, disables the image click and shows the bar.
		if (postId.equals(currentPostId)) {
			canPlay = false;
			Log.i(TAG, "MoliheManager.currentProgress >>>>> Progress is running");
			playerView.setVisibility(View.INVISIBLE);
			imgView.setClickable(false);
			barLayout.setVisibility(View.VISIBLE);
			progressNum_3 = MoliheManager.currentProgress;
			progressBar.setMainProgress(progressNum_3);
			// A progress of 0 shows the waiting text instead of "0%".
			if (progressNum_3 == 0) {
				percentView.setText("等待");
			} else {
				percentView.setText(progressNum_3 + "%");
			}
			sizeView.setVisibility(View.VISIBLE);
			if (showSize) {
				size = String.valueOf(MoliheManager.currentSize);
				sizeView.setText("文件大小: " + size + "M");
				showSize = false;
			}

			// The timeout is pushed back 30 seconds only when progress changes. If the same value
			// keeps arriving, the pending runnable is left alone and eventually fires. For
			// example, values 10, 10, 10 arm it once, at the first 10.
			if (tempProgressNum_3 != progressNum_3) {
				Log.d(TAG, "downlaodHandler >>>>> rePostDelayed");
				tempProgressNum_3 = progressNum_3;
				isDLNum_3 = "RUNNING";
				downlaodHandler.removeCallbacks(downloadTimeOut);
				downlaodHandler.postDelayed(downloadTimeOut, 30000);
			}
		}
	}

	// 更新播放按钮
	public static void rePlayButton(String currentPostId) {
		// Called when the download for postId finishes: the card becomes playable, and the pending
		// timeout is cancelled so it cannot fire afterwards.
		if (postId.equals(currentPostId)) {
			Log.i(TAG, "MoliheManager.rePlayButton >>>>> Button is running");
			playerView.setVisibility(View.VISIBLE);
			canPlay = true;
			imgView.setClickable(true);
			barLayout.setVisibility(View.INVISIBLE);
			downlaodHandler.removeCallbacks(downloadTimeOut);
			Log.d(TAG, "downlaodHandler.removeCallbacks(downloadTimeOut)");
		}
	}

	/**
	 * Runs on downlaodHandler after 30 seconds without new progress. It marks the state TIMEOUT
	 * and asks HomeActivity to rebuild through reCreateAction.
	 */
	public static Runnable downloadTimeOut = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "downloadTimeOut is running !!!!!");
			isDLNum_3 = "TIMEOUT";
			HomeActivity.reCreateAction();
		}
	};

	// 设置动画
	private static Animation.AnimationListener transAnimationlistener_in = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the text area after the slide-out ends. Without this, the view would still
			// take touches at its original position, because the animation only moves the drawing.
			textLayout.setVisibility(View.INVISIBLE);
		}
	};
	private static Animation.AnimationListener transAnimationlistener_out = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Makes the text area visible once the slide-in has finished.
			textLayout.setVisibility(View.VISIBLE);
		}
	};

	public static void startTitleAnimation(String currentPostId) {
		if (currentPostId.equals(mMovie.postId)) {
			// Slides the text area left by its own width over 150 ms. setFillAfter keeps it drawn
			// off-screen until the listener hides it.
			Animation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					-1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(150);
			anim.setFillAfter(true);
			anim.setAnimationListener(transAnimationlistener_in);
			textLayout.startAnimation(anim);
		} else {
			// For another post there is no animation: any running animation is cleared and the
			// visibility is set directly, so cards that are not current stay in step.
			textLayout.clearAnimation();
			textLayout.setVisibility(View.INVISIBLE);
		}
	}

	public static void endTitleAnimation(String currentPostId) {
		if (currentPostId.equals(mMovie.postId)) {
			// Slides in from two widths to the left back to its place over 250 ms.
			Animation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(250);
			anim.setFillAfter(true);
			anim.setAnimationListener(transAnimationlistener_out);
			textLayout.startAnimation(anim);
		} else {
			textLayout.clearAnimation();
			textLayout.setVisibility(View.VISIBLE);
		}
	}

	public static void reNoWIfi() {
	}

	public static void afterShare() {
		// Reloads the thumbnail from its URL and does not use the disk copy.
		imgView.setImageUrl(thumbnail);
	}
	
	public static void hideDotGif() {
		// Both dot-gif methods only toggle visibility; reFresh also shows the gif in the NOMOVIE
		// state.
		myGifView.setVisibility(View.INVISIBLE);
	}
	
	public static void showDotGif() {
		myGifView.setVisibility(View.VISIBLE);
	}
}
