/*
 * Card-controller variant for customised web playback. It shows a title passed in through setTitle
 * rather than the one from videoInfo, and it hides the share and like buttons. Errors raised
 * without a connection become code -1016. When built with needCloseWhenComplete, the state change
 * with extra 64 becomes MSG_PLAY_COMPLETE sent through handler, in place of the base handling.
 */
package com.dorrono.magicbox.videoplay.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrono.android.lib.player.a.ConnectionUtils;
import com.dorrono.android.lib.player.mediaplayer.PlayerError;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.videoplay.SpecialWebVideoPlayFragment;

/**
 * Des:支持定制需求
 */

public class SpecialVideoViewHelper extends CardVideoViewHelper {
    private String title;
    /**
     * The true default is always overwritten by the constructor argument.
     */
    private boolean needCloseWhenComplete = true;

    public SpecialVideoViewHelper(Context context, FrameLayout playViewRoot, FragmentHelper helper, String whereFrom,
                                  ExtraMessageListener listener,boolean needCloseWhenComplete) {
        super(context, playViewRoot, helper, whereFrom, listener);
        this.needCloseWhenComplete = needCloseWhenComplete;
    }

    @Override
    void updateTopBar() {
        if (null != titleText) {
            titleText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
        }
    }

    @Override
    void updateMaskView() {
        if (null != shareButton) {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    void updateBottomBar() {
        if (null != likeButton) {
            // Unlike the card parent, this does not call updateLikeButton, so the like state is
            // not refreshed.
            likeButton.setVisibility(View.GONE);
        }
    }

    //--------------------------------通用辅助方法 start-----------------------------------------------

    /*网络出错时的辅助方法，不要动*/
    @Override
    public void onError(PlayerError e) {
        // When offline, the incoming error is swapped for a new PlayerError with code -1016 before
        // reaching the base handler.
        if (!ConnectionUtils.isConnected()) {
            PlayerError tvError = new PlayerError();
            tvError.setErrorCode(-1016);
            super.onError(tvError);
        } else {
            super.onError(e);
        }
    }

    /**重写播放结束的逻辑*/
    @Override
    public void onStateChanged(int playState, int extra) {
        // When needCloseWhenComplete is set, extra 64 never reaches the base handling. It only sends
        // MSG_PLAY_COMPLETE, and only when a handler exists.
        if (extra == 64 && needCloseWhenComplete) {
            if(null!=handler){
                //在Webview 关闭界面，传入参数
                handler.sendEmptyMessage(SpecialWebVideoPlayFragment.MSG_PLAY_COMPLETE);
            }
        }else {
            super.onStateChanged(playState, extra);
        }
    }

    public void setTitle(String title) {
        // Stores the title and repaints the top bar at once; an empty title keeps the current
        // text.
        this.title = title;
        updateTopBar();
    }
}
