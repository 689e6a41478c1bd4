/*
 * Plays a card video through a CardVideoViewHelper controller set to non-portrait mode. initViews
 * builds the controller, and onVideoReady picks the player type, loads and starts the file and
 * reports the play start. The fragment lifecycle pauses, resumes, suspends and releases the same
 * controller's video view. notifyReady and the helper's MSG_DELETE_VIDEO message can both lead to
 * deleteVideo, which clears the saved position and returns a "delete_video" result.
 */
package com.dorrono.magicbox.videoplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dorrono.android.lib.player.mediaplayer.LibraryInitializer;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.magicbox.videoplay.controller.BaseVideoViewHelper;
import com.dorrono.magicbox.videoplay.controller.CardVideoViewHelper;

public class CardVideoPlayFragment extends BaseVideoPlayLandFragment implements BaseVideoViewHelper.ExtraMessageListener{

    public static final String CLASS_NAME = "CardVideoPlayFragment";
    public static final int MSG_DELETE_VIDEO = 10;
    /**
     * This is the start time in whole epoch seconds as a string, passed to reportPauseStats; it
     * stays null until a non-empty url starts playing.
     */
    private String playStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setPageName("Card Video Play");
    }

    @Override
    protected void onVideoReady() {

        MagicLog.debug(CLASS_NAME, "BaseVideoPlayLandFragment#onFetchVideoInfoSuccess");

        // videoType 1 uses the library default player type and 2 forces type 2; any other value
        // leaves the type unchanged.
        switch (videoType) {
            case 1:
                controller.videoView.setPlayerType(LibraryInitializer.getInstance().getDefaultPlayerType());
                break;
            case 2:
                controller.videoView.setPlayerType(2);
                break;
            default:
                break;
        }

        // setup video file uri
        if (!TextUtils.isEmpty(videoFileUrl)) {
            controller.videoView.setVideoPath(videoFileUrl);
            controller.videoView.setPlayPermissionInMobileNet(true); // 首先允许3G 4G的播放
            controller.videoView.start();
            //Play from the position
            if(playedTime != 0) {
                controller.videoView.seekTo(playedTime);
            }
            playStartTime  = System.currentTimeMillis()/1000 + "";
            PostStatsUtil.getInstance().reportPlayStart(videoId, whereFrom);
        }

        // The info is bound even when the url is empty and nothing plays.
        controller.bindVideoInfo(videoInfo);
    }

    /**
     * Get video data url fail
     */
    @Override
    protected void onVideoFailed() {

    }

    @Override
    protected void initViews() {
        MagicLog.debug(CLASS_NAME, "initializeView");
        View rootView = getView();

        if (rootView != null) {
            // The controller is created only when a view exists; the lifecycle methods below use
            // it without a null check.
            controller = new CardVideoViewHelper(activity, playerRootView, delegate, whereFrom, this);
            controller.initialize();
            controller.setPortrait(false);
            controller.setControlListener(new ControllerListener());

            if (videoInfo != null) {
                controller.bindVideoInfo(videoInfo);
                MagicLog.debug(CLASS_NAME, "VideoInfo is not null when initializeView");
            } else {
                MagicLog.debug(CLASS_NAME, "VideoInfo is null when initializeView");
            }

            delegate.setNavigationAndFullscreen(false, true);
        }
    }

    @Override
    protected void updateLikeView(boolean likeState) {
        if(controller != null){
            controller.setLiked(likeState);
        }
    }

    @Override
    public void onDestroyView() {
        MagicLog.debug(CLASS_NAME, "onDestroyView");
        super.onDestroyView();
        controller.release();
        controller = null;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // fullscreen acts as a marker that onFragmentPause paused playback, so only that playback
        // is restarted, and the marker is cleared.
        if(fullscreen){
            controller.videoView.start();
            fullscreen = false;
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // The video is paused only in state 24, and that is remembered for onFragmentResume; stats
        // are reported either way.
        if (controller.videoView.hasState(24)) {
            controller.videoView.pause();
            fullscreen = true;
        }
        controller.reportPauseStats(playedTime, playStartTime);
    }

    @Override
    protected void onFragmentStart() {
        super.onFragmentStart();
        controller.videoView.resume();
    }

    @Override
    protected void onFragmentStop() {
        super.onFragmentStop();
        controller.videoView.suspend();
    }

    @Override
    public void notifyReady(){
        long position = controller.videoView.getCurrentPosition();
        MagicLog.debug(CLASS_NAME, "position -->" + position);
        long Duration = controller.videoView.getDuration();
        MagicLog.debug(CLASS_NAME, "Duration -->" + Duration);
        // Past 90% of the duration counts as watched. With a duration of 100000, position 95000
        // exceeds 90000 and deletes the video, while 50000 is saved as the resume point. A
        // position of 0 saves nothing.
        long deletePostion = (Duration * 9) / 10;
        MagicLog.debug(CLASS_NAME, "deletePostion -->" + deletePostion);
        if(position > deletePostion){
            deleteVideo();
        }else{
            if(position != 0) {
                savePlayedTime(position);
            }
            super.notifyReady();
        }
    }

    @Override
    public void handleExtraMessage(Message msg) {
        switch (msg.what) {
            case MSG_DELETE_VIDEO:
                deleteVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the saved position, sets result 1004 with delete_video true, then calls the
     * superclass notifyReady directly so the 90% check is skipped.
     */
    private void deleteVideo(){
        savePlayedTime(0);
        Intent data = new Intent();
        data.putExtra("delete_video", true);
        delegate.setResult(1004, data);
        super.notifyReady();
    }
}
