// Stand-in for the Vitamio player SDK (not served by any registry): the customised media controller
// the app builds on. It draws nothing itself; it toggles the player, tracks whether it is showing,
// tells the shown/hidden listeners and hides itself after a timeout.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    private static final long DEFAULT_TIMEOUT_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerControl player;
    private boolean showing;
    private String fileName;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
    }

    /**
     * The customised build's constructor. The container is where Vitamio would lay out its own
     * controls; the app draws its own, so nothing is added to it.
     */
    public MediaController(Context context, boolean fromXml, FrameLayout container) {
        super(context);
    }

    void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public MediaPlayerControl mPlayer() {
        return player;
    }

    public void doPauseResume() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void show() {
        if (!showing) {
            showing = true;
            if (onShownListener != null) {
                onShownListener.onShown();
            }
        }
        handler.removeCallbacks(fadeOut);
        handler.postDelayed(fadeOut, DEFAULT_TIMEOUT_MS);
    }

    public void hide() {
        handler.removeCallbacks(fadeOut);
        if (showing) {
            showing = false;
            if (onHiddenListener != null) {
                onHiddenListener.onHidden();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Sets the flag only, without telling the listeners. */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public void setOnShownListener(OnShownListener l) {
        onShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        onHiddenListener = l;
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
