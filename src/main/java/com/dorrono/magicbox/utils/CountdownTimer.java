package com.dorrono.magicbox.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * Example of showing a 30 second countdown in a text field:
 * <p>
 * <pre class="prettyprint">
 * new CountdownTimer(30000, 1000) {
 * <p>
 *     public void onTick(long millisUntilFinished) {
 *         mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 *     }
 * <p>
 *     public void onFinish() {
 *         mTextField.setText("done!");
 *     }
 *  }.start();
 * </pre>
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that one call to {@link #onTick(long)} won't ever
 * occur before the previous callback is complete.  This is only relevant when the implementation of {@link #onTick(long)} takes
 * an unusually long time to execute.
 */
public abstract class CountdownTimer {
    /**
     * The total countdown duration in millis.
     */
    private final long totalMillis;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long tickIntervalMillis;

    private boolean paused = false;

    private boolean running = false;

    private boolean finished = false;
    private static final int MSG_TICK = 1;
    /**
     * Elapsed realtime in millis when the countdown should stop.
     */
    private long stopTimeMillis;

    // handles counting down
    private Handler handler = new Handler() {

        // Handler() binds to the Looper of the thread that constructs the timer, so construct it
        // on a Looper thread. Every callback runs there.
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                if (paused) {
                    return;
                }

                // Measured against elapsedRealtime, so wall-clock changes do not shift the end
                // time.
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    running = false;
                    finished = true;
                    onFinish();
                } else if (millisLeft < tickIntervalMillis) {
                    // no tick, just delay until done
                    onTick(millisLeft);
                    // Waiting exactly the remaining time makes the next message land at or after
                    // the stop time, where onFinish fires.
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + tickIntervalMillis - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += tickIntervalMillis;

                    // With a 1000 ms interval, a 300 ms onTick gives a 700 ms delay. A 2500 ms
                    // onTick gives -1500, raised to 500.
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    /**
     * @param millisInTotal      The number of millis in the future from the call to {@link #start()}
     *                           until the countdown is done and {@link #onFinish()}
     *                           is called.
     * @param countdownInterval  The interval along the way to receive
     *                           {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInTotal, long countdownInterval) {
        this.totalMillis = millisInTotal;
        this.tickIntervalMillis = countdownInterval;
    }

    /**
     * Cancel the countdown and reset to initial state
     */
    public final synchronized void reset() {
        // Unlike cancel, this also clears stopTimeMillis.
        stopTimeMillis = 0;
        handler.removeMessages(MSG_TICK);
        paused = false;
        running = false;
        finished = false;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        paused = false;
        running = false;
        finished = false;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        paused = false;
        // A non-positive total finishes synchronously inside start, with no onTick.
        if (totalMillis <= 0) {
            finished = true;
            onFinish();
        } else {
            finished = false;
            running = true;
            stopTimeMillis = SystemClock.elapsedRealtime() + totalMillis;
            // The first tick is sent immediately, so onTick first sees nearly the full total.
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
        }
        return this;
    }

    /**
     * @return millis remaining until countdown is complete.
     */
    public long getRemainingMillis() {
        // Not clamped. The result goes negative once the stop time has passed.
        return stopTimeMillis - SystemClock.elapsedRealtime();
    }

    /**
     * @return Whether CountdownTimer is paused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * @return true if CountdownTimer is started and running normally
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * @return true if CountdownTimer is finished
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
