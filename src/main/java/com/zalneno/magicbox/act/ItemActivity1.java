/*
 * Shows one movie item as a screen split into an image panel and a text panel, filled from the
 * static mMovie, with either a play button or a circular download-progress ring. Views and item
 * state are held in static fields, so the static methods (reFresh, reProgressBar, rePlayButton,
 * the title animations, the gif toggles) work only after onCreate has bound the views. The titles
 * NOMOVIE, NOWIFI and MOVIEERROR pick placeholder layouts; any other title is a real movie, and
 * the local database lookup decides between play button and progress ring. A 30-second
 * downloadTimeOut is re-armed whenever progress changes and cancelled by rePlayButton.
 */
package com.zalneno.magicbox.act;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

public class ItemActivity1 extends BaseActivity {

	/**
	 * Must be assigned before the activity is created, because onCreate reads mMovie.title with no
	 * null check.
	 */
	public static Info_Movie mMovie;
	private RelativeLayout imgLayout;
	private static TextView titleView_1;
	private static TextView titleView_2;
	private static TextView sizeView;
	private static TextView timeView;
	private static TextView percentView;
	private static NetImageView imgView;
	public static ImageView playerView;
	private static MyGifView myGifView;
	private static RelativeLayout barLayout;
	private static LinearLayout titleLayout;
	private static LinearLayout textLayout;
	private static CircleProgress progressBar;
	/**
	 * Kept after binding so afterShare can reload the same image URL.
	 */
	private static String thumbnail;
	public static String picName;
	private static int infos;
	/**
	 * The literal text "null", not a null reference, so the equals calls in reProgressBar and
	 * rePlayButton never throw; placeholder items keep this value and match no real post id.
	 */
	private static String postId = "null";
	public static boolean hasMovie = false;
	public static boolean canPlay = true;
	private static String title;
	private static String size;
	private static String length;
	/**
	 * Starts at -1 so the first progress report in reProgressBar always differs from it and arms
	 * the timeout.
	 */
	private static int tempProgressNum_1 = -1;
	/**
	 * Lets reProgressBar write the size text only once per item; reset to true by onCreate and
	 * reFresh.
	 */
	private static boolean showSize = true;
	private static final String TAG = "ItemActivity 1";
	/**
	 * IMG and TEXT add up to 1, so the two panels fill the screen height; e.g. 1920 px gives 672
	 * and 1248 px.
	 */
	private static final float IMG = 0.35F;
	private static final float TEXT = 0.65F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把布局文件中的内容转化为View对象，然后显示到手机屏幕上
		setContentView(R.layout.item_gallery);
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> onCreate()");
		// Play stays disabled until the database lookup below finds a local file.
		canPlay = false;
		showSize = true;

		// 初始化view
		imgLayout = (RelativeLayout) findViewById(R.id.item_imglayout);
		textLayout = (LinearLayout) findViewById(R.id.item_textlayout);
		titleLayout = (LinearLayout) findViewById(R.id.item_titleview);
		// 修改布局高度
		android.view.ViewGroup.LayoutParams params_img = imgLayout.getLayoutParams();
		// The cast truncates the fraction, so the panel can end up one pixel short.
		params_img.height = (int) (LZX_Constant.SCREENHEIGHT * IMG);
		imgLayout.setLayoutParams(params_img);

		android.view.ViewGroup.LayoutParams params_text = textLayout.getLayoutParams();
		params_text.height = (int) (LZX_Constant.SCREENHEIGHT * TEXT);
		textLayout.setLayoutParams(params_text);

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

		// 判断mMovie信息
		title = mMovie.title;
		Log.i(TAG, "mMovie.title >>>>> " + mMovie.title);
		// Sentinel titles choose placeholder layouts; only the last branch reads postId, videos
		// and thumbnail, so placeholder movies need not carry those fields.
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
			// Shows the progress value left over from earlier, until the saved value is read
			// below.
			progressBar.setMainProgress(progressNum_1);

			// 读取数据库中是否有该视频。有则隐藏进度图标，无则显示；
			final String fileName = dbManager.getPostLocalPath(postId);
			// Play is assumed possible, then turned off again if the post has no local path.
			canPlay = true;
			if (fileName == null) {
				canPlay = false;
				playerView.setVisibility(View.INVISIBLE);
				barLayout.setVisibility(View.VISIBLE);
				progressNum_1 = barPreferences.getInt(
						"progressBar_1", 0);
				Log.d(TAG, "barPreferences.getInt() >>>>> "
						+ progressNum_1);
				progressBar.setMainProgress(progressNum_1);
			}
			// Requires at least one video; the number of download sources of the first video
			// multiplies the size shown below.
			infos = mMovie.videos.get(0).downloadSources.size();
			length = mMovie.length;

			thumbnail = mMovie.thumbnail;
			// Keeps the text after the last slash as the cache file name, e.g. "a/b/c.jpg" gives
			// "c.jpg"; with no slash, lastIndexOf returns -1 and the whole string is used.
			picName = thumbnail.substring(
					thumbnail.lastIndexOf("/") + 1, thumbnail.length());
			final File f_pic = new File(LZX_Constant.BASE_PIC_PATH + picName);
			// A cached copy is decoded from disk; otherwise the image is loaded from the URL and
			// saved(thumbnail) is called with it.
			if (f_pic.exists()) {
				imgView.setImageBitmap(BitmapFactory
						.decodeFile(LZX_Constant.BASE_PIC_PATH + picName));
			} else {
				imgView.setImageUrl(thumbnail);
				saved(thumbnail);
			}
			imgView.setClickable(true);
			titleLayout.setVisibility(View.VISIBLE);

			try {
				// For "【tag】Name《Show》" the first line becomes "Name" and the second "《Show》".
				// With no 】, headParts[1] throws and the whole first part is shown. With no 《,
				// titleParts[1] throws and the outer catch shows the full title on the second
				// line.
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
				// Integer division truncates, e.g. 3,000,000 with one source gives "2", and the
				// size text is left unset when movieSize is 0.
				size = mMovie.movieSize * infos / (1024 * 1024) + "";
				sizeView.setText("文件大小: " + size + "M");
			}
		}

		// Tapping the play button and tapping the image both start playback of the current postId
		// and title.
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

		// Switches the play icon between pressed and normal images; returning false lets the click
		// listener still receive the event.
		playerView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.molihe_item_play:
					if (event.getAction() == MotionEvent.ACTION_UP) {
						playerView.setImageResource(R.drawable.play_nor);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playerView.setImageResource(R.drawable.play_down);
					}
					break;

				}
				return false;
			}
		});

		// Touching the image gives the same pressed feedback on the play button, since both lead
		// to playback.
		imgView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.item_movieimg:
					if (event.getAction() == MotionEvent.ACTION_UP) {
						playerView.setImageResource(R.drawable.play_nor);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playerView.setImageResource(R.drawable.play_down);
					}
					break;

				}
				return false;
			}
		});
	}

	/**
	 * Rebinds the existing views to another movie without recreating the activity. It resets the
	 * per-item state (showSize, tempProgressNum_1, isDLNum_1, postId) first, so progress reports
	 * for the previous movie no longer match.
	 */
	static void reFresh(Info_Movie movie) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> reFresh()");
		showSize = true;
		canPlay = false;
		tempProgressNum_1 = -1;
		isDLNum_1 = "NORMAL";
		mMovie = movie;
		title = mMovie.title;
		postId = "null";
		Log.i(TAG, "mMovie.title >>>>> " + mMovie.title);

		// Cleared here because only the real-movie branch sets its own text.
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
			sizeView.setText("文件大小: 未知");
			timeView.setText("0:00");
		} else {
			postId = mMovie.postId;
			sizeView.setVisibility(View.VISIBLE);			
			// 读取数据库中是否有该视频。有则隐藏进度图标，无则显示；
			final String fileName = dbManager.getPostLocalPath(postId);

			timeView.setVisibility(View.VISIBLE);
			percentView.setText("等待");
			progressBar.setMainProgress(progressNum_1);

			if (fileName == null) {
				canPlay = false;
				playerView.setVisibility(View.INVISIBLE);
				barLayout.setVisibility(View.VISIBLE);
				progressNum_1 = barPreferences.getInt(
						"progressBar_1", 0);
				progressBar.setMainProgress(progressNum_1);
				// If a download is already running, the timeout is armed now; otherwise a stall
				// that never sends a progress report would never be caught.
				if (MoliheManager.currentState.equals("下载中")) {
					Log.d(TAG, "downloadTimeOut will run !!!!!");
					downlaodHandler.removeCallbacks(downloadTimeOut);
					downlaodHandler.postDelayed(downloadTimeOut,
							30000);
				}
			} else {
				// Unlike onCreate, this branch explicitly restores the play button, since the
				// views may still show the previous movie's ring.
				playerView.setVisibility(View.VISIBLE);
				barLayout.setVisibility(View.INVISIBLE);
				canPlay = true;
			}
			infos = mMovie.videos.get(0).downloadSources.size();
			length = mMovie.length;

			thumbnail = mMovie.thumbnail;
			picName = thumbnail.substring(
					thumbnail.lastIndexOf("/") + 1, thumbnail.length());
			final File f_pic = new File(LZX_Constant.BASE_PIC_PATH + picName);
			if (f_pic.exists()) {
				imgView.setImageBitmap(BitmapFactory
						.decodeFile(LZX_Constant.BASE_PIC_PATH + picName));
			} else {
				imgView.setImageUrl(thumbnail);
				saved(thumbnail);
			}

			imgView.setClickable(true);			
			// The ring shows saved progress only when the file isn't local; a playable movie gets
			// an empty ring.
			progressBar.setMainProgress(fileName == null ? progressNum_1 : 0);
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
				size = mMovie.movieSize * infos / (1024 * 1024) + "";
				sizeView.setText("文件大小: " + size + "M");
			} else {
				// Unknown size is shown as "fetching" instead of keeping the previous movie's
				// text.
				sizeView.setText("文件大小: " + "获取中");
			}
			timeView.setText(Helper.parseLength(length));
		}

	}

	/**
	 * hasMovie is false only when the post id equals the TAG string.
	 */
	static void getMovieInfo(Info_Movie movie) {
		mMovie = movie;
		if (!mMovie.postId.equals(TAG)) {
			hasMovie = true;
		} else {
			hasMovie = false;
		}
		Log.d(TAG, TAG + " getMovieInfo " + "hasMovie >>>>> " + hasMovie);
	}

	/**
	 * Ignores reports for any post other than the one shown. A value of 0 shows "waiting" instead
	 * of "0%".
	 */
	public static void reProgressBar(String postID) {
		if (postId.equals(postID)) {
			canPlay = false;
			Log.i(TAG, "MoliheManager.currentProgress >>>>> Progress is running");
			playerView.setVisibility(View.INVISIBLE);
			imgView.setClickable(false);
			barLayout.setVisibility(View.VISIBLE);

			progressNum_1 = MoliheManager.currentProgress;
			progressBar.setMainProgress(progressNum_1);
			if (progressNum_1 == 0) {
				percentView.setText("等待");
			} else {
				percentView.setText(progressNum_1 + "%");
			}

			sizeView.setVisibility(View.VISIBLE);
			// The size is written from the first report only; later reports leave the text alone.
			if (showSize) {
				size = MoliheManager.currentSize + "";
				sizeView.setText("文件大小: " + size + "M");
				showSize = false;
			}
			// The timer is re-armed only when the value changes. For example, if reports say 40
			// again and again for 30 seconds, the pending downloadTimeOut is not pushed back and
			// it runs.
			if (tempProgressNum_1 != progressNum_1) {
				Log.d(TAG, "downlaodHandler >>>>> rePostDelayed");
				tempProgressNum_1 = progressNum_1;
				isDLNum_1 = "RUNNING";
				downlaodHandler.removeCallbacks(downloadTimeOut);
				downlaodHandler.postDelayed(downloadTimeOut, 30000);
			}
		}
	}

	/**
	 * Called when the shown post becomes playable: the ring is replaced by the play button and the
	 * pending timeout is cancelled.
	 */
	public static void rePlayButton(String postID) {
		if (postId.equals(postID)) {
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
	 * For the shown post, slides the text panel left by its own width in 150 ms and hides it when
	 * done. For any other id it hides at once, and clearAnimation first drops any fill-after
	 * offset.
	 */
	public static void startTitleAnimation(String currentPostId) {
		if (currentPostId.equals(mMovie.postId)) {
			TranslateAnimation in = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			in.setDuration(150);
			in.setFillAfter(true);
			in.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					textLayout.setVisibility(View.INVISIBLE);
				}
			});
			textLayout.startAnimation(in);
		} else {
			textLayout.clearAnimation();textLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * For the shown post, slides the text panel in from two widths to the left back to its place
	 * in 250 ms, then makes it visible; other ids are shown at once.
	 */
	public static void endTitleAnimation(String currentPostId) {
		if (currentPostId.equals(mMovie.postId)) {
			TranslateAnimation in = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -2.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			in.setDuration(250);
			in.setFillAfter(true);
			in.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					textLayout.setVisibility(View.VISIBLE);
				}
			});
			textLayout.startAnimation(in);
		}else {
			textLayout.clearAnimation();textLayout.setVisibility(View.VISIBLE);
		}
	}

	public static void reNoWIfi() {
	}

	/**
	 * Reloads the image from the stored thumbnail URL, not from the cached file.
	 */
	public static void afterShare() {
		imgView.setImageUrl(thumbnail);		
	}

	/**
	 * The gif is shown again by reFresh for a NOMOVIE item or by showDotGif.
	 */
	public static void hideDotGif() {
		myGifView.setVisibility(View.INVISIBLE);
	}

	public static void showDotGif() {
		myGifView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted 30 s after the last progress change; when it runs it marks the download as TIMEOUT
	 * and calls HomeActivity.reCreateAction().
	 */
	public static Runnable downloadTimeOut = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "downloadTimeOut is running !!!!!");
			isDLNum_1 = "TIMEOUT";
			HomeActivity.reCreateAction();
		}
	};
}
