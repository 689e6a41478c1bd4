/*
 * Plays a live stream in a PLVideoView and reports its progress. init builds the player options,
 * and start binds them, the URL and this object's callbacks to the view. The view's info and error
 * callbacks are forwarded through a main-looper handler to PlayerEventListeners as LiveSdk codes.
 * An error replays the same view and URL after 2 s, or, for code -5 while offline, as soon as
 * ConnectivityMonitor reports a connection. The released flag set by destroy stops later callbacks
 * from scheduling or reporting anything.
 */
package com.dorrono.libs.vmovierlive.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.d_2;
import com.pili.pldroid.player.widget.PLVideoView;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.dorrono.libs.vmovierlive.network.ConnectivityMonitor;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.libs.vmovierlive.network.ResourceIds;

import java.util.HashSet;
import java.util.Set;

public class PiliPlayer implements com.dorrono.libs.vmovierlive.network.ConnectivityMonitor.ConnectivityListener,
        d_2.b_2, d_2.c_2, d_2.d_3, d_2.e_2, LivePlayer {

    /**
     * Message kinds posted to EventHandler: MSG_INFO carries the old and new raw info codes in
     * arg1 and arg2, and MSG_ERROR carries the raw error code in arg1.
     */
    private static final int MSG_PLAYER_BASE = 2000;
    private static final int MSG_INFO = MSG_PLAYER_BASE + 1;
    private static final int MSG_ERROR = MSG_PLAYER_BASE + 2;

    /**
     * Wait before replaying after an error, used with handler.postDelayed.
     */
    private static final long RESTART_DELAY_MS = 2000;

    private static final String TAG = PiliPlayer.class.getSimpleName();
    private Context context;
    private Handler handler;
    private PLVideoView videoView;
    private String url;
    private AVOptions avOptions;
    /**
     * Raw code of the last info event, sent as the old value of the next one; the starting -1 maps
     * to CODE_UNKNOWN.
     */
    private int lastInfoCode = -1;
    private ConnectivityMonitor reconnectController;
    /**
     * Set by destroy and never cleared, so info and error callbacks that arrive afterwards
     * schedule no restart and notify no listener.
     */
    private boolean released;

    /**
     * A HashSet, so adding the same listener twice notifies it once; it is read only on the main
     * thread, in EventHandler.
     */
    private Set<PlayerEventListener> listeners = new HashSet<>();

    /**
     * Listener callbacks go through a handler bound to the main looper, so listeners always run on
     * the main thread, whatever thread the view reports from.
     */
    private PiliPlayer(Context context) {
        this.context = context;
        StreamingEnv.init(context);
        ResourceIds.setContext(context);
        handler = new EventHandler(Looper.getMainLooper());
        reconnectController = new ConnectivityMonitor(context, this);
    }

    public static LivePlayer create(Context context) {
        return new PiliPlayer(context);
    }

    /**
     * Builds fresh options on each call; setupPlayer hands avOptions to the view, so if start runs
     * before init the view receives null.
     */
    @Override
    public void init() {
        Logger2.info(TAG, "initWatchLive");
        avOptions = new AVOptions();
        avOptions.b("timeout", 20000);
        avOptions.b("get-av-frame-timeout", 20000);
        avOptions.b("live-streaming", 1);
        avOptions.b("delay-optimization", 1);
        avOptions.b("start-on-prepared", 1);
    }

    /**
     * Posted with a delay after an error and removed again by destroy.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            restartPlayback();
        }
    };

    /**
     * Replays with the view and URL remembered from the last start, which goes back through
     * setupPlayer and so resets the view first.
     */
    private void restartPlayback() {
        Logger2.info(TAG, "restart");
        start(videoView, url);
    }

    @Override
    public void resume() {
        if (videoView != null) {
            videoView.b();
        }
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.c();
        }
    }

    /**
     * released is set before anything else so late callbacks are ignored; the pending delayed
     * restart is removed and the connectivity watch dropped so neither can replay into the cleared
     * view.
     */
    @Override
    public void destroy() {
        released = true;
        if (videoView != null) {
            videoView.h();
            videoView = null;
        }
        reconnectController.unregister();
        handler.removeCallbacks(restartRunnable);
    }

    @Override
    public void addListener(PlayerEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not in the set, or null, changes nothing.
     */
    @Override
    public void removeListener(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The view is dereferenced during setup, so it must not be null; after setup it receives the
     * same call that resume makes.
     */
    @Override
    public void start(PLVideoView videoView, String url) {
        Logger2.info(TAG, "start");
        setupPlayer(videoView, url);
        videoView.b();
    }

    private void setupPlayer(PLVideoView videoView, String url) {

        //清理老的播放
        if (this.videoView != null) {
            this.videoView.h();
            this.videoView = null;
            // Reset so the first info event after a restart reports its old state as CODE_UNKNOWN
            // rather than the last code from the previous session.
            lastInfoCode = -1;
        }

        // On a restart this is the same view object that was just handled above, because
        // restartPlayback passes the stored view back in.
        this.videoView = videoView;
        this.videoView.setVisibility(View.VISIBLE);
        this.url = url;
        this.videoView.setAVOptions(avOptions);
        this.videoView.setDisplayAspectRatio(2);
        this.videoView.setVideoPath(url);
        // This object serves as the view's prepared, info, completion and error listener, so the
        // overloaded a and b methods below receive those events.
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnInfoListener(this);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
    }

    /**
     * Unregisters before replaying so one reconnection causes one restart; unlike the error path,
     * the replay happens at once, without the 2 s delay.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            Logger2.info(TAG, "onConnected");
            reconnectController.unregister();
            restartPlayback();
        }
    }

    /**
     * Only two raw codes are recognised: 3 becomes CODE_STREAMING (5004) and 701 becomes
     * CODE_BUFFERING (5006); any other, including the initial -1, becomes CODE_UNKNOWN (5003).
     */
    private int mapInfoCode(int code) {
        int finalCode = LiveSdk.CODE_UNKNOWN;
        switch (code) {
            case 3:
                finalCode = LiveSdk.CODE_STREAMING;
                break;
            case 701:
                finalCode = LiveSdk.CODE_BUFFERING;
                break;
        }
        return finalCode;
    }

    /**
     * -5 becomes CODE_IO_ERROR (5005) and -2001 becomes CODE_TIMEOUT (5007); every other code
     * becomes CODE_UNKNOWN (5003).
     */
    private int mapErrorCode(int code) {
        int finalCode = LiveSdk.CODE_UNKNOWN;
        switch (code) {
            case -5:
                finalCode = LiveSdk.CODE_IO_ERROR;
                break;
            case -2001:
                finalCode = LiveSdk.CODE_TIMEOUT;
                break;
        }
        return finalCode;
    }

    @Override
    public void a(d_2 player) {
        Logger2.info(TAG, "onCompletion");
    }

    /**
     * Unless the player has been destroyed, code -5 with no network waits for ConnectivityMonitor
     * instead of retrying. Any other code, or -5 while connected, replays after 2000 ms, and
     * listeners are told in both cases; for example -2001 schedules a replay and reports 5007.
     * Always returns true.
     */
    @Override
    public boolean a(d_2 player, int errorCode) {
        Logger2.info(TAG, "onError : " + errorCode);
        if (!released) {
            if (errorCode == -5 && !reconnectController.checkConnected()) {
                reconnectController.register();
            } else {
                handler.postDelayed(restartRunnable, RESTART_DELAY_MS);
            }
            handler.obtainMessage(MSG_ERROR, errorCode, 0).sendToTarget();
        }
        return true;
    }

    /**
     * The message is built before lastInfoCode is updated, so arg1 holds the previous code; a
     * buffering event 701 followed by 3 reaches listeners as (5006, 5004).
     */
    @Override
    public boolean a(d_2 player, int what, int extra) {
        Logger2.info(TAG, "onInfo : " + what + "  " + extra);
        if (!released) {
            handler.obtainMessage(MSG_INFO, lastInfoCode, what).sendToTarget();
            lastInfoCode = what;
        }
        return true;
    }

    @Override
    public void b(d_2 player) {
        Logger2.info(TAG, "onPrepared");
    }

    public interface PlayerEventListener {
        void onStateChange(int old, int code);

        void onError(int code, String msg);
    }

    /**
     * Runs on the main looper and maps raw codes to LiveSdk codes only here, at delivery time.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INFO:
                    for (PlayerEventListener listener : listeners) {
                        listener.onStateChange(mapInfoCode(msg.arg1), mapInfoCode(msg.arg2));
                    }
                    break;
                case MSG_ERROR:
                    for (PlayerEventListener listener : listeners) {
                        // The message string is always empty; only the mapped code carries
                        // information.
                        listener.onError(mapErrorCode(msg.arg1), "");
                    }
                    break;
            }
        }
    }
}
