// Stand-in for DanmakuFlameMaster (not served by any registry): the state behind the stand-in render views.
// Nothing is drawn: it keeps the parsed and the added comments, tells the callback when it is
// prepared, and runs a clock (main-looper uptime) that start, pause, resume and seek move.
package master.flame.danmaku.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import master.flame.danmaku.a.c_2;
import master.flame.danmaku.b.b.a.e_2;
import master.flame.danmaku.b.b.d_2;
import master.flame.danmaku.b.b.m;
import master.flame.danmaku.b.c.BaseDanmakuParser;

final class DanmakuPlayback {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final e_2 added = new e_2();
    private volatile m parsed;
    private volatile c_2.a_2 callback;
    private volatile int generation;
    private volatile boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    private long positionMs;
    private long runningSince;

    DanmakuPlayback(View view) {
        this.view = view;
    }

    void setCallback(c_2.a_2 callback) {
        this.callback = callback;
    }

    /** Parses on the calling thread, then reports prepared on the main looper. */
    void prepare(BaseDanmakuParser parser, master.flame.danmaku.b.b.a.c_2 config) {
        final int token = ++generation;
        parser.setConfig(config);
        parser.setDisplayer(BaseDanmakuParser.densityDisplayer(
                view.getResources().getDisplayMetrics().density));
        final m items = parser.b();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token != generation) {
                    return;
                }
                parsed = items;
                prepared = true;
                c_2.a_2 cb = callback;
                if (cb != null) {
                    cb.a();
                }
            }
        });
    }

    boolean isPrepared() {
        return prepared;
    }

    boolean isPaused() {
        return paused;
    }

    void start(long position) {
        positionMs = position;
        runningSince = SystemClock.uptimeMillis();
        started = true;
        paused = false;
    }

    void seekTo(long position) {
        positionMs = position;
        runningSince = SystemClock.uptimeMillis();
    }

    void pause() {
        if (started && !paused) {
            positionMs = getCurrentTime();
            paused = true;
        }
    }

    void resume() {
        if (prepared && (paused || !started)) {
            runningSince = SystemClock.uptimeMillis();
            started = true;
            paused = false;
        }
    }

    void showAndResume(Long position) {
        shown = true;
        if (position != null) {
            seekTo(position);
        }
        resume();
    }

    long hideAndPause() {
        shown = false;
        pause();
        return getCurrentTime();
    }

    void setShown(boolean shown) {
        this.shown = shown;
    }

    boolean isShown() {
        return shown;
    }

    long getCurrentTime() {
        if (started && !paused) {
            return positionMs + SystemClock.uptimeMillis() - runningSince;
        }
        return positionMs;
    }

    void add(d_2 danmaku) {
        added.addItem(danmaku);
    }

    void clear() {
        added.clear();
        m items = parsed;
        if (items != null) {
            items.clear();
        }
    }

    /** Stops the clock; the view must be prepared again before it starts. */
    void stop() {
        generation++;
        prepared = false;
        started = false;
        paused = false;
    }

    void release() {
        stop();
        clear();
        parsed = null;
    }
}
