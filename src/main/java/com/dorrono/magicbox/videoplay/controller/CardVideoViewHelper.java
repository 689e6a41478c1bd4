/*
 * Sets up the shared video controller for the app's web-card screen: the title and like button are
 * shown, while lockButton and switchButton are hidden. Each update hook fills in views held by the
 * base helper. updatePlayerButtons opens the share flow for the current videoInfo. Once sharing
 * reports success, failure or cancel, it sends code 10 through handler so the owning screen can
 * close.
 */
package com.dorrono.magicbox.videoplay.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.main.MagicShareActivity;
import com.dorrono.magicbox.utils.ShareLoginHelper;

/**
 * Des:APP 端的webView 播放界面
 */

public class CardVideoViewHelper extends BaseVideoViewHelper {

    private final static String TAG = "CardVideoViewHelper";

    public CardVideoViewHelper(Context context, FrameLayout playViewRoot, FragmentHelper helper, String whereFrom) {
        // Delegates with a null ExtraMessageListener.
        this(context, playViewRoot, helper, whereFrom, null);
    }

    public CardVideoViewHelper(Context context, FrameLayout playViewRoot, FragmentHelper helper, String whereFrom, ExtraMessageListener listener) {
        super(context, playViewRoot, helper, whereFrom, listener);
    }

    @Override
    void updateTopBar() {
        // The text is replaced only when videoInfo has a non-empty title; otherwise the earlier
        // text stays.
        if (null != titleText) {
            titleText.setVisibility(View.VISIBLE);
            if (null != videoInfo) {
                if (!TextUtils.isEmpty(videoInfo.getTitle())) {
                    titleText.setText(videoInfo.getTitle());
                }
            }
        }
    }

    @Override
    void updateBottomBar() {
        if (null != likeButton) {
            likeButton.setVisibility(View.VISIBLE);
            // Visibility is set before updateLikeButton refreshes the button's state.
            updateLikeButton();
        }
    }

    @Override
    void updateMaskView() {
    }

    @Override
    void updateLoadingIndicator() {
        if (null != lockButton) {
            lockButton.setVisibility(View.GONE);
        }
    }

    @Override
    void updateBrightnessIndicator() {
        if (null != switchButton) {
            //不显示切换按钮
            switchButton.setVisibility(View.GONE);
        }
    }

    @Override
    void updatePlayerButtons() {
        if (null != videoInfo) {
            // Skipped while videoInfo is null. The share is tagged complete_play and carries the
            // video id and series tag.
            ShareLoginHelper.share((Activity) context, ShareLoginHelper.createShareBody(videoInfo), true, true,
                    "complete_play", videoInfo.getVideoId(), videoInfo.getSeriesTag(), new ShareLoginHelper.ShareCallback() {
                        @Override
                        public void onResult(int code) {
                            MagicLog.debug(TAG, "onShareResult --> " + code);
                            // All three outcomes lead to the same close message; any other result
                            // code sends nothing.
                            switch (code) {
                                case MagicShareActivity.RESULT_SHARE_SUCCESS:
                                case MagicShareActivity.RESULT_SHARE_FAIL:
                                case MagicShareActivity.RESULT_SHARE_CANCEL:
                                    if (null != handler) {
                                        //在Webview 关闭界面，传入参数
                                        handler.sendEmptyMessage(10);
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

}
