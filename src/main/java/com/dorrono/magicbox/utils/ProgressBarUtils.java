/*
 * Keeps the running animator of each bar in the bar's tag under R.id.progress_animator. Both
 * setters look up and cancel that animator before doing anything, so an earlier animation cannot
 * keep stepping the value after a newer value is set.
 */
package com.dorrono.magicbox.utils;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.zalneno.magicbox.R;

/**
 * Sets a progress bar's value at once or through a short animation.
 */
public class ProgressBarUtils {

    private static final long DEFAULT_DURATION_MS = 300L;

    public static void setProgress(ProgressBar progressBar, int progress) {
        // Without this cancel, an animation still running would go on calling setProgress and
        // overwrite the value set on the next line.
        Object running = progressBar.getTag(R.id.progress_animator);
        if (running instanceof ObjectAnimator) {
            ((ObjectAnimator) running).cancel();
        }
        progressBar.setProgress(progress);
    }

    /**
     * A duration of 0 or less animates over the default 300 ms.
     */
    public static void setProgressAnimated(ProgressBar progressBar, int progress, int durationMs) {
        Object running = progressBar.getTag(R.id.progress_animator);
        if (running instanceof ObjectAnimator) {
            ((ObjectAnimator) running).cancel();
        }
        // The animation starts from the bar's current value. For example, going from 20 to 80 with
        // a duration of 0 moves over the default 300 ms and slows down towards 80.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animator.setDuration(durationMs > 0 ? durationMs : DEFAULT_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        // The tag is never cleared when the animation ends. A later call then cancels an animator
        // that has already finished, which has no effect.
        progressBar.setTag(R.id.progress_animator, animator);
        animator.start();
    }
}
