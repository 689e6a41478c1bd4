/*
 * Shows one downloadable movie as a home-screen card and drives its download, pause, play and
 * auto-delete states. The constructor inflates item_gallery, splits the height between image and
 * text areas, and wires the listeners. setZalnenoInfo then binds an Info_Movie, either as one of
 * three title placeholders or as a real movie. For a real movie the card is registered as the
 * IDownloadObject of its first download source. Progress callbacks draw the bar, percent and size,
 * and on completion mark the slot finished in Helper's per-slot arrays and settings.
 * startCountDown, the main-thread handler and cancelAutoDelete form a timed delete that a tap on
 * the image can stop.
 */
package com.zalneno.magicbox.UI.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.libs.magicbaselib.utils.view.circular.CircleProgress;
import com.zalneno.comment.CommentConstant;
import com.zalneno.comment.Utils;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.act.AboutActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.download.Downloader;
import com.zalneno.magicbox.download.IDownloadObject;
import com.zalneno.magicbox.find.ActivitySerial;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.find.FragmentHot;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.HttpConnection;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.InfoComment;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.Info_Realstatus;
import com.zalneno.magicbox.service.MoliheService;
import com.zalneno.magicbox.uplayer.PlayerActivity;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.util.MoliheRegister;
import com.zalneno.magicbox.util.MyTipUtil;
import com.zalneno.magicbox.util.RealstatusUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each card is tied to the slot index num, which it uses to read and write Helper's parallel
 * per-slot arrays (pauseState, playerState, localPaths, isFinishs, FINISHS, infoMovies,
 * itemCards). Many view fields are public so that outside code, including showCardLimitView called
 * on another card, can change them directly.
 */
public class ItemCard extends RelativeLayout implements IDownloadObject {
	private static final String TAG = "ItemCard";
	public static final int sec = 9;
	/**
	 * Non-null only while an auto-delete countdown is running. refreshPlayBtn, the image click and
	 * cancelAutoDelete all use timer != null as the test for an active countdown.
	 */
	public Timer timer;
	public int reCountDown = 0;
	/**
	 * Seconds left in the countdown. It is decremented on the Timer thread, shown by handler, and
	 * set back to 9 every time the countdown stops or is cancelled.
	 */
	public int recLen = 9;
	public int num;
	public String is_recent_hot;
	public RelativeLayout homeCommentLayout;
	public TextView commentNumTextView;
	public RelativeLayout imgLayout;
	public LinearLayout textLayout;
	public LinearLayout titleLayout;
	public RelativeLayout barLayout;
	public ImageView imgView;
	public TextView titleView_1;
	public TextView titleView_2;
	public TextView sizeView;
	public TextView timeView;
	public ImageView item_anim;
	public ImageView playerView;
	public ImageView buttonPause;
	public ImageView pauseBg_ImageView;
	public TextView button_resume;
	public TextView percentView;
	public TextView speedTextView;
	public CircleProgress progressBar;
	public ImageView loadingDotAnimation;
	private AnimationDrawable animationDrawable;
	/**
	 * Shown as the speed text by both progress callbacks; showPause sets it back to 0.
	 */
	public int nSpeed = 0;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	public RelativeLayout pauseLayout;
	public RelativeLayout resumeLayout;
	public LinearLayout percentLayout;
	public View speedLineView;
	private TextView text_countdown;
	/**
	 * Static, so each new card overwrites it. All cards and the static getComment path therefore
	 * share the context of the most recently constructed card.
	 */
	private static Context context;
	public RelativeLayout layout_countdown;
	public LinearLayout downloadingInfoLayout;
	public RelativeLayout layout_yinying;
	public RelativeLayout threegtiplayout;
	public ImageView temptopimg;
	public ImageView img_nowifi;
	public ImageView serialView;
	public ImageView hotView;
	public boolean hasMovie = false;
	public boolean canPlay = true;
	/**
	 * Starts as an empty Info_Movie so listeners can read it before the first bind; setZalnenoInfo
	 * replaces it with the bound movie or a placeholder.
	 */
	public Info_Movie mMovie = new Info_Movie();
	/**
	 * Holds "NULL" until a real movie is bound, then the movie id; it is sent to the detail
	 * screen, the comment-count request and getComment.
	 */
	public String Id = "NULL";
	private String title, thumbnail, length, size;
	/**
	 * "0" means the movie has no series, and the serial icon stays hidden; any other value shows
	 * the icon, whose click passes this id to ActivitySerial.
	 */
	public String seriesid = "0";
	/**
	 * count tallies rapid taps on the size view for the hidden info-copy gesture; infos holds the
	 * number of download sources of the first video.
	 */
	private int count = 0, infos;
	/**
	 * Start time in milliseconds of the current two-second tap window on the size view.
	 */
	private long firstTime = 0;
	/**
	 * The last Downloader passed in by a progress callback, so it stays null until the first
	 * callback arrives; pauseAction checks for that.
	 */
	public Downloader downloader;
	public boolean isLimited = false;
	/**
	 * The image and text fractions add up to 1.0 of the screen height. With SCREENHEIGHT 1280, the
	 * image gets (int) 409.6 = 409 px and the text (int) 870.4 = 870 px.
	 */
	private static final float IMG = 0.32f;
	private static final float TEXT = 0.68f;
	private String commentsString = "";
	/**
	 * The last path segment of the thumbnail URL, taken after the final '/'; for ".../a/b.jpg" it
	 * is "b.jpg".
	 */
	public String picName;
	private String md5;

	/**
	 * Leaves the card in its waiting look: percent row and loading dots visible, pause and resume
	 * hidden, play and image unclickable. num must be a valid index into Helper's slot arrays,
	 * because later methods index them with it.
	 */
	public ItemCard(Context context, final int num) {
		super(context);
		ItemCard.context = context;
		this.num = num;
		is_recent_hot = "0";
		seriesid = "0";
		LayoutInflater.from(context).inflate(R.layout.item_gallery, this);
		homeCommentLayout = (RelativeLayout) findViewById(R.id.homeCommentLayout);
		commentNumTextView = (TextView) findViewById(R.id.commentNumTextView);
		imgLayout = (RelativeLayout) findViewById(R.id.item_imglayout);
		textLayout = (LinearLayout) findViewById(R.id.item_textlayout);
		titleLayout = (LinearLayout) findViewById(R.id.item_titleview);

		RelativeLayout.LayoutParams imgParams;
		imgParams = (RelativeLayout.LayoutParams) imgLayout.getLayoutParams();
		// Both heights depend on LZX_Constant.SCREENHEIGHT at construction time; if it is still 0,
		// both areas get zero height.
		imgParams.height = (int) (LZX_Constant.SCREENHEIGHT * IMG);
		imgLayout.setLayoutParams(imgParams);
		RelativeLayout.LayoutParams textParams;
		textParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		textParams.height = (int) (LZX_Constant.SCREENHEIGHT * TEXT);
		textLayout.setLayoutParams(textParams);

		barLayout = (RelativeLayout) findViewById(R.id.bar_layout);
		imgView = (ImageView) findViewById(R.id.item_movieimg);
		titleView_1 = (TextView) findViewById(R.id.item_title1);
		titleView_2 = (TextView) findViewById(R.id.item_title2);
		sizeView = (TextView) findViewById(R.id.item_size);
		timeView = (TextView) findViewById(R.id.item_time);
		item_anim = (ImageView) findViewById(R.id.item_anim);
		playerView = (ImageView) findViewById(R.id.molihe_item_play);
		buttonPause = (ImageView) findViewById(R.id.button_pause);
		pauseBg_ImageView = (ImageView) findViewById(R.id.pauseBg_ImageView);
		button_resume = (TextView) findViewById(R.id.button_resume);
		percentView = (TextView) findViewById(R.id.item_percent);
		speedTextView = (TextView) findViewById(R.id.speedTextView);
		progressBar = (CircleProgress) findViewById(R.id.molihe_item_bar);

		loadingDotAnimation = (ImageView) findViewById(R.id.loadingDotAnimation);
		// The loading-dot image must hold an AnimationDrawable or this cast throws. It is started
		// once here; afterwards only its visibility is toggled.
		animationDrawable = (AnimationDrawable) loadingDotAnimation
				.getDrawable();
		animationDrawable.start();
		pauseLayout = (RelativeLayout) findViewById(R.id.pause_layout);
		resumeLayout = (RelativeLayout) findViewById(R.id.resume_layout);
		percentLayout = (LinearLayout) findViewById(R.id.percent_layout);
		speedLineView = (View) findViewById(R.id.speedLineView);
		progressBar.setMainProgress(0);
		text_countdown = (TextView) findViewById(R.id.text_countdown);
		layout_countdown = (RelativeLayout) findViewById(R.id.layout_countdown);
		downloadingInfoLayout = (LinearLayout) findViewById(R.id.downloadingInfoLayout);
		layout_yinying = (RelativeLayout) findViewById(R.id.layout_yinying);
		threegtiplayout = (RelativeLayout) findViewById(R.id.threegtiplayout);
		temptopimg = (ImageView) findViewById(R.id.temptopimg);
		img_nowifi = (ImageView) findViewById(R.id.item_player_nowifi);
		getRandomNoWifiImage();

		serialView = (ImageView) findViewById(R.id.serialView);
		// seriesid is read at click time, so the click follows whichever movie was bound last.
		serialView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ActivitySerial.class);
				intent.putExtra("seriesid", seriesid);
				context.startActivity(intent);
				MobclickAgent.onEvent(context, "series_in_home");
			}
		});
		hotView = (ImageView) findViewById(R.id.hotView);
		// The play button and image stay unclickable until setZalnenoInfo loads a real movie.
		playerView.setClickable(false);
		imgView.setClickable(false);

		clickComment();

		// A tap on the speed/percent area pauses the download, the same as the pause layout.
		downloadingInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseAction();
			}
		});
		pauseLayout.setVisibility(View.GONE);
		resumeLayout.setVisibility(View.GONE);
		percentLayout.setVisibility(View.VISIBLE);
		percentView.setVisibility(View.VISIBLE);
		loadingDotAnimation.setVisibility(View.VISIBLE);
		showClicknoWifi();
		setCommentsString();

		// The dimmed background shown while paused resumes the download, but only for a card that
		// has not finished.
		pauseBg_ImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mMovie.isFinish)
					resumeAction();
			}
		});

	}

	/**
	 * nextInt(100) returns 0 to 99, so values 0 to 49 (half of them) choose the first image and 50
	 * to 99 the second. Any exception is swallowed, leaving the layout's default image.
	 */
	private void getRandomNoWifiImage() {
		try {
			Random rand = new Random();
			int ramdonNum = rand.nextInt(100);
			if (ramdonNum < 50)
				temptopimg.setImageResource(R.drawable.default_img_nowifi);
			else
				temptopimg.setImageResource(R.drawable.default_img_nowifi01);
		} catch (Exception e) {

		}

	}

	/**
	 * A tap first stops any running auto-delete countdown, then opens ActivityVideoDetail with the
	 * share URL, id, title and commentFrom "0". The slide-up transition is applied through
	 * MoliheRegister.activity, which must be non-null at click time.
	 */
	private void clickComment() {

		homeCommentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "comment_from_card");
				cancelAutoDelete();
				Intent intent = new Intent(context, ActivityVideoDetail.class);
				intent.putExtra("url",
						FragmentHot.getShareUrl(mMovie.sharelink));
				intent.putExtra("id", Id);
				intent.putExtra("title", mMovie.title);
				intent.putExtra("commentFrom", "0");
				context.startActivity(intent);
				MoliheRegister.activity.overridePendingTransition(
						R.anim.bottom_in, R.anim.bottom_out);
			}
		});

	}

	/**
	 * The toast listener is added only when the card cannot play yet and Wi-Fi or 3G is connected
	 * at the moment of the call; nothing here removes it later.
	 */
	private void showClicknoWifi() {
		if (!canPlay) {
			if (Helper.checkWifiNetworkInfo(context)
					|| Helper.check3GNetworkInfo(context))
				layout_yinying.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.click_no_wifi),
								Toast.LENGTH_SHORT).show();
					}
				});

		}
	}

	/**
	 * Slides the text area left by one of its own widths over 150 ms. Fill-after keeps it at the
	 * end position, and the end callback makes it invisible.
	 */
	public void startTitleAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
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
				textLayout.setVisibility(INVISIBLE);
			}

		});
		textLayout.startAnimation(animation);
	}

	/**
	 * Slides the text area in from two widths to the left back to its place over 250 ms, then
	 * makes it visible.
	 */
	public void endTitleAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -2f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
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
				textLayout.setVisibility(VISIBLE);
			}

		});
		textLayout.startAnimation(animation);
	}

	/**
	 * hideTitle and showTitle clear any running slide and its fill-after offset before setting
	 * visibility directly.
	 */
	public void hideTitle() {
		textLayout.clearAnimation();
		textLayout.setVisibility(INVISIBLE);
	}

	public void showTitle() {
		textLayout.clearAnimation();
		textLayout.setVisibility(VISIBLE);
	}

	/**
	 * Resets the progress views, re-applies a persisted pause, stores the movie and registers the
	 * card for the first source. The title then selects the state: "NOMOVIE", "NOWIFI",
	 * "MOVIEERROR" or a real movie. Every path ends by attaching the shared click and touch
	 * listeners and storing md5.
	 */
	public void setZalnenoInfo(Info_Movie info_Movie) {
		playerView.setClickable(false);
		imgView.setClickable(false);
		progressBar.setMainProgress(0);
		percentView.setText("0%");
		speedTextView.setText("0KB/s");
		// mMovie still holds the previous binding here; the new count arrives later through
		// postGetCommentCount and commentNumHandler.
		commentNumTextView.setText(mMovie.commentCount);
		pauseLayout.setVisibility(View.GONE);
		resumeLayout.setVisibility(View.GONE);
		downloadingInfoLayout.setVisibility(View.VISIBLE);
		percentLayout.setVisibility(View.VISIBLE);
		percentView.setVisibility(View.VISIBLE);
		loadingDotAnimation.setVisibility(View.VISIBLE);
		// A pause flag saved for this slot is applied again on every bind, so a paused download
		// stays paused after rebinding.
		if (Helper.pauseState[num] == 1) {
			pauseAction();
		}
		mMovie = info_Movie;
		try {
			// The card registers as the download object for the first source of the first video.
			// "amp;" is stripped so an HTML-escaped "&amp;" becomes "&". A movie without videos
			// only logs here.
			MoliheRegister.register(mMovie.videos.get(0).downloadSources.get(0)
					.replaceAll("amp;", ""), this);
		} catch (Exception e) {
			Log.e(TAG, "mMovie.videos: " + e.getMessage());
		}
		// A null info_Movie makes this read throw, and the card falls back to a fresh "NOMOVIE"
		// placeholder.
		try {
			title = mMovie.title;
		} catch (Exception e) {
			mMovie = new Info_Movie();
			mMovie.title = "NOMOVIE";
			title = mMovie.title;
		}

		// Loading placeholder: the title shows the loading text, playing is disabled, and the bar,
		// time, series and hot views are removed.
		if (title.equals("NOMOVIE")) {
			percentLayout.setVisibility(View.VISIBLE);
			percentView.setVisibility(View.VISIBLE);
			loadingDotAnimation.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.INVISIBLE);
			homeCommentLayout.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText(getResources().getText(R.string.loading_movie));
			playerView.setVisibility(View.INVISIBLE);
			hasMovie = false;
			playerView.setClickable(false);
			imgView.setClickable(false);
			barLayout.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);
			serialView.setVisibility(View.GONE);
			hotView.setVisibility(View.GONE);
			loadingDotAnimation.setVisibility(View.GONE);
			progressBar.setMainProgress(0);

			timeView.setText("0:0");
			// When either Helper limit check is true, the loading look is replaced by the two
			// limited texts and a toast.
			if (Helper.isLimited() || Helper.isShowLimit()) {
				imgView.setVisibility(View.GONE);
				timeView.setVisibility(View.GONE);
				percentLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				sizeView.setVisibility(View.GONE);
				homeCommentLayout.setVisibility(View.GONE);
				titleView_1.setText(getResources().getText(R.string.limited_1));
				titleView_2.setText(getResources().getText(R.string.limited_2));
				Toast.makeText(context, "limite video", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (title.equals("NOWIFI")) {
			// No-network placeholder: progress is hidden, the no-Wi-Fi text is shown, and
			// MyTipUtil is told to show its third layout for this slot.
			percentLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			playerView.setClickable(false);
			imgView.setClickable(false);
			timeView.setVisibility(View.INVISIBLE);
			sizeView.setVisibility(View.INVISIBLE);
			homeCommentLayout.setVisibility(View.INVISIBLE);
			hasMovie = false;
			playerView.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText(getResources().getText(R.string.nowifi_one));
			barLayout.setVisibility(View.VISIBLE);
			MyTipUtil.getInstance().setLayoutThreeLayoutVisible(num);

		} else if (title.equals("MOVIEERROR")) {

			// Error placeholder: progress and play are hidden and the not-found text is shown with
			// a 0:00 time.
			percentLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			timeView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.INVISIBLE);
			homeCommentLayout.setVisibility(View.INVISIBLE);
			playerView.setVisibility(View.INVISIBLE);
			playerView.setClickable(false);
			imgView.setClickable(false);
			hasMovie = false;
			barLayout.setVisibility(View.INVISIBLE);
			progressBar.setMainProgress(0);
			titleLayout.setVisibility(View.VISIBLE);
			titleView_1.setText(getResources().getText(R.string.not_found));
			timeView.setText("0:00");

		} else {
			// Real movie. The hot badge takes precedence: when is_recent_hot is not "0", the
			// serial icon is hidden and seriesid is not read.
			Id = mMovie.id;
			boolean isHot = false;

			is_recent_hot = mMovie.is_recent_hot;

			if (!is_recent_hot.equals("0")) {
				isHot = true;
				hotView.setVisibility(View.VISIBLE);
				serialView.setVisibility(View.GONE);
				serialView.setClickable(false);
			} else {
				hotView.setVisibility(View.GONE);
			}

			if (!isHot) {
				seriesid = info_Movie.seriesid;
				if (!seriesid.equals("0")) {
					serialView.setVisibility(View.VISIBLE);
					serialView.setClickable(true);
				} else {
					serialView.setVisibility(View.GONE);
				}
			}

			timeView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.VISIBLE);
			homeCommentLayout.setVisibility(View.VISIBLE);

			// Finished state and local path come from the slot arrays, not from the movie. Size
			// and play visibility are set here only when playerState for the slot is 0.
			String path = Helper.localPaths[num];
			mMovie.isFinish = Helper.isFinishs[num];
			percentView.setText(getResources().getString(R.string.wait));
			if (Helper.playerState[num] == 0) {
				if (mMovie.isFinish && !path.equals("NULL") && path != null) {
					// Size is shown in whole megabytes by integer division: 15,728,640 bytes /
					// 1,048,576 = 15, giving "15M", and 1,000,000 bytes gives "0M".
					size = Long.toString(new File(path).length() / (1024 * 1024));
					sizeView.setText(getResources().getString(R.string.file_size) + size + "M");
					playerView.setVisibility(View.VISIBLE);
					barLayout.setVisibility(View.INVISIBLE);
					canPlay = true;
				} else {
					sizeView.setText(getResources().getString(R.string.file_size) + "获取中");
					canPlay = false;
					playerView.setVisibility(View.INVISIBLE);
					barLayout.setVisibility(View.VISIBLE);
				}
			}

			Log.i(TAG, "mMovie.videos: " + mMovie.videos);
			// Reads the first video's source list outside any try, so a real movie must have at
			// least one video.
			infos = mMovie.videos.get(0).downloadSources.size();
			length = mMovie.length;
			thumbnail = mMovie.thumbnail;
			picName = thumbnail.substring(thumbnail.lastIndexOf("/") + 1,
					thumbnail.length());
			imgView.setClickable(true);
			playerView.setClickable(true);
			titleLayout.setVisibility(View.VISIBLE);
			String titleString = "";
			try {
				// Puts a line break before each '《'; "Foo《Bar》" becomes "Foo\n《Bar》".
				for (int i = 0; i < title.length(); i++) {
					if (title.charAt(i) == '《') {
						titleString = titleString + "\n《";
					} else {
						titleString = titleString + title.charAt(i);
					}
				}
				titleView_1.setText(titleString);

				// Posting waits until the view has laid out the text, so getLineCount reflects
				// wrapping. A one-line title gets a trailing newline through
				// handlerUpdateSingleLineTitle, giving it two lines of height.
				this.titleView_1.post(new Runnable() {

					@Override
					public void run() {
						int lineCount = titleView_1.getLineCount();
						Log.v("LINE_NUMBERS", lineCount + "");
						if (lineCount == 1) {
							handlerUpdateSingleLineTitle.sendEmptyMessage(1);
						}
					}
				});
				titleView_2.setText("");

			} catch (Exception e) {
				titleView_1.setText(title);
				titleView_2.setText("");
			}
			hasMovie = true;
			try {
				// If Helper.parseLength throws, the time view is hidden instead of showing a bad
				// value.
				timeView.setText(Helper.parseLength(length));
			} catch (Exception e) {

				timeView.setVisibility(View.INVISIBLE);
			}
			// Asynchronous comment-count request; the reply lands in commentNumHandler, which
			// parses it for this Id.
			HttpCenter.postGetCommentCount("" + Id, commentNumHandler);
			MyTipUtil.getInstance().setLayoutThreeLayoutInVisible(num);
			// These locals shadow the fields of the same names; showResume uses the fields.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				String name = info.getTypeName();
				// getTypeName() reports "WIFI" or "MOBILE" for those networks. Any other type, or
				// no active network, shows the overlay and hides the percent row.
				if (!name.equals("WIFI") && !name.equalsIgnoreCase("mobile")) {
					MyTipUtil.getInstance().setlayoutYinyingViewShow(num);
					percentLayout.setVisibility(View.GONE);
				} else {
					MyTipUtil.getInstance().setlayoutYinyingViewHide(num);
					percentLayout.setVisibility(View.VISIBLE);
					speedLineView.setVisibility(View.VISIBLE);
					speedTextView.setVisibility(View.VISIBLE);
				}
				button_resume.setText("暂停");
			} else {
				MyTipUtil.getInstance().setlayoutYinyingViewShow(num);
				percentLayout.setVisibility(View.GONE);
			}
		}

		// The same two listener instances are attached on every bind; they read mMovie and num at
		// event time.
		playerView.setOnClickListener(onClickListener);
		imgView.setOnClickListener(onClickListener);
		pauseLayout.setOnClickListener(onClickListener);
		resumeLayout.setOnClickListener(onClickListener);
		sizeView.setOnClickListener(onClickListener);
		playerView.setOnTouchListener(onTouchListener);
		imgView.setOnTouchListener(onTouchListener);

		// String.valueOf turns a null md5 into the text "null".
		md5 = String.valueOf(mMovie.md5);
	}

	/** Shows the play button on a finished card unless its auto-delete countdown is running. */
	public void refreshPlayBtn() {
		if (mMovie != null && mMovie.isFinish && canPlay && timer == null) {
			playerView.setVisibility(VISIBLE);
		}
	}

	/**
	 * The task runs first after 1 s and then every second on the Timer thread. It decrements
	 * recLen there and hands display and deletion to handler on the main thread. Starting from 9,
	 * the ticks show 8, 7 … 0, and the tenth tick reaches -1, which ends the countdown.
	 */
	public void startCountDown() {
		timeView.setVisibility(INVISIBLE);
		playerView.setVisibility(INVISIBLE);
		layout_countdown.setVisibility(VISIBLE);
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				recLen--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	/**
	 * This only acts while Wi-Fi or 3G is connected. The pause flag is persisted, so setZalnenoInfo
	 * and the progress callbacks re-apply it later. The resume view appears 500 ms after the pause
	 * request.
	 */
	public void pauseAction() {
		if (Helper.checkWifiNetworkInfo(context)
				|| Helper.check3GNetworkInfo(context)) {
			MobclickAgent.onEvent(context, "pause");
			Helper.writePauseStatePreferences(1, num);
			if (downloader != null) {
				downloader.pause();
				// The pause layout stays unclickable until showPause enables it again.
				pauseLayout.setClickable(false);
			}
			// new Handler() binds to the calling thread's Looper, so pauseAction must run on a
			// thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showResume();
				}
			}, 500);
		}
	}

	/**
	 * Resumes only on Wi-Fi, or on 3G when settingAlowed3GDownload is set. It clears the persisted
	 * pause flag, starts MoliheService.download for the slot, and disables the resume layout until
	 * showResume enables it; the pause look appears after 500 ms.
	 */
	private void resumeAction() {
		MobclickAgent.onEvent(context, "continue");
		if (Helper.checkWifiNetworkInfo(context)
				|| (Helper.check3GNetworkInfo(context) && Helper.settingAlowed3GDownload)) {
			Helper.writePauseStatePreferences(0, num);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showPause();
				}
			}, 500);
			MoliheService.download(num);
			resumeLayout.setClickable(false);
		} else if (!Helper.checkWifiNetworkInfo(context)
				&& Helper.check3GNetworkInfo(context)) {
			boolean settingAlowed3GDownload = Helper.settingAlowed3GDownload;
		}
	}

	/**
	 * The positive button logs an analytics event and opens AboutActivity; the negative button
	 * only shows a toast.
	 */
	public void show3GDialog() {
		Dialog mDeleteDialog = new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.no_wifi_warning))
				.setPositiveButton(R.string.setting_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MobclickAgent.onEvent(context, "delete_video");
								Intent intent = new Intent(context,
										AboutActivity.class);
								context.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(context, "3G下载已关闭",
										Toast.LENGTH_SHORT).show();
							}
						}).create();
		mDeleteDialog.show();
	}

	/**
	 * Removes a zero-length file; files with any content are left in place.
	 */
	public void checkPic(File file) {
		if (file.length() == 0L) {
			file.delete();
		}
	}

	/**
	 * Appends one newline to the title so a single-line title takes two lines. It is bound to the
	 * Looper of the thread that builds the card.
	 */
	Handler handlerUpdateSingleLineTitle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			titleView_1.setText(titleView_1.getText() + "\n");

		}
	};

	/**
	 * Download callback. It keeps the downloader for pause and finish handling, updates bar,
	 * percent, speed and size, and on completion marks the slot finished and playable.
	 */
	@Override
	public void updateProgress(Downloader downloader, int compeleteSize,
			int fileSize, String urlstr) {
		this.downloader = downloader;
		progressBar.setMaxProgress(fileSize);
		progressBar.setMainProgress(compeleteSize);

		if (compeleteSize == 0 || fileSize == 0) {
			percentLayout.setVisibility(View.VISIBLE);
			percentView.setVisibility(View.VISIBLE);
			loadingDotAnimation.setVisibility(View.VISIBLE);
			percentView.setText(R.string.wait);
			pauseLayout.setVisibility(View.INVISIBLE);
		} else {
			percentView.setVisibility(View.VISIBLE);
			loadingDotAnimation.setVisibility(View.VISIBLE);
			try {
				// Integer percent from kilobytes: 5,242,880 of 10,485,760 bytes gives
				// 5120*100/10240 = 50%. A fileSize under 1024 makes the divisor 0; the
				// ArithmeticException is caught and the old text stays.
				percentView.setText((compeleteSize / 1024 * 100)
						/ (fileSize / 1024) + "%");
				speedTextView.setText(nSpeed + "KB/s");
			} catch (Exception e) {
			}
		}

		int size = fileSize / (1024 * 1024);
		sizeView.setText(context.getResources()
				.getString(R.string.file_size)
				+ size + "M");

		// Finished when the value just set on the bar reaches the max, or is exactly one short of
		// it; 10,485,759 of 10,485,760 counts as done. fileSize > 0 keeps an unknown size from
		// matching.
		if (fileSize > 0 && ((progressBar.getMainProgress() >= progressBar.getMaxProgress())
				|| (progressBar.getMainProgress() + 1 == progressBar
						.getMaxProgress()))) {
			// Marks the slot finished in memory and in the settings under FINISHS[num]; commit
			// writes synchronously.
			Helper.isFinishs[num] = true;
			mMovie.isFinish = true;
			Helper.settings.edit().putBoolean(Helper.FINISHS[num], true)
					.commit();
			// Stops the downloader and drops its record for urlstr, ignoring any failure.
			try {
				downloader.pause();
				downloader.delete(urlstr);
				downloader.reset();
			} catch (Exception e) {
			}
			Log.i(TAG, "Card[" + num + "] 《" + mMovie.title + "》 is finish");
			playerView.setVisibility(View.VISIBLE);
			canPlay = true;
			imgView.setClickable(true);
			barLayout.setVisibility(View.INVISIBLE);
			Helper.writePlayerStatePreferences(num, 0);
		}

		// A persisted pause flag is re-applied on every callback, so progress arriving for a
		// paused slot pauses the downloader again.
		if (Helper.pauseState[num] == 1) {
			pauseAction();

		}

	}

	/**
	 * Runs on the Looper of the thread that built the card, so speed text can be posted from
	 * background threads.
	 */
	public Handler speedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				speedTextView.setText(msg.arg1 + "KB/s");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * speed is shown as KB/s; passing it through speedHandler lets download threads call this
	 * safely.
	 */
	public void updateDownloadSpeed(int speed) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = speed;
		speedHandler.sendMessage(msg);
	}

	/**
	 * Same drawing and finish test as updateProgress. Here a null downloader is skipped, and the
	 * method neither writes playerState nor re-applies a pause.
	 */
	public void updateYoukuProgress(Downloader downloader, int compeleteSize,
			int fileSize, String urlstr) {
		this.downloader = downloader;
		progressBar.setMaxProgress(fileSize);
		progressBar.setMainProgress(compeleteSize);

		if (compeleteSize == 0 || fileSize == 0) {
			percentLayout.setVisibility(View.VISIBLE);
			percentView.setVisibility(View.VISIBLE);
			loadingDotAnimation.setVisibility(View.VISIBLE);
			percentView.setText(R.string.wait);
			pauseLayout.setVisibility(View.INVISIBLE);
		} else {
			percentView.setVisibility(View.VISIBLE);
			loadingDotAnimation.setVisibility(View.VISIBLE);
			try {
				percentView.setText((compeleteSize / 1024 * 100)
						/ (fileSize / 1024) + "%");
				speedTextView.setText(nSpeed + "KB/s");
			} catch (Exception e) {
			}
		}

		int size = fileSize / (1024 * 1024);
		sizeView.setText(context.getResources()
				.getString(R.string.file_size)
				+ size + "M");

		if (fileSize > 0 && ((progressBar.getMainProgress() >= progressBar.getMaxProgress())
				|| (progressBar.getMainProgress() + 1 == progressBar
						.getMaxProgress()))) {
			Helper.isFinishs[num] = true;
			mMovie.isFinish = true;
			Helper.settings.edit().putBoolean(Helper.FINISHS[num], true)
					.commit();

			if (downloader != null) {
				try {
					downloader.pause();
					downloader.delete(urlstr);
					downloader.reset();
				} catch (Exception e) {
				}
			}

			Log.i(TAG, "Card[" + num + "] 《" + mMovie.title + "》 is finish");
			playerView.setVisibility(View.VISIBLE);
			canPlay = true;
			imgView.setClickable(true);
			barLayout.setVisibility(View.INVISIBLE);

		}

	}

	public void hideDotGif() {
		loadingDotAnimation.setVisibility(View.GONE);
	}

	public void showDotGif() {
		loadingDotAnimation.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches to the downloading look, enables the pause layout and clears the speed counter.
	 */
	public void showPause() {
		pauseLayout.setClickable(true);
		resumeLayout.setVisibility(View.INVISIBLE);
		pauseLayout.setVisibility(View.GONE);
		nSpeed = 0;
		downloadingInfoLayout.setVisibility(View.VISIBLE);
		speedLineView.setVisibility(View.VISIBLE);
		speedTextView.setVisibility(View.VISIBLE);
		pauseBg_ImageView.setVisibility(View.GONE);
		imgView.setClickable(true);
	}

	/**
	 * Switches to the paused look: the info row is hidden, and resume and the dimmed background
	 * are shown. The button text is set only when a network is available.
	 */
	public void showResume() {
		resumeLayout.setClickable(true);
		pauseLayout.setVisibility(View.GONE);
		downloadingInfoLayout.setVisibility(View.GONE);
		resumeLayout.setVisibility(View.VISIBLE);
		button_resume.setVisibility(View.VISIBLE);
		pauseBg_ImageView.setVisibility(View.VISIBLE);
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = connectivityManager.getActiveNetworkInfo();
		if ((info != null && info.isAvailable())) {
			button_resume.setText("暂停");
		}
	}

	/**
	 * One listener shared by the image, play button, pause and resume layouts and the size view,
	 * dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_movieimg:
				Log.e(TAG, "item_movieimg");
				Log.i("7788VIdeoLink",
						mMovie.getYoukuVid(mMovie.videolink));
				if (timer != null) { // 点击图片，有定时器时，说明已经看过了
					// Stops the countdown and plays the scale animation. A background thread then
					// reports the cancellation with the slot's movie id, the current epoch seconds
					// and delete_ns "2"; any error there is ignored.
					MobclickAgent.onEvent(context, "cancel_delete_after_viewed");
					timer.cancel();
					timer = null;
					recLen = 9;
					reCountDown = 0;
					layout_countdown.setVisibility(View.GONE);
					text_countdown.setText("8");
					Animation ani1 = AnimationUtils.loadAnimation(context
							.getApplicationContext(), R.anim.scale_animation);
					item_anim.setVisibility(View.VISIBLE);
					ani1.setAnimationListener(animationListener);
					item_anim.startAnimation(ani1);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Info_Realstatus info_Realstatus = new Info_Realstatus();
								info_Realstatus
										.setId(Helper.infoMovies[num].id);
								info_Realstatus
										.setCancel_auto_delete_time(new StringBuilder(
												String.valueOf(System.currentTimeMillis() / 1000))
												.toString());
								info_Realstatus.setDelete_ns("2");
								HttpCenter.postDatanow(RealstatusUtil
										.getInstance().RealstatustoString(
												info_Realstatus));
							} catch (Exception e) {
							}
						}
					}).start();
				} else {
					// An unfinished movie is paused. A finished one plays through
					// MoliheRegister.activity, unless its link is on youku.com and playerState is
					// 1; then it opens PlayerActivity with the extracted vid.
					if (!mMovie.isFinish) {
						pauseAction();
					} else if (mMovie.isFinish
							&& (!mMovie.videolink.contains("youku.com") || Helper.playerState[num] == 0)) {
						MoliheRegister.activity.playVideo(num);
					} else if (mMovie.isFinish
							&& mMovie.videolink.contains("youku.com")
							&& Helper.playerState[num] == 1) {
						clickToPlayYoukuVideo(mMovie.getYoukuVid(mMovie.videolink));
					}
				}
				break;

			case R.id.molihe_item_play:
				Log.e(TAG, "molihe_item_play: " + mMovie.videolink);
				// Same play rules as the image, but with no pause fallback for an unfinished
				// movie.
				if (mMovie.isFinish
						&& (!mMovie.videolink.contains("youku.com") || Helper.playerState[num] == 0)) {
					MoliheRegister.activity.playVideo(num);
				} else if (mMovie.isFinish
						&& mMovie.videolink.contains("youku.com")
						&& Helper.playerState[num] == 1) {
					clickToPlayYoukuVideo(mMovie.getYoukuVid(mMovie.videolink));
				}
				break;

			case R.id.pause_layout:
				Log.e(TAG, "pause_layout");
				pauseAction();
				break;

			case R.id.resume_layout:
				Log.e(TAG, "resume_layout");
				resumeAction();
				break;
			case R.id.item_size:
				// Hidden gesture. The first tap opens a 2 s window, and taps inside it raise
				// count. With count at 0, taps 2 to 11 bring it to 10, and the twelfth tap within
				// the window copies postid, id and the first source URL to the clipboard. count is
				// not reset when a window expires.
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					firstTime = secondTime;
				} else {
					if (count > 9) {
						String infoslist = "当前movie的信息：" + "postid:"
								+ mMovie.postId + "   id:" + mMovie.id
								+ "  url:"
								+ mMovie.videos.get(0).downloadSources.get(0);
						ClipboardManager cmb = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(infoslist);
						Toast.makeText(context, "movieInfo is cpoyed~~~",
								Toast.LENGTH_SHORT).show();
					} else {
						count++;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens PlayerActivity in its local mode with the vid, the slot number as "site" and player 1.
	 */
	private void clickToPlayYoukuVideo(String videoid) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("isFromLocal", true);
		intent.putExtra("video_id", videoid);
		intent.putExtra("site", num);
		intent.putExtra("player", 1);
		context.startActivity(intent);
	}

	/**
	 * Returning false leaves every touch unconsumed, so the click listener still fires.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Receives each countdown tick on the main thread and updates the digit. When recLen drops
	 * below 0 it stops the timer, restores time and play, deletes the slot through
	 * MoliheRegister.activity and adds to the daily limit count, both only if that activity is
	 * non-null.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				text_countdown.setText(recLen + "");
				if (recLen < 0) {
					timer.cancel();
					timer = null;
					recLen = 9;

					timeView.setVisibility(VISIBLE);
					playerView.setVisibility(VISIBLE);
					layout_countdown.setVisibility(GONE);
					if (MoliheRegister.activity != null) {
						MoliheRegister.activity.deleteItem(num, false);
						Helper.addDayLimitationCount(context);
					}
					text_countdown.setText("8");

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null until setZalnenoInfo has run; after that it is the movie title or a placeholder name.
	 */
	public String getCardTitle() {
		return title;
	}

	/**
	 * Acts on Helper.itemCards[index], which need not be this card. The limited branch hides the
	 * content and joins both limited texts. The other branch shows the content again and rebuilds
	 * the title with the same '《' line breaks and single-line padding as setZalnenoInfo.
	 */
	public void showCardLimitView(int index, boolean isLimitedVideo) {

		if (isLimitedVideo) {
			Helper.itemCards[index].imgView.setVisibility(View.GONE);
			Helper.itemCards[index].timeView.setVisibility(View.GONE);
			Helper.itemCards[index].percentLayout.setVisibility(View.GONE);
			Helper.itemCards[index].progressBar.setVisibility(View.GONE);
			Helper.itemCards[index].sizeView.setVisibility(View.GONE);
			Helper.itemCards[index].homeCommentLayout.setVisibility(View.GONE);
			Helper.itemCards[index].titleView_1.setText(context.getResources()
					.getText(R.string.limited_1)
					+ "\n"
					+ context.getResources().getText(R.string.limited_2));

			Toast.makeText(context, "limite video", Toast.LENGTH_SHORT).show();
		} else {
			Helper.itemCards[index].imgView.setVisibility(View.VISIBLE);
			Helper.itemCards[index].timeView.setVisibility(View.VISIBLE);
			Helper.itemCards[index].percentLayout.setVisibility(View.VISIBLE);
			Helper.itemCards[index].progressBar.setVisibility(View.VISIBLE);
			Helper.itemCards[index].sizeView.setVisibility(View.VISIBLE);
			Helper.itemCards[index].homeCommentLayout.setVisibility(View.VISIBLE);

			String titleString = "";
			try {
				for (int i = 0; i < Helper.itemCards[index].title.length(); i++) {
					if (Helper.itemCards[index].title.charAt(i) == '《') {
						titleString = titleString + "\n《";
					} else {
						titleString = titleString
								+ Helper.itemCards[index].title.charAt(i);
					}
				}
				Helper.itemCards[index].titleView_1.setText(titleString);

				final ItemCard card = Helper.itemCards[index];
				Helper.itemCards[index].titleView_1.post(new Runnable() {

					@Override
					public void run() {
						int lineCount = card.titleView_1
								.getLineCount();
						Log.v("LINE_NUMBERS", lineCount + "");
						if (lineCount == 1) {
							card.handlerUpdateSingleLineTitle.sendEmptyMessage(1);
						}
					}
				});
				Helper.itemCards[index].titleView_2.setText("");

			} catch (Exception e) {

				Helper.itemCards[index].titleView_1.setText(title);

				Helper.itemCards[index].titleView_2.setText("");
			}

		}
	}

	/**
	 * Does what the image tap does with an active countdown, minus the server report; with no
	 * countdown it does nothing.
	 */
	public void cancelAutoDelete() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			recLen = 9;
			reCountDown = 0;
			layout_countdown.setVisibility(View.GONE);
			text_countdown.setText("8");
			Animation ani1 = AnimationUtils.loadAnimation(context
					.getApplicationContext(), R.anim.scale_animation);
			item_anim.setVisibility(View.VISIBLE);
			ani1.setAnimationListener(animationListener);
			item_anim.startAnimation(ani1);
		}
	}

	/**
	 * When the scale animation ends, the time and play views come back and the animation view is
	 * removed.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			timeView.setVisibility(VISIBLE);
			playerView.setVisibility(VISIBLE);
			item_anim.setVisibility(View.GONE);
		}

	};
	/**
	 * Only what == 1 is handled; JsonToObject extracts the count for this card's Id from the reply
	 * text.
	 */
	Handler commentNumHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				commentNumTextView.setText("28");

				commentNumTextView.setText(JsonToObject.getMovieMommentCount(msg.obj
						.toString(), Id));
			}
		}
	};

	public String getCommentsString() {
		return commentsString;
	}

	public void setCommentsString() {
		Log.e("commentString", "setCommentsString()");
		Log.i("commentString", "commentString: " + commentsString);
	}

	/**
	 * Blocking HTTP POST of the postid to the comment API, so it must run off the main thread, as
	 * in getSingleMovieData. Callers treat a null or empty reply as failure.
	 */
	public static String getComment(String postid, int page) {
		String commentURL = CommentConstant.API_MAGICBOX_GET_COMMENT;
		ArrayList<NameValuePair> params = getBasicParams();

		params.add(new BasicNameValuePair("postid", postid));
		return HttpConnection.httpPost(commentURL, params);
	}

	/**
	 * Returns a new empty, mutable list on each call, so callers can add their own pairs.
	 */
	public static ArrayList<NameValuePair> getBasicParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		return params;
	}

	/**
	 * Parses a comment reply into a flat list, reports through handler when given, and sets the
	 * count text, so it must run on the UI thread. Status -1 sends arg1 -1. Otherwise each
	 * top-level comment is followed by its subcomments, so [A{a1,a2}, B{}] gives A, a1, a2, B. A
	 * non-numeric totalCount counts as 0.
	 */
	public ArrayList<InfoComment> JsonToComment(Handler handler, String jsonString) {
		JSONArray jsonArray;
		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		try {
			JSONObject jo = new JSONObject(jsonString);
			int status = jo.optInt("status");
			String msg = jo.optString("msg");

			if (status == -1) {
				if (handler != null) {
					Message m = new Message();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
			} else {
				JSONObject jsonArray_data = jo.optJSONObject("data");

				jsonArray = jsonArray_data.optJSONArray("comments");

				int total_num = 0;
				try {
					total_num = Integer.parseInt(jsonArray_data
							.optString("totalCount"));
				} catch (NumberFormatException e) {

					e.printStackTrace();
				}

				// The test counts the keys in data, not the comments array. Only an empty data
				// object leads to the arg1 -1 reply.
				if (jsonArray_data.length() != 0) {
					commentNumTextView.setText(total_num + "");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.optJSONObject(i);
						InfoComment info = new InfoComment();
						Log.e("commentString", "info: " + js.toString());
						info = JsonUtils.parseInfoCommentJson(js);
						info.setTotal_num(total_num);
						list.add(info);
						// A comment without a "subcomment" array throws here. The catch below then
						// returns the entries built so far, without a handler message.
						JSONArray JSONArray_subcomment = js.getJSONArray("subcomment");
						for (int j = 0; j < JSONArray_subcomment.length(); j++) {
							JSONObject js_subcomment = JSONArray_subcomment
									.optJSONObject(j);
							InfoComment info1 = new InfoComment();
							info1 = JsonUtils.parseInfoCommentJson(js_subcomment);
							info1.setTotal_num(total_num);
							list.add(info1);
						}
					}

					if (handler != null) {
						Message m = new Message();
						m.arg1 = 1;
						m.obj = list;
						handler.sendMessage(m);
					}
					return list;
				} else {
					if (handler != null) {
						Message m = new Message();
						m.arg1 = -1;
						handler.sendMessage(m);
					}
				}
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/**
	 * Fetches page 1 of comments for Id in the background. "-1" marks offline, a null reply or an
	 * empty reply, so a server reply of exactly "-1" is also read as failure.
	 */
	private class getSingleMovieData extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] flag = new String[1];
			if (Utils.isConnect(context)) {
				// 获取评论集合
				String result = getComment(Id, 1);
				if (result == null) {
					flag[0] = "-1";
					Log.i("commentString", "result == null");
				} else if (result.length() > 0) {
					flag[0] = result;
					Log.i("commentString", "flag[0]1 = " + flag[0]);
				} else {
					flag[0] = "-1";
					Log.i("commentString", "flag[0]2 = " + flag[0]);
				}
			} else {
				flag[0] = "-1";
				Log.i("commentString", "flag[0]3 = " + flag[0]);
			}

			return flag;
		}

		@Override
		protected void onPostExecute(String[] result) {

			if (result[0].equals("-1")) {
				// 网络链接失败
				Toast.makeText(context, R.string.search_no_more,
						Toast.LENGTH_SHORT).show();
				;
			} else {
				// Parsed with no handler, so the visible effect is the count text set inside
				// JsonToComment.
				ArrayList<InfoComment> temp = JsonToComment(null, result[0]);
				if (temp.size() > 0) {
					Log.e("commentString", "temp.size()：" + temp.size());

				}
			}

			super.onPostExecute(result);
		}

	}

}
