/*
 * Wraps one VDanmakuView and the landscape input dialog behind a single enabled flag.
 * setEnabledWithText sets the flag and loads the XML when it is true, and every other method
 * except setDanmakuVisible does nothing while the flag is false. Input flows from the dialog's
 * submit and dismiss callbacks to the DanmakuInputListener registered by the last showInputDialog
 * call. reportDanmaku both shows a new text danmaku locally and sends a DanmakuItem through the
 * DanmakuUtil singleton.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.danmaku.DanmakuItem;
import com.dorrono.libs.magicbaselib.utils.danmaku.DanmakuUtil;
import com.dorrono.magicbox.view.DanmakuLandInputDialog;

import evrilor.dorrono.com.danmakulib.VDanmakuView;

public class DanmakuController implements DanmakuLandInputDialog.DanmakuSubmitListener {

    private DanmakuLandInputDialog dialog;
    private DanmakuInputListener listener;
    private VDanmakuView danmakuView;
    private boolean enabled;


    public DanmakuController(VDanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    /**
     * The dialog is created once, with this controller as its callback, and then reused; the
     * listener is replaced on every call and told that the input became visible.
     */
    public void showInputDialog(Context context, DanmakuInputListener listener) {
        if (enabled) {
            this.listener = listener;
            if (dialog == null) {
                dialog = new DanmakuLandInputDialog(context, R.style.danmaku_land_input_dialog);
                dialog.setCallback(this);
            }
            dialog.show();
            if (this.listener != null) {
                this.listener.onInputVisibilityChanged(true);
            }
        }
    }

    /**
     * Reports false while disabled, even if the dialog is on screen.
     */
    public boolean isInputDialogShowing() {
        return enabled && dialog != null && dialog.isShowing();
    }

    @Override
    public void onDismissed() {
        if (enabled && listener != null) {
            listener.onInputVisibilityChanged(false);
        }
    }

    @Override
    public void onSubmit(String text, float textSize, int type, int color) {
        if (enabled && listener != null) {
            listener.onSubmit(text, textSize, type, color);
        }
    }

    public void setEnabledWithText(boolean enabled, String xmlText) {
        this.enabled = enabled;
        if (this.enabled) {
            danmakuView.loadDanmakuXml(xmlText);
        }
    }

    public void pauseDanmaku() {
        if (this.enabled) {
            danmakuView.pause();
        }
    }

    /**
     * Shows the view, then resumes it if isPlaying is true and otherwise starts it at
     * playTimeMillis.
     */
    public void updatePlayback(boolean isPlaying, long playTimeMillis) {
        if (this.enabled) {
            danmakuView.show();
            if (isPlaying) {
                danmakuView.resume();
            } else {
                danmakuView.start(playTimeMillis);
            }
        }
    }

    public void hideDanmaku() {
        if (this.enabled) {
            danmakuView.hide();
            danmakuView.pause();
        }
    }

    /**
     * Like hideDanmaku, but also seeks back to position 0.
     */
    public void resetDanmaku() {
        if (this.enabled) {
            danmakuView.hide();
            danmakuView.pause();
            danmakuView.seekTo(0);
        }
    }

    /**
     * Performs the same hide-then-pause steps as hideDanmaku.
     */
    public void clearDanmaku() {
        if (this.enabled) {
            danmakuView.hide();
            danmakuView.pause();
        }
    }

    /**
     * Every numeric style value is sent as its decimal string, so type 1 becomes "1".
     */
    public void reportDanmaku(String text, String videoId, float textSize, int type, int textColor, long videoTimeSec) {
        if (enabled) {
            danmakuView.addTextDanmaku(false, text);
            DanmakuItem danmakuItem = new DanmakuItem();
            danmakuItem.setVideoId(videoId);
            danmakuItem.setContent(text);
            danmakuItem.setColor(textColor + "");
            danmakuItem.setType(type + "");
            danmakuItem.setTextSize(textSize + "");
            danmakuItem.setVideoTime(videoTimeSec + "");
            DanmakuUtil.getInstance().sendDanmaku(danmakuItem);
        }
    }

    /**
     * Fills the style from the view's current text size, type and color.
     */
    public void reportDanmaku(String text, String videoId, long videoTimeSec) {
        if (enabled) {
            reportDanmaku(text, videoId, danmakuView.getDanmakuTextSize(), danmakuView.getDanmakuType(), danmakuView.getDanmakuTextColor(), videoTimeSec);
        }

    }

    public void setDanmakuStyle(float textSize, int type, int textColor) {
        if (this.enabled) {
            danmakuView.setDanmakuTextSize(textSize);
            danmakuView.setDanmakuType(type);
            danmakuView.setDanmakuTextColor(textColor);
        }
    }

    /**
     * Not gated by enabled; the flag goes straight to setScaleMode.
     */
    public void setDanmakuVisible(boolean isVisible) {
        danmakuView.setScaleMode(isVisible);
    }

    public void releaseDanmaku() {
        if (this.enabled) {
            danmakuView.release();
        }
    }

    public interface DanmakuInputListener {
        void onSubmit(String text, float textSize, int type, int textColor);

        void onInputVisibilityChanged(boolean visible);
    }

}
