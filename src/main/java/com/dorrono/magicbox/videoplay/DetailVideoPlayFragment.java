/*
 * Runs the portrait video detail screen. It builds a DetailVideoViewHelper over the player layout,
 * shows a cover poster, hosts a VideoCommentFragment as a child, and wires up the danmaku input
 * bar. Lifecycle hooks pause, suspend and resume the video view. onVideoReady starts playback only
 * once the fragment is resumed and uses fetchPending to defer it otherwise. A private
 * SlideAnimator moves the danmaku bar and the comment list together, while controllerListener
 * sends toggles, likes, shares, back and fullscreen requests back into the fragment. The static
 * createArguments overloads build the argument bundle and start a new instance through
 * FragmentHelper.
 */
package com.dorrono.magicbox.videoplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalneno.magicbox.R;
import com.dorrono.android.lib.player.mediaplayer.LibraryInitializer;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.comment.CommentViewContract;
import com.dorrono.magicbox.comment.VideoCommentFragment;
import com.dorrono.magicbox.main.OthersUserInfoFragment;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.ImageUrlBuilder;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.videoplay.controller.BaseVideoViewHelper;
import com.dorrono.magicbox.videoplay.controller.DetailVideoViewHelper;
import com.dorrono.magicbox.view.EditTextFocusHelper;

import evrilor.dorrono.com.danmakulib.VDanmakuBar;

/**
 * Also acts as the comment child's CommentInputView, so the comment list can push like and login
 * state into the bar and the controller.
 */
public class DetailVideoPlayFragment extends BaseVideoPlayPortraitFragment implements View.OnClickListener, CommentViewContract.CommentInputView {
    /**
     * Mutable statics shared by every instance: sPlayVideoEnabled gates playback in onVideoReady,
     * and sCommentEnabled gates the commentFragment reference, the delayed setVideoDetail call and
     * sharing.
     */
    public static boolean sPlayVideoEnabled = true, sCommentEnabled = true;
    private static final String TAG9 = DetailVideoPlayFragment.class.getSimpleName();
    /**
     * Drawable handed over through FragmentAnimations under the cover URL. fetchVideoInfo puts it
     * back on the poster before leaving.
     */
    private Drawable coverDrawable;
    /**
     * Seconds since the epoch, as a string, taken when playback starts. It is passed to
     * reportPauseStats and stays null if no video path was ever started.
     */
    private String sessionId;
    /**
     * Set when onVideoReady arrives while the delegate is not resumed. onFragmentResume clears it
     * and replays onVideoReady.
     */
    private boolean fetchPending;
    @Nullable
    private CommentViewContract.CommentListView commentFragment;
    @Nullable
    private SlideAnimator slideAnimator;
    @Nullable
    private View commentScrollLayout;
    /**
     * Slide distance in pixels. It is both the bar's hidden offset and the top padding the comment
     * list gets once the bar is shown.
     */
    private int danmakuBarHeight;
    /**
     * Mirrors the controller's lock state through onLockChanged. onPortrait returns early while it
     * is true.
     */
    private boolean orientationLocked = false;
    /**
     * True until onDestroyView. Once false, onDanmakuAvailable jumps with zero duration instead of
     * animating.
     */
    private boolean animationEnabled = true;
    private EditTextFocusHelper bottomFocusHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setStatsLabel("Video Detail");
        MagicLog.debug(TAG9, "onCreate");
        // Read once here because onViewCreated builds the SlideAnimator endpoints from it.
        danmakuBarHeight = getResources().getDimensionPixelSize(R.dimen.danmakubar_height);
    }

    @Override
    protected void initViews() {
        MagicLog.debug(TAG9, "initializeView");
        // The controller must exist before anything below touches posterView, videoView or
        // bindVideoInfo.
        controller = new DetailVideoViewHelper(activity, playerRootLayout, delegate, whereFrom);
        controller.initialize();
        controller.setPortrait(true);
        controller.setControlListener(controllerListener);
        FragmentAnimations.putNamedReference("sourceImage", (Object) null);
        if (videoInfo != null) {
            controller.bindVideoInfo(videoInfo);
            MagicLog.debug(TAG9, "VideoInfo is not null when initializeView");
        } else {
            MagicLog.debug(TAG9, "VideoInfo is null when initializeView");
        }
        if (!TextUtils.isEmpty(videoCoverUrl)) {
            // Fits the cover URL to the scaled screen width and frame height, so the same sized
            // image is requested in both branches below.
            String resizedUrl = ImageUrlBuilder.sizedUrl(videoCoverUrl, scaledScreenWidth, scaledFrameHeight);

            // The previous screen may have left the cover drawable under the URL as key. When it
            // is found, it becomes the placeholder, so the poster shows at once while Glide loads.
            Drawable namedReference = FragmentAnimations.getNamedReference(videoCoverUrl, Drawable.class);
            coverDrawable = namedReference;
            if (namedReference != null) {
                MagicLog.info("------------------------ " + namedReference.getClass());
                Drawable transitionPlaceholder;
                Bitmap bitmap = null;
                if (namedReference instanceof GlideBitmapDrawable) {
                    bitmap = ((GlideBitmapDrawable) namedReference).getBitmap();
                } else if (namedReference instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) namedReference).getBitmap();
                }
                // Wrapping the bitmap in a new BitmapDrawable gives this poster its own drawable
                // object over the same bitmap. Drawables of other types are used as they are.
                transitionPlaceholder = bitmap != null ? new BitmapDrawable(getResources(), bitmap) : namedReference;
                Glide.with(this)
                        .load(resizedUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(transitionPlaceholder)
                        .into(controller.posterView);
            } else {
                MagicLog.warn("------------------------ class not found");
                // With no handed-over drawable, the load is sized to screenWidth by
                // layoutFrameHeight, uses a black placeholder and skips the fade.
                Glide.with(this)
                        .load(resizedUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .override(screenWidth, layoutFrameHeight)
                        .centerCrop()
                        .placeholder(android.R.color.black)
                        .dontAnimate()
                        .into(controller.posterView);
            }
        }

        // The child is found by its tag. It is added when missing and reattached when
        // onDestroyView detached it, so one instance survives view recreation.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag("VideoCommentFragment");
        if (fragment == null) {
            fragment = new VideoCommentFragment();
            transaction.add(commentRootLayout.getId(), fragment, "VideoCommentFragment");
        } else if (fragment.isDetached()) {
            transaction.attach(fragment);
        }
        transaction.commit();
        // Runs the commit now rather than later on the main loop, so the child is attached before
        // initViews returns.
        manager.executePendingTransactions();
        if (sCommentEnabled) {
            // The fragment is always added, but when sCommentEnabled is false commentFragment
            // stays null and no comment calls are made.
            commentFragment = (CommentViewContract.CommentListView) fragment;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showValue is minus the bar height and hideValue is 0. The bar moves by value and the
        // list by value plus height. With a height of 120: hidden puts the bar at 0 and the list
        // at 120, shown puts the bar at -120 and the list at 0, and halfway puts them at -60 and
        // 60.
        slideAnimator = new SlideAnimator(-danmakuBarHeight, 0,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        // Looks the layout up inside the comment root on each frame until it is
                        // found, then reuses the cached view.
                        if (commentRootLayout != null && commentScrollLayout == null) {
                            commentScrollLayout = commentRootLayout.findViewById(R.id.comment_webscolllayout);
                        }
                        if (danmakuBar != null) {
                            ViewCompat.setTranslationY(danmakuBar, value);
                        }
                        if (commentScrollLayout != null) {
                            ViewCompat.setTranslationY(commentScrollLayout, value + danmakuBarHeight);
                        }
                    }
                },
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ValueAnimator.cancel() also calls onAnimationEnd, so a reversed slide
                        // ends up here too. setTopPadding(danmakuBarHeight) is only passed when the bar
                        // finishes in the shown state.
                        if (commentFragment != null && slideAnimator != null && slideAnimator.isShown()) {
                            commentFragment.setTopPadding(danmakuBarHeight);
                        }
                        if (commentScrollLayout != null) {
                            // After the slide, the list's translation is reset to 0. When the bar
                            // is shown, the top padding set above holds the offset instead.
                            ViewCompat.setTranslationY(commentScrollLayout, 0);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (commentFragment != null) {
                            // Padding is cleared at the start so that, during the slide,
                            // translation alone positions the list and the offset is not applied
                            // twice.
                            commentFragment.setTopPadding(0);
                        }
                    }

                });
        // Starts in the hidden state. A zero duration makes animateBetween jump there, and the
        // listeners still fire.
        slideAnimator.hideWithDuration(0);
        if (animationEnabled) {
            // The input stays disabled until setEnabled2 enables it.
            danmakuBar.editText.setEnabled(false);
        }
        bottomFocusHelper = new EditTextFocusHelper(danmakuBar.editText);
        danmakuBar.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MagicLog.debug(TAG9, "onFocusChange: " + hasFocus);
                // Passes the inverse of focus to the comment list on every focus change.
                if (commentFragment != null) {
                    commentFragment.setLoadingMore2(!hasFocus);
                }
                if (controller != null && controller.videoView != null) {
                    // pause while typing, resume once the input loses focus
                    if (hasFocus) {
                        if (controller.videoView.hasState(24)) {
                            controller.videoView.pause();
                        }
                    } else {
                        if (controller.videoView.hasState(32)) {
                            controller.videoView.start();
                        }
                    }
                    // Refreshes the system bars and shows the comment mask while typing. A tap on
                    // the mask reaches onClick, which hides the keyboard.
                    updateSystemUi(controller.isPlaying());
                    updateCommentMask(hasFocus);
                }
            }
        });
        // The bar's children are enabled only for a logged-in user. A successful login in
        // showSendResult enables them later.
        danmakuBar.setChildViewEnable(UserUtil.getInstance().isLoggedIn());
        danmakuBar.setOnDanmakuBarListener(new VDanmakuBar.OnDanmakuBarListener() {
            @Override
            public void onSend(String sendText) {
                // Sends the text through the controller, clears the input, hides the keyboard, and
                // then reports to both stats pipelines.
                controller.sendDanmaku(sendText);
                danmakuBar.clearInput();
                delegate.hideSoftInput();

                PostStatsUtil.getInstance().reportEvent(getContext(), "Danmu_send_vertical");
                new AnalyticsUtil.EventReporter("弹幕")
                        .withKeys("影片id", "影片名", "影片分类", "发弹幕")
                        .withValues(videoInfo.getVideoId(),videoInfo.getTitle(),videoInfo.getLocalPath(),"竖屏")
                        .send();
            }

            @Override
            public void onBarClick() {
                // Tapping the bar starts the login flow with isRequestLogin set to false.
                showSendResult(false, "LoginFromDanmu");
            }
        });
        commentMask.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        MagicLog.debug(TAG9, "onDestroyView");
        // Cleared first so that any onDanmakuAvailable during teardown jumps instead of starting
        // an animation.
        animationEnabled = false;
        if (bottomFocusHelper != null) {
            bottomFocusHelper.release();
            bottomFocusHelper = null;
        }
        commentMask.setOnClickListener(null);
        super.onDestroyView();
        // The controller is released after super.onDestroyView and set to null, and later code
        // checks it before use.
        controller.release();
        controller = null;

        // Detaches rather than removes, so initViews can reattach the same tagged instance.
        // commitAllowingStateLoss lets this run after state has been saved.
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("VideoCommentFragment");
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.detach(fragment);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        // Drops references tied to the destroyed view hierarchy. onViewCreated and initViews
        // rebuild them.
        commentFragment = null;
        commentScrollLayout = null;
        slideAnimator = null;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Replays a video-ready event that arrived while the fragment was not resumed.
        if (fetchPending) {
            fetchPending = false;
            onVideoReady();
        }
        // fullScreenEnabled is set by onFragmentPause only when it paused playback, so playback
        // restarts only in that case, and the flag is then cleared.
        if (fullScreenEnabled) {
            controller.videoView.start();
            fullScreenEnabled = false;
        }
        if (controller != null) {
            updateSystemUi(controller.isPlaying());
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Marks that the pause came from here, so onFragmentResume knows to restart.
        if (controller.videoView.hasState(24)) {
            controller.videoView.pause();
            fullScreenEnabled = true;
        }
        // Reports the stored playedTime together with the sessionId taken when playback last
        // started.
        controller.reportPauseStats(playedTime, sessionId);
    }

    @Override
    protected void onFragmentStart() {
        super.onFragmentStart();
        // Pairs with suspend in onFragmentStop.
        controller.videoView.resume();
    }

    @Override
    protected void onFragmentStop() {
        super.onFragmentStop();
        controller.videoView.suspend();
    }

    @Override
    protected void onVideoReady() {
        MagicLog.debug(TAG9, "onFetchVideoInfoSuccess");
        // Not resumed yet, so the work is deferred until onFragmentResume sees fetchPending.
        if (!delegate.isResumed()) {
            fetchPending = true;
        } else {
            if (sPlayVideoEnabled) {
                // Type 1 uses the library's default player type and type 2 sets player type 2. Any
                // other value leaves the player type unchanged.
                switch (videoType) {
                    case 1:
                        controller.videoView.setPlayerType(LibraryInitializer.getInstance().getDefaultPlayerType());
                        break;
                    case 2:
                        controller.videoView.setPlayerType(2);
                        break;
                }

                // With an empty file URL there is no playback, session id or play-start report,
                // but bindVideoInfo still runs.
                if (!TextUtils.isEmpty(videoFileUrl)) {
                    controller.videoView.setVideoPath(videoFileUrl);

                    controller.videoView.start();
                    // Seeks after start so playback resumes from the saved playedTime. A value of
                    // 0 plays from the beginning.
                    if (playedTime != 0) {
                        controller.videoView.seekTo(playedTime);
                    }

                    // Whole seconds from the clock. For example, 12345678 ms gives "12345".
                    sessionId = (System.currentTimeMillis() / 1000) + "";
                    PostStatsUtil.getInstance().reportPlayStart(videoId, whereFrom);
                }
                controller.bindVideoInfo(videoInfo);

            }
            if (sCommentEnabled && getView() != null) {
                // Hands the video to the comment child after 500 ms. The runnable checks
                // commentFragment again because the view may be destroyed by then.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentFragment != null) {
                            commentFragment.setVideoDetail(videoInfo);
                        }
                    }
                }, 500);
            }

            // Flags are mapped to readable labels: series from an empty or non-empty series tag,
            // barrage from showBarrage equal to "1".
            new AnalyticsUtil.EventReporter("播放")
                    .withKeys("影片id", "影片名", "影片分类", "是否是系列", "是否是MagicTv", "是否允许弹幕", "网络", "来源")
                    .withValues(videoInfo.getVideoId(),videoInfo.getTitle(),videoInfo.getLocalPath(),
                            TextUtils.isEmpty(videoInfo.getSeriesTag()) ? "非系列" : "系列",
                            videoInfo.isMagicTv() ? "是" : "否" ,
                            "1".equals(videoInfo.getShowBarrage()) ? "是" : "否",
                            AnalyticsUtil.getNetworkType(),
                            AnalyticsUtil.pageNameFromId(whereFrom))
                    .send();

            new AnalyticsUtil.EventReporter("进入详情页")
                    .withKeys("影片id", "影片名", "影片分类","来源")
                    .withValues(videoInfo.getVideoId(), videoInfo.getTitle(),videoInfo.getLocalPath(),AnalyticsUtil.pageNameFromId(whereFrom))
                    .send();

        }
    }

    @Override
    protected void onVideoFailed() {
        MagicLog.warn(TAG9, "获取视频信息(postId=" + videoId + ")失败");
    }

    @Override
    protected void updateLikeView(boolean isLiked) {
        // Keeps both the player controls and the comment list in step with the like state.
        notifyControllerLike(isLiked);
        notifyCommentLike(isLiked);
    }

    private void notifyControllerLike(boolean isLiked) {
        if (controller != null) {
            controller.setLiked(isLiked);
        }
    }

    private void notifyCommentLike(boolean isLiked) {
        if (commentFragment != null) {
            commentFragment.setLiked(isLiked);
        }
    }

    @Override
    public void onPortrait() {
        MagicLog.debug(TAG9, "onOrientationChangeToPortrait");
        // Stays in the current orientation while danmaku is showing or while the controller
        // reports a lock.
        if ((controller != null && controller.isDanmakuShowing())
                || orientationLocked) {
            return;
        }
        super.onPortrait();
        // Posted so it runs after the pending layout pass. The second argument is true when there
        // is no controller or nothing is playing.
        playerRootLayout.post(new Runnable() {
            @Override
            public void run() {
                delegate.setNavigationAndFullscreen(false, controller == null || !controller.isPlaying());
            }
        });
    }

    @Override
    public void onLandscape() {
        // Refuses landscape while the comment list is loading or refreshing, while the danmaku
        // input has focus, or while the controller cannot handle touch.
        if ((commentFragment != null) && (commentFragment.isLoadingMore() || commentFragment.isRefreshing2())) {
            return;
        }
        if (danmakuBar != null && danmakuBar.editText.hasFocus()) {
            return;
        }
        if (!controller.canHandleTouch()) {
            return;
        }
        super.onLandscape();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MagicLog.debug(TAG9, "onConfigurationChanged");
        // Passes isPortrait as it stands after the super call.
        if (controller != null) {
            controller.setPortrait(isPortrait);
        }
        if (isPortrait) {
            PostStatsUtil.getInstance().reportEvent(activity, "MoviePlayer_Rotate");
        } else {
            PostStatsUtil.getInstance().reportEvent(activity, "DetailPlayer_Rotate");
        }
    }

    @Override
    public void notifyReady() {
        MagicLog.debug(TAG9, "onBackPressed");
        // In portrait it saves the position and hands off to super.notifyReady. In landscape it
        // only switches back to portrait.
        if (isPortrait) {
            fetchVideoInfo();
        } else {
            onPortrait();
        }
    }

    private void fetchVideoInfo() {
        // Puts the handed-over cover back and shows the poster over the video before the position
        // is read.
        if (coverDrawable != null) {
            controller.posterView.setImageDrawable(coverDrawable);
        }
        controller.showPoster();
        long position = controller.videoView.getCurrentPosition();
        MagicLog.debug(TAG9, "position -->" + position);
        long duration = controller.videoView.getDuration();
        MagicLog.debug(TAG9, "Duration -->" + duration);
        // A zero position or duration saves nothing. Otherwise a position under 90% of the
        // duration is saved and anything later saves 0. For example, with a duration of 100000 the
        // limit is 90000: a position of 45000 is saved, and 95000 saves 0.
        if (position != 0 && duration != 0) {
            long savePostion = 9 * duration / 10;
            MagicLog.debug(TAG9, "savePostion -->" + savePostion);
            if (position < savePostion) {
                savePlayedTime(position);
                MagicLog.debug(TAG9, "save currentposition");
            } else {
                savePlayedTime(0);
                MagicLog.debug(TAG9, "save position 0");
            }
            super.notifyReady();
        } else {
            super.notifyReady();
        }
    }

    @Override
    public void onClick(View v) {
        // The comment mask is the only view with this listener. It is set in onViewCreated and
        // cleared in onDestroyView.
        switch (v.getId()) {
            case R.id.comment_mask:
                delegate.hideSoftInput();
                break;
        }
    }

    private void updateCommentMask(boolean isInputting) {
        if (commentMask != null) {
            // INVISIBLE rather than GONE keeps the mask's layout space.
            commentMask.setVisibility(isInputting ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateSystemUi(boolean isPlaying) {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached, because the delegate calls need an activity.
        if (!isAdded() || activity == null) {
            return;
        }
        // Landscape gives (false, true) while playing and (true, true) when not. Portrait gives
        // (false, false) while playing and (false, true) when not.
        if (!isPortrait) {
            if (isPlaying) {
                delegate.setNavigationAndFullscreen(false, true);
            } else {
                delegate.setNavigationAndFullscreen(true, true);
            }
        } else {
            if (isPlaying) {
                delegate.setNavigationAndFullscreen(false, false);
            } else {
                delegate.setNavigationAndFullscreen(false, true);
            }
        }
    }

    @Override
    public void setSending(boolean isEnable) {
        MagicLog.debug(TAG9, "isLike = " + isEnable);
        updateLikeState(isEnable);
        notifyControllerLike(isEnable);
    }

    @Override
    public int getCommentType() {
        return super.getCommentType();
    }

    @Override
    public String getPostId() {
        return whereFrom;
    }

    @Override
    public void setEnabled2(boolean isEnable) {
        if (danmakuBar != null) {
            danmakuBar.editText.setEnabled(true);
        }
    }


    @Override
    public void showSendResult(final boolean isRequestLogin, String reason) {
        ShareLoginHelper.login(getActivity(), new ShareLoginHelper.LoginCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // The login result may arrive after the view is gone. On RESULT_OK it enables the
                // bar's children and asks the comment list to show its empty view.
                if (getView() == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    danmakuBar.setChildViewEnable(true);
                    if (commentFragment != null) {
                        commentFragment.showEmptyView();
                    }
                }
            }
        }, false, isRequestLogin, reason);
    }

    private BaseVideoViewHelper.PlayerControlListener controllerListener = new BaseVideoViewHelper.PlayerControlListener() {
        @Override
        public void onDanmakuToggled(boolean dmOpen) {
            // Each toggle reverses the current slide direction. Closing danmaku also hides the
            // keyboard.
            if (slideAnimator != null) {
                slideAnimator.toggle();
            }
            if (!dmOpen) {
                delegate.hideSoftInput();
            }
        }

        @Override
        public void onControlsChanged(boolean show) {
            updateSystemUi(show);
        }

        @Override
        public void onLockChanged(boolean lock) {
            orientationLocked = lock;
        }

        @Override
        public void onDanmakuAvailable(boolean isShowingClarity) {
            // Animates when animationEnabled is true and jumps with zero duration otherwise.
            if (slideAnimator != null) {
                if (animationEnabled) {
                    if (isShowingClarity) {
                        slideAnimator.show();
                    } else {
                        slideAnimator.hide();
                    }
                } else {
                    if (isShowingClarity) {
                        slideAnimator.showWithDuration(0);
                    } else {
                        slideAnimator.hideWithDuration(0);
                    }
                }
            }
        }

        @Override
        public boolean requestLike(boolean enable) {
            MagicLog.debug(TAG9, "VideoView onLikeClick -->" + enable);
            // A logged-in user gets the like applied and the comment list notified, and true is
            // returned. Otherwise login starts, with isRequestLogin true in landscape, and false
            // is returned.
            if (UserUtil.getInstance().isLoggedIn()) {  //检查是否登录
                updateLikeState(enable);
                notifyCommentLike(enable);
                return true;
            } else {            //没登录提示登录
                showSendResult(!isPortrait, "LoginFromLike");
                return false;
            }
        }

        @Override
        public void onShare() {
            // Shares only when videoInfo is present. The share carries the orientation as both a
            // flag and a page label.
            if (sCommentEnabled) {
                if (videoInfo != null) {
                    ShareLoginHelper.share(getActivity(), ShareLoginHelper.createShareBody(videoInfo), false, !isPortrait, isPortrait ? "portrait_play" : "landscape_play", videoId, videoInfo.getLocalPath());
                }
            } else {
                OthersUserInfoFragment userInfoFragment = new OthersUserInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", "1234");
                userInfoFragment.setArguments(bundle);
                delegate.startFragment(userInfoFragment);
            }
        }

        @Override
        public void onBack() {
            // In portrait this matches notifyReady: it hides the keyboard, then saves the position
            // and calls super.notifyReady. In landscape it calls delegate.onPause.
            if (isPortrait) {
                delegate.hideSoftInput();
                fetchVideoInfo();
            } else {
                delegate.onPause();
            }
        }

        @Override
        public void onDanmakuInput() {
            showSendResult(true, "LoginFromDanmu");
        }

        @Override
        public void onFullScreen() {
            // Goes through onLandscape so the same loading, focus and touch guards apply.
            DetailVideoPlayFragment.this.onLandscape();
        }
    };

    /**
     * Animates a single float between two endpoints. Each reversal restarts from the current
     * value, with a duration scaled to the distance left.
     */
    private class SlideAnimator {
        private static final long DEFAULT_DURATION = 300;
        private float showValue;
        private float hideValue;
        private float valueRange;
        private ValueAnimator animator;
        private ValueAnimator.AnimatorUpdateListener updateListener;
        private Animator.AnimatorListener animatorListener;
        /**
         * Set when show or hide is requested, not when the slide ends, so isShown inside
         * onAnimationEnd already reflects the latest request.
         */
        private boolean isShowing;

        public SlideAnimator(float showV, float hideV, ValueAnimator.AnimatorUpdateListener updateListener,
                             Animator.AnimatorListener animatorListener) {
            this.showValue = showV;
            this.hideValue = hideV;
            this.updateListener = updateListener;
            this.animatorListener = animatorListener;
            // A zero range is rejected because animateBetween divides by it.
            this.valueRange = Math.abs(hideV - showV);
            if (valueRange == 0) {
                throw new IllegalArgumentException("hideValue should not be equal to showValue");
            }
        }

        public void showWithDuration(long durationMillis) {
            isShowing = true;
            animateBetween(showValue, hideValue, durationMillis);
        }

        public void show() {
            showWithDuration(DEFAULT_DURATION);
        }

        public void hide() {
            hideWithDuration(DEFAULT_DURATION);
        }

        public void hideWithDuration(long durationMillis) {
            isShowing = false;
            animateBetween(hideValue, showValue, durationMillis);
        }

        public void toggle() {
            if (isShowing) {
                hide();
            } else {
                show();
            }
        }

        public boolean isShown() {
            return isShowing;
        }

        /**
         * The start argument is used only when no animator has run yet. Later calls continue from
         * wherever the last animation stopped.
         */
        private void animateBetween(final float start, final float endY, long durationMillis) {
            float startY = start;
            if (animator != null) {
                animator.cancel();
                // Canceling fires onAnimationEnd on the old animator before the new one starts.
                // Its last animated value becomes the new start.
                startY = (float) animator.getAnimatedValue();
            }
            // For example, with a range of 120 and a duration of 300 ms, a show from -30 to -120
            // travels 90 and lasts 225 ms.
            animator = ValueAnimator.ofFloat(startY, endY);
            // scale the duration by the share of the full range still to travel
            animator.setDuration((long) (durationMillis * (Math.abs(startY - endY) / valueRange)));
            animator.addUpdateListener(updateListener);
            animator.addListener(animatorListener);
            animator.start();
        }
    }

    /**
     * 启动竖屏播放界面
     *
     * @param fromFragment 启动竖屏播放的Fragment
     */
    public static Bundle createArguments(@NonNull Fragment fromFragment, @NonNull VideoDetail video,
                                         @Nullable String whereFrom) {
        // Overload with isReplace set to false and no stats event.
        return DetailVideoPlayFragment.createArguments(fromFragment, video, false, whereFrom, null);
    }

    public static Bundle createArguments(@NonNull Fragment fromFragment, @NonNull VideoDetail video,
                                         boolean isReplace, @Nullable String whereFrom) {
        // Overload with no stats event.
        return DetailVideoPlayFragment.createArguments(fromFragment, video, isReplace, whereFrom, null);
    }

    public static Bundle createArguments(@NonNull Fragment fromFragment, @NonNull VideoDetail videoInfo,
                                         @Nullable String whereFrom, @Nullable String statEvent) {
        // Overload with isReplace set to false.
        return DetailVideoPlayFragment.createArguments(fromFragment, videoInfo, false, whereFrom, statEvent);
    }

    public static Bundle createArguments(@NonNull Fragment fromFragment, @NonNull VideoDetail video,
                                         boolean isReplace,
                                         @Nullable String whereFrom,
                                         @Nullable String statEvent) {
        // Without a FragmentHelper, nothing is started, a warning is logged and an empty bundle is
        // returned.
        FragmentHelper fg = FragmentHelper.findHelper(fromFragment);
        Bundle ret;
        if (fg != null) {
            ret = new Bundle();
            DetailVideoPlayFragment playFragment = new DetailVideoPlayFragment();
            Context context = fromFragment.getContext();
            // The stats event is reported only when it is non-empty and the source fragment still
            // has a context.
            if (!TextUtils.isEmpty(statEvent) && context != null) {
                PostStatsUtil.getInstance().reportEvent(context, statEvent);
            }
            if (!TextUtils.isEmpty(whereFrom)) {
                ret.putString("video_where_from", whereFrom);
            }
            ret.putString("video_id", video.getVideoId());
            ret.putString("video_file_url", video.getVideoFile());
            ret.putString("video_cover_url", video.getCoverUrl());
            // The instance adds the remaining video fields to the same bundle that is then set as
            // its arguments.
            playFragment.writeVideoToBundle(video, ret);
            playFragment.setArguments(ret);

            // The new fragment is pushed with a back-stack entry. isReplace is passed through to
            // the helper.
            fg.startFragmentWithBackStack((BaseFragment) playFragment, isReplace);
        } else {
            MagicLog.warn(TAG9, "从" + whereFrom + "启动" + fromFragment + "失败");
            ret = new Bundle();
        }
        // On success the returned bundle is the same object the new fragment holds as its
        // arguments.
        return ret;
    }
}
