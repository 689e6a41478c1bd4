/*
 * Card-controller variant for web playback that can close the screen on completion. onError
 * replaces errors raised without a connection by a PlayerError with code -1016. When extra is 64
 * and the constructor flag is set, onStateChanged sends WebVideoPlayFragment.MSG_PLAY_COMPLETE
 * through handler instead of calling the base.
 */
package com.dorrono.magicbox.videoplay.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.dorrono.android.lib.player.a.ConnectionUtils;
import com.dorrono.android.lib.player.mediaplayer.PlayerError;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.videoplay.WebVideoPlayFragment;

/**
 * Des:支持定制需求
 */

public class WebVideoViewHelper extends CardVideoViewHelper {
    private static final String TAG = "WebVideoViewHelper";
    /**
     * Set only by the constructor; false keeps the base completion handling.
     */
    private boolean needCloseWhenComplete = false;

    public WebVideoViewHelper(Context context, FrameLayout playViewRoot, FragmentHelper helper, String whereFrom,
                              ExtraMessageListener listener, boolean needCloseWhenComplete) {
        super(context, playViewRoot, helper, whereFrom, listener);
        this.needCloseWhenComplete = needCloseWhenComplete;
    }

    /**
     * 网络出错时的辅助方法，不要动
     */
    @Override
    public void onError(PlayerError e) {
        MagicLog.debug(TAG, "DetailVideoViewHelper # onError");
        if (!ConnectionUtils.isConnected()) {
            PlayerError tvError = new PlayerError();
            tvError.setErrorCode(-1016);
            super.onError(tvError);
            MagicLog.debug(TAG, "无网");
        } else {
            super.onError(e);
        }
    }

    /**
     * 视频播放完成后，按需直接关闭界面.
     */
    @Override
    public void onStateChanged(int playState, int extra) {
        if (extra == 64) {
            if (needCloseWhenComplete) {
                // With the flag set but no handler, completion does nothing: neither the message
                // nor the base handling runs.
                if (null != handler) {
                    //在Webview 关闭界面，传入参数
                    handler.sendEmptyMessage(WebVideoPlayFragment.MSG_PLAY_COMPLETE);
                }
            } else {
                super.onStateChanged(playState, extra);
            }
        } else {
            super.onStateChanged(playState, extra);
        }
    }
}
