/*
 * Shows a share sheet over the calling screen. It reads the content to share and some context
 * extras from the launching intent, then lays out five animated platform buttons. A tapped
 * platform is handed to ShareManager, with this activity as the ShareListener. Each tap also sends
 * share statistics and analytics events built from videoId, whereFrom and the landscape and cover
 * flags read in onCreate. Every way the screen ends goes through finishWithResult: share success,
 * failure or cancel, the back key, the close button, or a tap on the background image. That method
 * returns RESULT_OK and puts the real outcome under SHARE_CALLBACK_KEY.
 */
package com.dorrono.magicbox.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.libs.sociallib.SocialUtils;
import com.dorrono.libs.sociallib.SharePlatform;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.RankAppUtil;

public class MagicShareActivity extends AppCompatActivity implements View.OnClickListener, ShareManager.ShareListener {
    /**
     * Share outcomes placed in the result intent under SHARE_CALLBACK_KEY; the activity result
     * code itself stays RESULT_OK.
     */
    public static final int RESULT_SHARE_SUCCESS = 10;
    public static final int RESULT_SHARE_FAIL = 11;
    public static final int RESULT_SHARE_CANCEL = 12;
    public static final int RESULT_CODE_OTHER = 13;
    public static final String SHARE_CALLBACK_KEY = "sharecallback";

    public static final String TAG = "MagicShareActivity";

    public static final String EXTRA_SHARE_BODY = "magicbox.share.body";
    /**
     * Boolean extra: true lays the sheet out for landscape, shows the title and turns on the
     * landscape-only statistics events.
     */
    public static final String EXTRA_SCREEN_ORIENTATION = "magicbox.share.screen_orientation";//横屏竖屏

    /**
     * Boolean extra; the cover is loaded into the background image only when this is true and
     * shareBody has an imageUrl.
     */
    public static final String EXTRA_NEED_SHOW_COVER = "magicbox.share.needShowCover";
    public static final String EXTRA_VIDEO_ID = "magicbox.share.mVideoId";
    public static final String EXTRA_VIDEO_CATEGORY = "magicbox.share.mVideoCategory";
    /**
     * String extra naming the screen that opened the sheet; trackShareClick compares it with
     * "card", "detail" and the three player values.
     */
    public static final String EXTRA_WHERE_FROM = "magicbox.share.wherefrom";

    private ShareManager.ShareContent shareBody;
    private boolean isLandscape; // 是否横屏

    /**
     * Display rotation captured once; -1 means not read yet, so applyOrientation reads it from the
     * default display on first use.
     */
    private int requestedRotation;

    private TextView titleView;

    private View[] shareButtons;
    private ColorDrawable placeholderDrawable;
    private ImageView wallpaperView;
    private boolean needShowCover;
    private String videoId = "";
    private String videoCategory = "";
    /**
     * This initial value survives only when onCreate finishes early; otherwise readIntentExtras
     * overwrites it, using an empty string for a missing extra.
     */
    private String whereFrom = "2";
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the readiness check, so the field is set on both branches.
        handler = new Handler();
        // When the app isn't ready, saved state is dropped and the activity finishes without
        // building its views or reading extras.
        if (!MainApp.isReady) {
            super.onCreate(null);
            finish();
        } else {
            requestedRotation = -1;
            super.onCreate(savedInstanceState);
            // Read before applyOrientation and initShareButtons, because both branch on it.
            isLandscape = getIntent().getBooleanExtra(EXTRA_SCREEN_ORIENTATION, false);
            MagicLog.debug(TAG, "onCreate");
            applyOrientation();
            setContentView(R.layout.activity_share);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            initShareButtons();
            // Must run before initTitle and loadCoverImage, which read shareBody and
            // needShowCover; shareBody is never null after this call.
            readIntentExtras();

            // Black placeholder and error image for the cover; it has to be assigned before
            // loadCoverImage uses it.
            placeholderDrawable = new ColorDrawable(Color.BLACK);
            wallpaperView = (ImageView) findViewById(R.id.magicshare_wallpager);
            wallpaperView.setOnClickListener(this);
            initTitle();
            loadCoverImage();

            findViewById(R.id.magicshare_close).setOnClickListener(this);
            // Landscape only: reports a show event that tells the end-of-movie cover sheet apart
            // from the plain landscape sheet.
            if (isLandscape) {
                if (needShowCover) {
                    PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovieShow");
                } else {
                    PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovieShow");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MagicLog.debug(TAG, "onStart");
        // The back-key toast fires after one second only if neither onResume nor onStop cancels it
        // first, that is, when the activity stays started but not resumed for that long.
        handler.postDelayed(toastRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MagicLog.debug(TAG, "onStop");
        handler.removeCallbacks(toastRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(toastRunnable);
        MagicLog.debug(TAG, "onResume");
        // Statistics page enter, paired with onPageLogout in onPause.
        PostStatsUtil.getInstance().onPageLogin(this, "Share");
        if (isLandscape) {
            // In landscape, hides the status bar but keeps the navigation bar visible; this is
            // reapplied on every resume.
            setImmersive(false, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MagicLog.debug(TAG, "onPause");
        PostStatsUtil.getInstance().onPageLogout(this, "Share");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MainApp.isReady) {
            MagicLog.debug(TAG, "onDestroy");
        }
    }

    @SuppressLint("InlinedApi")
    public void setImmersive(boolean hideNavigation, boolean hideStatus) {
        View decorView = getWindow().getDecorView();
        // Starts from the current flags and sets or clears only the two bits, so other visibility
        // flags are kept; below KitKat nothing changes.
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 隐藏导航栏
            if (hideNavigation) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            // 隐藏状态栏
            if (hideStatus) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 初始化分享按钮
     */
    private void initShareButtons() {
        // Index order sets the animation stagger, so the first button starts first.
        shareButtons = new View[5];
        shareButtons[0] = findViewById(R.id.magicshare_weixin);
        shareButtons[1] = findViewById(R.id.magicshare_circle);
        shareButtons[2] = findViewById(R.id.magicshare_sina);
        shareButtons[3] = findViewById(R.id.magicshare_qq);
        shareButtons[4] = findViewById(R.id.magicshare_qzone);
        for (int i = 0; i < shareButtons.length; i++) {
            View v = shareButtons[i];
            v.setOnClickListener(this);
            Animation anim_tr = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            if (isLandscape) {
                // A control point above 1 makes the slide overshoot; landscape overshoots slightly
                // more (1.2 against 1.15).
                anim_tr.setInterpolator(PathInterpolatorCompat.create(0.15f, 1.2f, 0.3f, 1f));
            } else {
                anim_tr.setInterpolator(PathInterpolatorCompat.create(0.15f, 1.15f, 0.3f, 1f));
            }
            Animation anim_alpha = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // false lets each child keep its own interpolator, so the overshoot applies to the
            // slide and not to the fade.
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(anim_tr);
            set.addAnimation(anim_alpha);
            // The set's duration overrides the children's; start offsets come out as 100, 130,
            // 160, 190 and 220 ms for buttons 0 to 4.
            set.setDuration(300);
            set.setStartOffset(i * 30 + 100);
            v.startAnimation(set);
        }
    }

    /**
     * Locks the requested orientation and uses the display rotation to pick the landscape side.
     * For example, rotation 270 with isLandscape true gives reverse landscape, while rotation 90
     * gives normal landscape. Portrait is always plain portrait, and rotation 0, 180 or any other
     * value gives normal landscape.
     */
    private void applyOrientation() {
        MagicLog.debug(TAG, "orientation = " + isLandscape);
        // Only the first call reads the display; later calls reuse the captured rotation.
        if (requestedRotation == -1) {
            requestedRotation = getWindowManager().getDefaultDisplay().getRotation();
        }
        switch (requestedRotation) {
            case Surface.ROTATION_90: {
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case Surface.ROTATION_270: {
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            default:
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
        }
    }

    /**
     * The title shows only in landscape, and a null title becomes empty text; shareBody must
     * already be set by readIntentExtras.
     */
    private void initTitle() {
        titleView = (TextView) findViewById(R.id.magicshare_video_title);
        if (isLandscape) {
            titleView.setVisibility(View.VISIBLE);
            String videoTitle = shareBody.title;
            if (videoTitle == null) {
                videoTitle = "";
            }
            titleView.setText(videoTitle);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing extra is replaced by an empty ShareContent, so later reads of its fields don't
        // hit null.
        shareBody = (ShareManager.ShareContent) intent.getSerializableExtra(EXTRA_SHARE_BODY);
        if (shareBody == null) {
            shareBody = new ShareManager.ShareContent();
        }
        needShowCover = intent.getBooleanExtra(EXTRA_NEED_SHOW_COVER, false);
        // videoId and videoCategory may be null here; onClick later replaces a null videoId with
        // "0".
        videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
        videoCategory = intent.getStringExtra(EXTRA_VIDEO_CATEGORY);
        whereFrom = intent.getStringExtra(EXTRA_WHERE_FROM);
        if (whereFrom == null) {
            whereFrom = "";
            MagicLog.error(TAG, "mWhereFrom is null");
        }
    }

    private void loadCoverImage() {
        MagicLog.debug("showCover", "showCover = " + needShowCover);
        // Nothing is loaded unless a cover is requested and a URL exists; DiskCacheStrategy.SOURCE
        // keeps the downloaded original in the disk cache.
        if (needShowCover && shareBody != null && shareBody.imageUrl != null) {
            Glide.with(this)
                    .load(shareBody.imageUrl)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(wallpaperView);
        }
    }

    @Override
    public void onClick(View v) {
        // shareLink can still be null after this when targetUrl is unset; it is only logged and
        // passed to reportShare.
        String shareLink = "";
        if (shareBody != null) {
            shareLink = shareBody.targetUrl;
        }

        if (videoId == null) {
            videoId = "0";
        }

        MagicLog.debug(TAG, "videoId: " + videoId + "  sharelink: " + shareLink);

        // The background image and close button both cancel through onBackPressed. Each platform
        // button starts a share with this activity as listener and reports the share with its
        // channel name. In landscape it also adds a generic event and a platform-specific one.
        switch (v.getId()) {
            case R.id.magicshare_wallpager:
            case R.id.magicshare_close:
                onBackPressed();
                break;
            case R.id.magicshare_weixin:
                ShareManager.create(this).shareToWeixin(shareBody, MagicShareActivity.this);
                PostStatsUtil.getInstance().reportShare(videoId, "wxsession", whereFrom, shareLink);

                if (isLandscape) {
                    if (needShowCover) {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie_WeiXin");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie_WeiXin");
                    }
                }
                break;
            case R.id.magicshare_circle:
                ShareManager.create(this).shareToMoments(shareBody, MagicShareActivity.this);
                PostStatsUtil.getInstance().reportShare(videoId, "wxtimeline", whereFrom, shareLink);

                if (isLandscape) {
                    if (needShowCover) {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie_Circle");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie_Circle");
                    }
                }
                break;
            case R.id.magicshare_sina:
                ShareManager.create(this).shareToSina(shareBody, MagicShareActivity.this);
                PostStatsUtil.getInstance().reportShare(videoId, "sina", whereFrom, shareLink);

                if (isLandscape) {
                    if (needShowCover) {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie_Sina");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie_Sina");
                    }
                }
                break;
            case R.id.magicshare_qq:
                ShareManager.create(this).shareToQQ(shareBody, MagicShareActivity.this);
                PostStatsUtil.getInstance().reportShare(videoId, "qq", whereFrom, shareLink);

                if (isLandscape) {
                    if (needShowCover) {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie_QQ");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie_QQ");
                    }
                }
                break;
            case R.id.magicshare_qzone:
                ShareManager.create(this).shareToQzone(shareBody, MagicShareActivity.this);
                PostStatsUtil.getInstance().reportShare(videoId, "qzone", whereFrom, shareLink);

                if (isLandscape) {
                    if (needShowCover) {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareEndMovie_QZone");
                    } else {
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie");
                        PostStatsUtil.getInstance().reportEvent(this, "ShareHorizontalMovie_QZone");
                    }
                }
                break;
        }

        // Runs for every click, but only the five platform ids record a share, so background and
        // close taps are ignored there.
        refreshShareState(v.getId());

        trackShareClick(v);
    }

    private void refreshShareState(int viewId) {
        switch (viewId) {
            case R.id.magicshare_weixin:
            case R.id.magicshare_circle:
            case R.id.magicshare_qq:
            case R.id.magicshare_qzone:
            case R.id.magicshare_sina:
                RankAppUtil.getInstance().recordShare();
                break;
        }
    }

    /**
     * True for the three player origins; these select the MoviePlayer_ event keys.
     */
    private boolean isFromPlayer() {
        return "landscape_play".equals(whereFrom) || "portrait_play".equals(whereFrom) || "card_play".equals(whereFrom);
    }

    /**
     * Sends two analytics events for a platform tap. The key depends on whereFrom: "card" gives
     * Home_, "detail" gives MovieDetail_, and the player origins give MoviePlayer_. Any other
     * value leaves the key empty and no key event is sent. For example, whereFrom "detail" with
     * the circle button gives MovieDetail_ShareToPYQ. The second event needs both a platform name
     * and a page name mapped from whereFrom. whereFrom is non-null here because readIntentExtras
     * replaced a null with an empty string.
     */
    private void trackShareClick(View v) {
        String key = "";
        String name = "";
        switch (v.getId()) {
            case R.id.magicshare_weixin: {
                if (whereFrom.equals("card")) {
                    key = "Home_ShareToWechat";
                } else if (whereFrom.equals("detail")) {
                    key = "MovieDetail_ShareToWechat";
                } else if (isFromPlayer()) {
                    key = "MoviePlayer_ShareToWechat";
                }
                name = "微信";
                break;
            }
            case R.id.magicshare_circle: {
                if (whereFrom.equals("card")) {
                    key = "Home_ShareToPYQ";
                } else if (whereFrom.equals("detail")) {
                    key = "MovieDetail_ShareToPYQ";
                } else if (isFromPlayer()) {
                    key = "MoviePlayer_ShareToPYQ";
                }
                name = "朋友圈";
                break;
            }
            case R.id.magicshare_sina: {
                if (whereFrom.equals("card")) {
                    key = "Home_SharetToWeibo";
                } else if (whereFrom.equals("detail")) {
                    key = "MovieDetail_ShareToWeibo";
                } else if (isFromPlayer()) {
                    key = "MoviePlayer_ShareToWeibo";
                }
                name = "微博";
                break;
            }
            case R.id.magicshare_qq: {
                if (whereFrom.equals("card")) {
                    key = "Home_ShareToQQ";
                } else if (whereFrom.equals("detail")) {
                    key = "MovieDetail_ShareToQQ";
                } else if (isFromPlayer()) {
                    key = "MoviePlayer_ShareToQQ";
                }
                name = "QQ";
                break;
            }
            case R.id.magicshare_qzone: {
                if (whereFrom.equals("card")) {
                    key = "Home_ShareToQzone";
                } else if (whereFrom.equals("detail")) {
                    key = "MovieDetail_ShareToQzone";
                } else if (isFromPlayer()) {
                    key = "MoviePlayer_ShareToQzone";
                }
                name = "QQ空间";
                break;
            }
        }
        if (!TextUtils.isEmpty(key)) {
            MagicLog.debug(TAG, "Share key: " + key);
            PostStatsUtil.getInstance().reportEvent(this, key);
        }
        String pageName = AnalyticsUtil.pageNameFromKey(whereFrom);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pageName)) {
            new AnalyticsUtil.EventReporter("影片分享")
                    .withKeys("影片id", "影片名", "影片分类", "分享平台", "影片分享来源")
                    .withValues(videoId, shareBody.title, videoCategory, name, pageName)
                    .send();
        }
    }

    @Override
    public void onBackPressed() {
        MagicLog.debug(TAG, "onBackPressed");
        // Back is reported as a cancelled share instead of a plain finish.
        finishWithResult(RESULT_SHARE_CANCEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed only to SocialUtils; super is not called.
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(SharePlatform platform) {
        MagicLog.debug(TAG, "shareSuccess");
        // Only success shows a toast; errors and cancels close without one.
        CustomToast.makeText(this, "分享成功").show();
        finishWithResult(RESULT_SHARE_SUCCESS);
    }

    @Override
    public void onError(SharePlatform platform) {
        MagicLog.debug(TAG, "shareFail");
        finishWithResult(RESULT_SHARE_FAIL);
    }

    @Override
    public void onCancel(SharePlatform platform) {
        MagicLog.debug(TAG, "shareCancel");
        finishWithResult(RESULT_SHARE_CANCEL);
    }

    /**
     * Every exit path ends here. The outcome goes in the SHARE_CALLBACK_KEY extra while the result
     * code stays RESULT_OK, so callers must read the extra. overridePendingTransition comes right
     * after finish, so the exit uses the fade-out and the screen underneath gets no enter
     * animation.
     */
    private void finishWithResult(int shareResult) {
        MagicLog.debug(TAG, "shareCallback");
        Intent intent = new Intent();
        intent.putExtra(SHARE_CALLBACK_KEY, shareResult);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Posted from onStart; the isFinishing check means no toast appears once a share result or
     * back press has started closing the screen.
     */
    Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                Toast.makeText(MagicShareActivity.this, "请按返回键返回", Toast.LENGTH_LONG).show();
            }
        }
    };
}
