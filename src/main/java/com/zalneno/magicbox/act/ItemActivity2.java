/*
 * Shows one movie card: a thumbnail, a two-line title, duration, size and a circular
 * download-progress bar. The views and the current movie are kept in static fields, so that other
 * classes can repaint the card through static methods. Those methods work only after onCreate has
 * bound the views, and onCreate needs mMovie to be set first, for example through getMovieInfo.
 * The title field selects one of four modes: the sentinels "NOMOVIE", "NOWIFI" and "MOVIEERROR",
 * or a real movie. Progress updates restart a 30-second watchdog, and the play button or a refresh
 * cancels it.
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

public class ItemActivity2 extends BaseActivity {
	private static final String TAG = "ItemActivity 2";
	private RelativeLayout imgLayout;
	/**
	 * Static so that reFresh, reProgressBar and the other static methods can reach views bound by
	 * the last onCreate.
	 */
	private static LinearLayout textLayout;
	private static LinearLayout titleLayout;
	private static TextView titleView_1;
	private static TextView titleView_2;
	private static TextView timeView;
	public static ImageView playerView;
	private static NetImageView imgView;
	/**
	 * The literal "null" matches no real id, so reProgressBar and rePlayButton ignore progress
	 * events until a real movie's postId is stored here.
	 */
	private static String postId = "null";
	public static Info_Movie mMovie;
	public static boolean hasMovie = false;
	private static TextView percentView;
	private static CircleProgress progressBar;
	private static RelativeLayout barLayout;
	private static TextView sizeView;
	private static int infos;
	private static String length;
	private static String thumbnail;
	public static String picName;
	private static String title;
	private static String size;
	/**
	 * Cleared while a download is pending and set once a local file exists for postId; it is
	 * public so that other classes can read it.
	 */
	public static boolean canPlay = true;
	/**
	 * The last progress value that armed the watchdog; -1 makes the first real progress value
	 * count as a change.
	 */
	private static int tempProgressNum_2 = -1;
	/**
	 * Lets reProgressBar write the reported size only once after each onCreate or reFresh.
	 */
	private static boolean showSize = true;
	private static MyGifView myGifView;

	// Fires when the download progress has not changed for 30 seconds
	public static Runnable downloadTimeOut = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "downloadTimeOut is running !!!!!");
			isDLNum_2 = "TIMEOUT";
			HomeActivity.reCreateAction();
		}
	};
	/**
	 * Screen-height shares for the image and text areas; on a 1280-pixel screen they give 448 and
	 * 832 pixels.
	 */
	private static final float IMG = 0.35f;
	private static final float TEXT = 0.65f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canPlay = false;
		this.setContentView(R.layout.item_gallery);
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> onCreate()");
		showSize = true;
		imgLayout = (RelativeLayout) findViewById(R.id.item_imglayout);
		textLayout = (LinearLayout) findViewById(R.id.item_textlayout);
		titleLayout = (LinearLayout) findViewById(R.id.item_titleview);
		ViewGroup.LayoutParams params = imgLayout.getLayoutParams();
		params.height = (int) (LZX_Constant.SCREENHEIGHT * IMG);
		imgLayout.setLayoutParams(params);
		params = textLayout.getLayoutParams();
		params.height = (int) (LZX_Constant.SCREENHEIGHT * TEXT);
		textLayout.setLayoutParams(params);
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
		Log.d(TAG, "mMovie.title >>>>> "+mMovie.title);
		// Placeholder shown while no movie is ready yet; the bar stays visible and taps are
		// disabled.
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
			progressBar.setMainProgress(progressNum_2);
			String path = dbManager.getPostLocalPath(postId);
			canPlay = true;
			if (path == null) {
				canPlay = false;
				playerView.setVisibility(View.INVISIBLE);
				barLayout.setVisibility(View.VISIBLE);
				progressNum_2 = barPreferences.getInt("progressBar_2", 0);
				Log.d(TAG, "barPreferences.getInt() >>>>> "+progressNum_2);
				progressBar.setMainProgress(progressNum_2);
				percentView.setText(String.valueOf(progressNum_2)+"%");
			}
			// Counts the first video's download sources; the size shown below is multiplied by
			// this count.
			infos = mMovie.videos.get(0).downloadSources.size();
			length = mMovie.length;
			thumbnail = mMovie.thumbnail;
			picName = thumbnail.substring(
					thumbnail.lastIndexOf("/") + 1,
					thumbnail.length());
			File file = new File(LZX_Constant.BASE_PIC_PATH
						+ picName);
				// Uses the cached picture when it exists; otherwise the image loads from the URL
				// and saved() is given the URL.
				if (file.exists()) {
					imgView.setImageBitmap((BitmapFactory.decodeFile(LZX_Constant.BASE_PIC_PATH
							+ picName)));
				} else {
					imgView.setImageUrl(thumbnail);
					saved(thumbnail);
				}
			imgView.setClickable(true);
			titleLayout.setVisibility(View.VISIBLE);
			// "【A】B《C》" shows "B" and "《C》". Without "】", headParts[1] throws and "【A" or the text
			// before "《" is shown. Without "《", titleParts[1] throws and the full title goes to the
			// second line with an empty first line.
			try {
				String[] titleParts = title.split("《");
				try {
					String[] headParts = titleParts[0].split("】");
					titleView_1.setText(headParts[1]);
				} catch (Exception e) {
					titleView_1.setText(titleParts[0]);
				}
				titleView_2.setText("《" + titleParts[1]);
			} catch (Exception e2) {
				titleView_1.setText("");
				titleView_2.setText(title);
			}
			hasMovie = true;
			timeView.setText(Helper.parseLength(length));
			if (mMovie.movieSize != 0) {
				// Integer division by 1048576 turns bytes into whole megabytes: 52428800 bytes
				// with 2 sources gives 104857600 / 1048576 = 100, shown as "100M".
				size = String.valueOf(mMovie.movieSize*infos/1048576);
				sizeView.setText("文件大小: " + size+"M");
			}
		}
		// Both listeners read postId and title when tapped, so after a reFresh they play the new
		// movie.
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
		// Returning false leaves the event unconsumed, so the click listener still fires; press
		// and release only swap the play icon.
		playerView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.molihe_item_play) {
					if (event.getAction() == MotionEvent.ACTION_UP ) {
						playerView.setImageResource(R.drawable.play_nor);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playerView.setImageResource(R.drawable.play_down);
					}
				}
				return false;
			}
		});
		// A press on the thumbnail changes the play icon in the same way.
		imgView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (v.getId() == R.id.item_movieimg) {
							if (event.getAction() == MotionEvent.ACTION_UP ) {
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
	/**
	 * Repaints the card for a new movie without recreating the activity; it relies on the views
	 * bound in onCreate.
	 */
	static void reFresh(Info_Movie mmovie) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> reFresh()");
		showSize = true;
		canPlay = false;
		// Resets the watchdog state first, so a timer armed for the previous movie cannot fire for
		// this one.
		tempProgressNum_2 = -1;
		isDLNum_2 = "NORMAL";
		downlaodHandler.removeCallbacks(downloadTimeOut);
		// Until the real-movie branch sets it, progress and play events for the old id no longer
		// match.
		postId = "null";
		mMovie = mmovie;
		title = mMovie.title;
		Log.i(TAG, "mMovie.title >>>>> "+mMovie.title);
		percentView.setText("0%");
		// Unlike onCreate, these branches also reset the image, the bar and the duration text,
		// because the views still show the previous movie.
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
		}  else if (title.equals("NOWIFI")) {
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
			progressBar.setMainProgress(progressNum_2);
			if (path == null) {
				canPlay = false;
				playerView.setVisibility(View.INVISIBLE);
				barLayout.setVisibility(View.VISIBLE);
				progressNum_2 = barPreferences.getInt("progressBar_2", 0);
				progressBar.setMainProgress(progressNum_2);
				percentView.setText(String.valueOf(progressNum_2)+"%");
				// Arms the watchdog right away when the manager reports the downloading state, so
				// a download that stalls before its first update still times out after 30 seconds.
				if (MoliheManager.currentState.equals("下载中")) {
					Log.d(TAG, "downloadTimeOut will run !!!!!");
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
			picName = thumbnail.substring(
					thumbnail.lastIndexOf("/") + 1,
					thumbnail.length());
			File file = new File(LZX_Constant.BASE_PIC_PATH
					+ picName);
				if (file.exists()) {
					imgView.setImageBitmap((BitmapFactory.decodeFile(LZX_Constant.BASE_PIC_PATH
							+ picName)));
				} else {
					imgView.setImageUrl(thumbnail);
					saved(thumbnail);
				}
			imgView.setClickable(true);
			// A local file means nothing is downloading, so the bar is reset to 0; otherwise it
			// keeps the stored progress.
			progressBar.setMainProgress(path == null ? progressNum_2 : 0);
			titleLayout.setVisibility(View.VISIBLE);
			// Same title split as in onCreate.
			try {
				String[] titleParts = title.split("《");
				try {
					String[] headParts = titleParts[0].split("】");
					titleView_1.setText(headParts[1]);
				} catch (Exception e) {
					titleView_1.setText(titleParts[0]);
				}
				titleView_2.setText("《" + titleParts[1]);
			} catch (Exception e2) {
				titleView_1.setText("");
				titleView_2.setText(title);
			}
			hasMovie = true;
			// Size 0 is treated as still unknown and shows a placeholder, which reProgressBar
			// later replaces with the manager's size.
			if (mMovie.movieSize != 0) {
				size = String.valueOf(mMovie.movieSize*infos/1048576);
				sizeView.setText("文件大小: " + size+"M");
			} else {
				sizeView.setText("文件大小: 获取中");
			}
			timeView.setText(Helper.parseLength(length));
		}
	}

	/**
	 * Sets hasMovie to false only when postId equals TAG, "ItemActivity 2"; any other id counts as
	 * a movie.
	 */
	static void getMovieInfo(Info_Movie mmovie) {
		mMovie = mmovie;
		if (!mMovie.postId.equals(TAG)) {
			hasMovie = true;
		} else {
			hasMovie = false;
		}
		Log.d(TAG, TAG+ " getMovieInfo hasMovie >>>>> "+hasMovie);
	}

	/**
	 * Takes effect only for the movie on this card; it reads MoliheManager's current progress and
	 * size and hides the play button while the download runs.
	 */
	public static void reProgressBar(String postID) {
		if (postId.equals(postID)) {
			canPlay = false;
			Log.i(TAG, "MoliheManager.currentProgress >>>>> Progress is running");
			playerView.setVisibility(View.INVISIBLE);
			imgView.setClickable(false);
			barLayout.setVisibility(View.VISIBLE);
			progressNum_2 = MoliheManager.currentProgress;
			progressBar.setMainProgress(progressNum_2);
			// Progress 0 shows the waiting text instead of "0%".
			if (progressNum_2 == 0) {
				percentView.setText("等待");
			} else {
				percentView.setText(String.valueOf(progressNum_2)+"%");
			}
			sizeView.setVisibility(View.VISIBLE);
			if (showSize) {
				size = String.valueOf(MoliheManager.currentSize);
				sizeView.setText("文件大小: " + size+"M");
				showSize = false;
			}
			// Re-arms the 30-second watchdog only when the value changes. Repeated reports of the
			// same percentage, for example 42 then 42, leave the timer running, so the timeout
			// fires 30 seconds after the last real change.
			if (tempProgressNum_2 != progressNum_2) {
				Log.d(TAG, "downlaodHandler >>>>> rePostDelayed");
				tempProgressNum_2 = progressNum_2;
				isDLNum_2 = "RUNNING";
				downlaodHandler.removeCallbacks(downloadTimeOut);
				downlaodHandler.postDelayed(downloadTimeOut, 30000);
			}
		}
	}
	/**
	 * Called for the card's postId once the file is ready; it shows the play button, makes the
	 * image clickable and cancels the watchdog.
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
	 * For the current movie, it slides the text block left by its own width over 150 ms; fillAfter
	 * keeps it there until it is hidden. Any other id hides it at once, with no animation.
	 */
	public static void startTitleAnimation(String id) {
		if (id.equals(mMovie.postId)) {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, 
					Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF, 
					0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(150);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					textLayout.setVisibility(View.INVISIBLE);
				}
			});
			textLayout.startAnimation(animation);
		}else {
			textLayout.clearAnimation();
			textLayout.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Brings the text block in from two widths to the left over 250 ms and makes it visible at the
	 * end; any other id shows it at once.
	 */
	public static void endTitleAnimation(String id) {
		if (id.equals(mMovie.postId)) {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-2.0f, 
					Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 
					0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(250);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					textLayout.setVisibility(View.VISIBLE);
				}
			});
			textLayout.startAnimation(animation);
		}else {
			textLayout.clearAnimation();
			textLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public static void reNoWIfi() {
	}
	/**
	 * Loads the thumbnail again from its URL; it uses the thumbnail set by the last onCreate or
	 * reFresh.
	 */
	public static void afterShare() {
		imgView.setImageUrl(thumbnail);
	}
	/**
	 * Hides the animated indicator, which reFresh shows again for the "NOMOVIE" placeholder.
	 */
	public static void hideDotGif() {
		myGifView.setVisibility(View.INVISIBLE);
	}
	public static void showDotGif() {
		myGifView.setVisibility(View.VISIBLE);
	}
}
