/*
 * Web-page video screen built on CardVideoPlayFragment that swaps in a WebVideoViewHelper and can
 * close itself when playback completes. onCreate reads the close flag from the arguments, and
 * initViews passes it to the helper's constructor. handleExtraMessage turns the helper's codes
 * into a back-stack pop, adding result 1006 when playback has completed.
 */
package com.dorrono.magicbox.videoplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.magicbox.videoplay.controller.WebVideoViewHelper;

public class WebVideoPlayFragment extends  CardVideoPlayFragment{
    private boolean needCloseWhenComplete = false;

    //TAG
    private static final String TAG10 = "WebVideoPlayFragment";

    public static final String KEY_IS_COMPLETED_CLOSE = "isCompletedClose";
    public static final String KEY_NEED_CLOSE_WHEN_COMPLETE = "needCloseWhenComplete";
    public static final int MSG_PLAY_COMPLETE  =100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing key leaves the flag false.
        needCloseWhenComplete = getArguments().getBoolean(KEY_NEED_CLOSE_WHEN_COMPLETE,false);
        MagicLog.debug(TAG10,"onCrate# needCloseWhenComplete is "+needCloseWhenComplete);
    }

    @Override
    protected void initViews() {
        if(getView()!=null){
            // Replaces the inherited controller, and only when a view exists; the flag must
            // already be read, since the helper takes it only in its constructor.
            controller = new WebVideoViewHelper(activity, playerRootView, delegate, whereFrom, this,needCloseWhenComplete);
            controller.initialize();
            controller.setPortrait(false);
            controller.setControlListener(new ControllerListener());
            delegate.setNavigationAndFullscreen(false, true);
        }
    }

    @Override
    protected void updateLikeView(boolean isLike) {
        if(controller!=null){
            controller.setLiked(isLike);
        }
    }

    /**用于回调事件处理*/
    @Override
    public void handleExtraMessage(Message msg) {
        // Code 10 only pops. MSG_PLAY_COMPLETE, sent by WebVideoViewHelper, sets result 1006 with
        // KEY_IS_COMPLETED_CLOSE true before popping. Other codes are ignored.
        switch (msg.what){
            case 10:
                MagicLog.debug(TAG10,"正常退出");
                delegate.popBackStack();
                break;
            case MSG_PLAY_COMPLETE:
                MagicLog.debug(TAG10,"通知WebView 播放完成");
                Intent intent = new Intent();
                intent.putExtra(KEY_IS_COMPLETED_CLOSE,true);
                delegate.setResult(1006,intent);
                delegate.popBackStack();
                break;
        }
    }
}
