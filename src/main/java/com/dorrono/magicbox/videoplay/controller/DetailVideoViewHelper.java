/*
 * Adapts the shared video controller to the detail screen, switching each control on isPortrait.
 * In portrait the title is invisible, the like and lock buttons are gone, and switchButton shows;
 * in landscape it is the reverse. updatePlayerButtons opens sharing only in landscape and clicks
 * backButton afterwards. onError reports a fixed error code when there is no connection.
 */
package com.dorrono.magicbox.videoplay.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrono.android.lib.player.a.ConnectionUtils;
import com.dorrono.android.lib.player.mediaplayer.PlayerError;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.main.MagicShareActivity;
import com.dorrono.magicbox.utils.ShareLoginHelper;

/**
 * Des:详情界面的封装,包括横屏和竖屏的逻辑
 */

public class DetailVideoViewHelper extends BaseVideoViewHelper {

    public DetailVideoViewHelper(Context context, FrameLayout playViewRoot, FragmentHelper helper, String whereFrom) {
        // Uses the four-argument base constructor, so no ExtraMessageListener is given.
        super(context, playViewRoot, helper, whereFrom);
    }

    @Override
    void updateTopBar() {
        if (null != titleText) {
            if (isPortrait) {
                // INVISIBLE keeps the title's layout space in portrait, unlike the GONE used for
                // the buttons.
                titleText.setVisibility(View.INVISIBLE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                if (null != videoInfo) {
                    if (!TextUtils.isEmpty(videoInfo.getTitle())) {
                        titleText.setText(videoInfo.getTitle());
                    }
                }
            }
        }
    }

    @Override
    void updateBottomBar() {
        if (null != likeButton) {
            likeButton.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
            // Called in both orientations, so the like state stays current even while the button
            // is hidden.
            updateLikeButton();
        }
    }

    @Override
    void updateLoadingIndicator() {
        if (null != lockButton) {
            lockButton.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    void updateBrightnessIndicator() {
        if (null != switchButton) {
            switchButton.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    void updateMaskView() {
    }

    @Override
    void updatePlayerButtons() {
        // Sharing starts only in landscape with a videoInfo; in portrait this hook does nothing.
        if (!isPortrait && null != videoInfo) {
            ShareLoginHelper.share((Activity) context, ShareLoginHelper.createShareBody(videoInfo), true, true,
                    "complete_play", videoInfo.getVideoId(), videoInfo.getSeriesTag(), new ShareLoginHelper.ShareCallback() {
                        @Override
                        public void onResult(int code) {
                            switch (code) {
                                case MagicShareActivity.RESULT_SHARE_SUCCESS:
                                case MagicShareActivity.RESULT_SHARE_FAIL:
                                case MagicShareActivity.RESULT_SHARE_CANCEL:
                                    // Orientation is checked again because the result arrives
                                    // later and the screen may have rotated. post queues the click
                                    // on the UI thread's message queue instead of running it
                                    // inside the share callback.
                                    if (!isPortrait && backButton != null) {
                                        backButton.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                backButton.performClick();
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onError(PlayerError e) {
        MagicLog.debug(logTag, "DetailVideoViewHelper # onError");
        // With no connection, the player's own error is dropped and a new PlayerError with code
        // -1016 goes to the base handler; otherwise the original error passes through.
        if (!ConnectionUtils.isConnected()) {
            PlayerError tvError = new PlayerError();
            tvError.setErrorCode(-1016);
            super.onError(tvError);
            MagicLog.debug(logTag, "无网");
        } else {
            super.onError(e);
        }
    }
}
