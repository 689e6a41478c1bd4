/*
 * Plays one web video full screen in landscape from arguments the caller must supply, and closes
 * itself on request. onCreate reads and validates those arguments into fields through
 * checkVideoBundle. onActivityCreated then builds a SpecialVideoViewHelper over the player root,
 * picks a player type from videoType, and starts the URL once per view. The lifecycle hooks pause,
 * resume, suspend and release the helper's videoView. handleExtraMessage turns the codes the
 * helper classes send through their handler into a back-stack pop, setting result 1006 first when
 * playback has completed.
 */
package com.dorrono.magicbox.videoplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.player.mediaplayer.LibraryInitializer;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.magicbox.videoplay.controller.BaseVideoViewHelper;
import com.dorrono.magicbox.videoplay.controller.SpecialVideoViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Des:定制播放器，播放结束，需要加载默认的底部，具备更多功能
 */

public class SpecialWebVideoPlayFragment extends AbstractVideoPlayFragment
        implements BaseVideoViewHelper.ExtraMessageListener{
    /**
     * Built in onActivityCreated for each new view, then released and set to null in
     * onDestroyView.
     */
    private SpecialVideoViewHelper videoHelper;

    //TAG
    private static final String TAG = "SpecialWebVideoPlayFragment";

    //数据源
    private String videoUrl;
    /**
     * Any value other than 1, 2 or 3 is replaced by checkVideoType, which infers the type from the
     * URL suffix.
     */
    private int videoType;//0默认，1 mp4 2 m3u8 3 mp3
    /**
     * Read from KEY_NEED_CLOSE_WHEN_COMPLETE and handed to the helper's constructor, which uses it
     * to decide whether completion closes the screen.
     */
    private boolean needCloseWhenComplete = false;
    private String whereFrom;//播放来源
    /**
     * Stays null unless the arguments hold a HashMap under video_headers; a null value selects the
     * setVideoPath overload that takes no headers.
     */
    private Map<String,String>videoHeaders;
    private String title;//标题，尤其是App端播放器定制需求

    //防止fragment切换和onDestroy的情况下，播放暂停或重置
    private boolean resumeAfterPause = false;
    /**
     * Stays true while the current view lives and is reset in onDestroyView, so a rebuilt view
     * sets the path and starts playback again.
     */
    private boolean videoPrepared = false;

    //播放结束
    public static final String KEY_IS_COMPLETED_CLOSE = "isCompletedClose";
    /**
     * Argument key for the close-on-complete flag; when the key is absent the flag is false.
     */
    public static final String KEY_NEED_CLOSE_WHEN_COMPLETE = "needCloseWhenComplete";
    /**
     * Code that SpecialVideoViewHelper sends when playback completes with the close flag set;
     * handleExtraMessage answers it.
     */
    public static final int MSG_PLAY_COMPLETE  =100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The argument check that follows runs before orientation and layout are set, so a missing
        // bundle or an empty URL throws IllegalArgumentException here.
        super.onCreate(savedInstanceState);
        //注意，先检查参数
        checkVideoBundle();
        delegate.setOrientation(3);
        setContentLayoutRes(R.layout.fragment_player_land);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view =  getView();
        if(view!=null){
            FrameLayout playerRootView = (FrameLayout) view.findViewById(R.id.playerRootView);
            // whereFrom, this fragment as listener, and the close flag reach the helper only
            // through its constructor, so checkVideoBundle must already have filled them.
            videoHelper = new SpecialVideoViewHelper(activity,playerRootView,delegate,whereFrom,this,
                    needCloseWhenComplete);
            videoHelper.initialize();
            videoHelper.setPortrait(false);
            videoHelper.setControlListener(new PlayerListener());
            // setTitle repaints the top bar straight away, so the title from the arguments shows
            // without waiting for video info.
            videoHelper.setTitle(title);

            delegate.setImmersiveMode(true);

            delegate.setNavigationAndFullscreen(false,true);

            //视频没有初始化过重新load视频
            if(!videoPrepared){
                // Type 1 uses the library's default player type and type 2 forces player type 2;
                // type 3 leaves the helper's type unchanged. Example: a URL ending in m3u8 with no
                // video_type gives type 2 here.
                switch (videoType){
                    case 1:
                        videoHelper.videoView.setPlayerType(LibraryInitializer.getInstance().getDefaultPlayerType());
                        break;
                    case 2:
                        videoHelper.videoView.setPlayerType(2);
                }
                if(!TextUtils.isEmpty(videoUrl)){
                    if(videoHeaders == null){
                        videoHelper.videoView.setVideoPath(videoUrl);
                    }else {
                        videoHelper.videoView.setVideoPath(videoUrl, videoHeaders);
                    }
                    videoHelper.videoView.setPlayPermissionInMobileNet(true);
                    videoHelper.videoView.start();
                }
                // Set even when nothing was loaded, so this view never retries the load.
                videoPrepared = true;
            }
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Restarts only playback that onFragmentPause stopped, and clears the flag so a later
        // resume does not call start again.
        if(resumeAfterPause){
            videoHelper.videoView.start();
            resumeAfterPause = false;
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Pauses only when the view reports state 24, and records that so onFragmentResume
        // restarts exactly that playback.
        if(videoHelper.videoView.hasState(24)){
            videoHelper.videoView.pause();
            resumeAfterPause = true;
        }
    }

    @Override
    protected void onFragmentStart() {
        super.onFragmentStart();
        // Paired with suspend() in onFragmentStop; both calls run whatever the pause flag holds.
        videoHelper.videoView.resume();
    }

    @Override
    protected void onFragmentStop() {
        super.onFragmentStop();
        videoHelper.videoView.suspend();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delegate.setImmersiveMode(false);
        // Releasing the helper and clearing videoPrepared together lets the next onActivityCreated
        // build a new helper and load the URL again.
        videoHelper.release();
        videoHelper = null;
        videoPrepared = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //---------------------------------辅助方法 start-----------------------------------------------


    /** 启动该Fragment需要携带视频地址等参数 否则抛出异常*/
    private void checkVideoBundle(){
        MagicLog.debug(TAG,"start checkVideoBundle");
        Bundle argument = getArguments();
        if(argument==null){
            MagicLog.debug(TAG,"checkVideoBundle#Bundle is null");
            throw new IllegalArgumentException("Bundle must be not null");
        }
        // The URL is required, so after this check later code can treat videoUrl as non-empty.
        videoUrl = argument.getString("video_file_url");
        if(TextUtils.isEmpty(videoUrl)){
            MagicLog.debug(TAG,"checkVideoBundle#VideoFileUrl is null");
            throw new IllegalArgumentException("VideoFileUrl must be not null");
        }
        MagicLog.debug(TAG,"checkVideoBundle#VideoFileUrl is "+videoUrl);

        videoType = argument.getInt("video_type",0);
        MagicLog.debug(TAG,"checkVideoBundle#VideoType is "+videoType);

        // Must run after videoType and videoUrl are read, because it infers the type from the URL
        // when the argument was missing or unknown.
        checkVideoType();

        needCloseWhenComplete = argument.getBoolean(KEY_NEED_CLOSE_WHEN_COMPLETE,false);
        MagicLog.debug(TAG,"checkVideoBundle#needCloseWhenComplete is "+needCloseWhenComplete);

        whereFrom = argument.getString("video_where_from","");
        MagicLog.debug(TAG,"checkVideoBundle#WhereFrom is "+whereFrom);

        Object o = argument.getSerializable("video_headers");
        // Only a HashMap is accepted; any other Serializable leaves videoHeaders null, and
        // playback then sends no headers.
        if(o!=null&&o instanceof HashMap){
            videoHeaders = (HashMap<String, String>) o;
        }

        title = argument.getString("title","");
        MagicLog.debug(TAG,"checkVideoBundle#Title is "+title);
    }

    /**用于回调事件处理*/
    @Override
    public void handleExtraMessage(Message msg) {
        // Code 10 only pops the back stack. MSG_PLAY_COMPLETE sets result 1006 with
        // KEY_IS_COMPLETED_CLOSE true before popping. Other codes are ignored.
        switch (msg.what){
            case 10:
                MagicLog.debug(TAG,"正常退出");
                delegate.popBackStack();
                break;
            case MSG_PLAY_COMPLETE:
                MagicLog.debug(TAG,"通知WebView 播放完成");
                Intent intent = new Intent();
                intent.putExtra(KEY_IS_COMPLETED_CLOSE,true);
                delegate.setResult(1006,intent);
                delegate.popBackStack();
                break;
        }
    }

    /**
     * 直接传的是视频地址，没有传入视频类型，。因为视频的地址可以直接分辨出视频类型
     */
    private void checkVideoType(){
        MagicLog.debug(TAG,"checkVideoType start.");
        // 1, 2 and 3 are kept as given; 0 or any other value falls through to suffix inference.
        switch (videoType){
            case 2:
            case 3:
            case 1:
                MagicLog.debug(TAG,"checkVideoType # videoType has been set, the VideoType is "+videoType);
                return;
        }
        if(TextUtils.isEmpty(videoUrl)){
            return;
        }
        // The match is case-sensitive on the whole string: a.mp4 gives 1, a.m3u8 gives 2, and
        // a.M3U8 or a.m3u8?x=1 falls to the default 1.
        if(videoUrl.endsWith("mp4")){
            videoType = 1;
            MagicLog.debug(TAG,"checkVideoType # mVideoFileUrl is endWith mp4.");
        }else if(videoUrl.endsWith("m3u8")){
            MagicLog.debug(TAG,"checkVideoType # mVideoFileUrl is endWith m3u8.");
            videoType = 2;
        }else{
            //默认mp4
            videoType = 1;
        }
    }

    //---------------------------------辅助方法 end-----------------------------------------------

    class PlayerListener implements BaseVideoViewHelper.PlayerControlListener {

        @Override
        public void onBack() {
            // Back from the controls only calls delegate.onPause; this fragment's own state is
            // left untouched.
            delegate.onPause();
        }

        @Override
        public void onDanmakuAvailable(boolean on) {

        }

        @Override
        public void onDanmakuToggled(boolean on) {
        }

        @Override
        public void onFullScreen() {

        }

        @Override
        public void onControlsChanged(boolean visible) {
            FragmentActivity activity = getActivity();
            // Skips the call once the fragment is detached. Visible controls pass false as the
            // first argument and hidden controls pass true; the second argument is always true.
            if(isAdded()&&activity!=null){
                if(visible){
                    delegate.setNavigationAndFullscreen(false,true);
                }else {
                    delegate.setNavigationAndFullscreen(true,true);
                }
            }
        }

        @Override
        public void onDanmakuInput() {
        }

        @Override
        public void onLockChanged(boolean locked) {
        }

        @Override
        public void onShare() {
        }

        @Override
        public boolean requestLike(boolean like) {
            // Always returns false and does nothing else.
            return false;
        }
    }
}
