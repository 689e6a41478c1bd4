/*
 * Fades a view out to GONE or in to fully opaque with a property animator, keeping the running
 * animator in the view's item_animation tag so a new call cancels the previous one. Durations
 * scale with how far the alpha still has to travel, so reversing midway keeps the same speed.
 */
package com.dorrono.magicbox.utils;

import android.support.annotation.MainThread;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;

import com.zalneno.magicbox.R;

public class ViewFadeUtil {
    private ViewFadeUtil() {
    }

    @MainThread
    public static void fadeOut(final View view, long duration) {
        final float alpha = ViewCompat.getAlpha(view);
        // The full duration applies at alpha 1; at alpha 0.5 a 300 ms request runs 150 ms, and at
        // alpha 0 the view is hidden at once.
        final long finalDuration = (long) (duration * (alpha - 0.0f));
        Object animation = view.getTag(R.id.item_animation);
        // The instanceof check skips the ValueAnimator that ImageMaskTouchListener stores under
        // the same tag key.
        if (animation != null && animation instanceof ViewPropertyAnimatorCompat) {
            ((ViewPropertyAnimatorCompat) animation).cancel();
            view.setTag(R.id.item_animation, null);
        }

        if (finalDuration == 0) {
            ViewCompat.setAlpha(view, alpha);
            view.setVisibility(View.GONE);
        } else if (view.getVisibility() != View.VISIBLE) {
            ViewCompat.setAlpha(view, alpha);
        } else {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(view).alpha(0.0f).setDuration(finalDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The starting alpha is put back after hiding, so the view keeps its pre-fade
                    // alpha while it is gone.
                    ViewCompat.setAlpha(view, alpha);
                    view.setVisibility(View.GONE);
                    view.setTag(R.id.item_animation, null);
                }
            });
            view.setTag(R.id.item_animation, animator);
            animator.start();
        }
    }

    @MainThread
    public static void fadeIn(final View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden view starts from 0 so the fade covers the full range.
            ViewCompat.setAlpha(view, 0);
            view.setVisibility(View.VISIBLE);
        }

        float alpha = ViewCompat.getAlpha(view);
        // At alpha 0.25 a 400 ms request runs 300 ms.
        final long finalDuration = (long) ((1.0f - alpha) * duration);
        Object animation = view.getTag(R.id.item_animation);
        if (animation != null && animation instanceof ViewPropertyAnimatorCompat) {
            ((ViewPropertyAnimatorCompat) animation).cancel();
            view.setTag(R.id.item_animation, null);
        }

        if (finalDuration == 0) {
            ViewCompat.setAlpha(view, 1.0f);
        } else {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(view).alpha(1.0f).setDuration(finalDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setTag(R.id.item_animation, null);
                }
            });
            view.setTag(R.id.item_animation, animator);
            animator.start();
        }
    }
}
