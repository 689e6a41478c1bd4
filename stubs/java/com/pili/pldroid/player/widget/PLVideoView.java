// Stand-in for the Pili (Qiniu) player SDK (not served by any registry): a live-stream view that
// simulates playback without any network call. Obfuscated members: b() start, c() pause,
// h() stopPlayback. Once started it prepares, reports buffering (info 701), then the first frame
// (info 3); a live stream never completes.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.d_2;

public class PLVideoView extends FrameLayout {

    private static final int INFO_VIDEO_RENDERING_START = 3;
    private static final int INFO_BUFFERING_START = 701;
    private static final long PREPARE_DELAY_MS = 100;
    private static final long BUFFERING_MS = 100;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private d_2 player;
    private String path;
    private int state = STATE_IDLE;
    private AVOptions avOptions;
    private int displayAspectRatio;

    private d_2.e_2 onPreparedListener;
    private d_2.d_3 onInfoListener;
    private d_2.b_2 onCompletionListener;
    private d_2.c_2 onErrorListener;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.displayAspectRatio = ratio;
    }

    public void setVideoPath(String path) {
        h();
        this.path = path;
    }

    public void setOnPreparedListener(d_2.e_2 l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(d_2.d_3 l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(d_2.b_2 l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(d_2.c_2 l) {
        onErrorListener = l;
    }

    /** start(): prepares the source first if needed, or resumes after a pause. */
    public void b() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            return;
        }
        if (state != STATE_IDLE) {
            return;
        }
        player = new d_2(getContext());
        state = STATE_PREPARING;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = STATE_PLAYING;
                if (onPreparedListener != null) {
                    onPreparedListener.b(player);
                }
                info(INFO_BUFFERING_START);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        info(INFO_VIDEO_RENDERING_START);
                    }
                }, BUFFERING_MS);
            }
        }, PREPARE_DELAY_MS);
    }

    /** pause(). */
    public void c() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    /** stopPlayback(): drops the player; the path must be set again to play. */
    public void h() {
        handler.removeCallbacksAndMessages(null);
        player = null;
        path = null;
        state = STATE_IDLE;
    }

    private void info(int what) {
        if (onInfoListener != null) {
            onInfoListener.a(player, what, 0);
        }
    }
}
