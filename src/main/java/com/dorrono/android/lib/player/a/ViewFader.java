/*
 * Fades a view's alpha in or out with a support-library property animator. The running animator is
 * kept in a view tag, so a new fade on the same view cancels the previous one. Durations scale
 * with the remaining alpha distance, so reversing mid-fade takes only the proportional time. Both
 * methods must run on the main thread.
 */
package com.dorrono.android.lib.player.a;

import android.support.annotation.MainThread;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;

import com.dorrono.android.lib.player.PlayerIds;

public class ViewFader {
    private ViewFader() {
    }

    @MainThread
    public static void fadeOut(final View view, long transitionTime) {
        float currentAlpha = ViewCompat.getAlpha(view);
        float alphaDiff = currentAlpha - 0.0f;
        // Scaled by how far alpha must travel: alpha 0.5 with transitionTime 300 gives 150 ms, and
        // an already transparent view gives 0.
        final long duration = (long) (transitionTime * alphaDiff);

        // Cancels a fade still running on this view, so two animators never compete over its
        // alpha.
        Object obj = view.getTag(PlayerIds.AnimationIds.item_animation);
        if (obj != null) {
            if (obj instanceof ViewPropertyAnimatorCompat) {
                ((ViewPropertyAnimatorCompat) obj).cancel();
                view.setTag(PlayerIds.AnimationIds.item_animation, null);
            }
        }

        final float finalAlpha = currentAlpha;

        // With nothing to animate, the view is hidden at once.
        if (duration == 0) {
            ViewCompat.setAlpha(view, currentAlpha);
            view.setVisibility(View.GONE);
        }
        else {
            // A view that is already hidden stays hidden; only its alpha is reassigned.
            if (view.getVisibility() != View.VISIBLE) {
                ViewCompat.setAlpha(view, currentAlpha);
            }

            else {
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(view)
                        .alpha(0.0f)
                        .setDuration(duration)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Restores the starting alpha after hiding, so making the view
                                // visible later shows it at its former opacity rather than
                                // transparent.
                                ViewCompat.setAlpha(view, finalAlpha);
                                view.setVisibility(View.GONE);
                                view.setTag(PlayerIds.AnimationIds.item_animation, null);
                            }
                        });
                view.setTag(PlayerIds.AnimationIds.item_animation, animator);
                animator.start();
            }
        }
    }

    @MainThread
    public static void fadeIn(final View view, long duration) {
        // A hidden view starts fully transparent before it is shown, so it fades in instead of
        // appearing at its old alpha.
        if (view.getVisibility() != View.VISIBLE) {
            ViewCompat.setAlpha(view, 0.0f);
            view.setVisibility(View.VISIBLE);
        }

        float currentAlpha = ViewCompat.getAlpha(view);
        float alphaDiff = 1.0f - currentAlpha;
        // Alpha 0.25 with duration 400 gives 0.75 × 400 = 300 ms.
        long animationDuration = (long) (duration * alphaDiff);

        Object obj = view.getTag(PlayerIds.AnimationIds.item_animation);
        if (obj != null) {
            if (obj instanceof ViewPropertyAnimatorCompat) {
                ((ViewPropertyAnimatorCompat) obj).cancel();
                view.setTag(PlayerIds.AnimationIds.item_animation, null);
            }
        }

        // An already opaque view is just pinned at alpha 1.
        if (animationDuration == 0) {
            ViewCompat.setAlpha(view, 1.0f);
        }
        else {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(view)
                    .alpha(1.0f)
                    .setDuration(animationDuration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setTag(PlayerIds.AnimationIds.item_animation, null);
                        }
                    });
            view.setTag(PlayerIds.AnimationIds.item_animation, animator);
            animator.start();
        }
    }

}
