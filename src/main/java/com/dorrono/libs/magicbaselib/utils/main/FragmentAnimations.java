/*
 * Sets the animations and transitions of a FragmentTransaction that swaps a previous BaseFragment
 * for a next one. It also keeps two process-wide values: the elevation step per stack level, and a
 * table of weakly held objects looked up by name. Every apply method calls clearTransitions first,
 * so an earlier style cannot carry over. applySharedElementTransition reads its view from that
 * table, so putNamedReference must run before the transaction is built.
 */
package com.dorrono.libs.magicbaselib.utils.main;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dorrono.libs.magicbaselib.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentAnimations {
    /**
     * Shared by all fragments; FragmentHelper.prepareView multiplies it by a fragment's stack
     * index.
     */
    private static int elevationStep = 30;
    /**
     * Weak references keep nothing alive, and stale entries are dropped lazily when read.
     */
    private static Map<String, WeakReference> namedReferences = new ConcurrentHashMap<>();

    public static void setElevationStep(int step) {
        elevationStep = step;
    }

    public static int getElevationStep() {
        return elevationStep;
    }

    public static <T> void putNamedReference(String name, T reference) {
        namedReferences.put(name, new WeakReference<T>(reference));
    }

    public static <T> T getNamedReference(String name, Class<T> clazz) {
        T result = null;
        WeakReference reference = namedReferences.get(name);
        if (reference != null) {
            Object object = reference.get();
            // A collected referent and one of another type both count as a miss. The entry is
            // removed, so a later lookup with the right type fails too.
            if (object == null || !clazz.isInstance(object)) {
                namedReferences.remove(name);
            } else {
                result = clazz.cast(object);
            }
        }
        return result;
    }

    public static void clearTransitions(FragmentTransaction ft, BaseFragment next, BaseFragment previous) {
        ft.setCustomAnimations(0, 0, 0, 0);
        next.setEnterTransition(null);
        previous.setExitTransition(null);
        next.setSharedElementEnterTransition(null);
    }

    public static void applyPushAnimations(FragmentTransaction ft, BaseFragment next, BaseFragment previous) {
        clearTransitions(ft, next, previous);
        // The platform order is enter, exit, pop enter, pop exit, so popping reverses the slide.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void applyModalAnimations(FragmentTransaction ft, BaseFragment next, BaseFragment previous) {
        clearTransitions(ft, next, previous);
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_bottom_dec);
    }

    public static void applyFadeAnimations(FragmentTransaction ft, BaseFragment next, BaseFragment previous) {
        clearTransitions(ft, next, previous);
        ft.setCustomAnimations(R.anim.fade_in, R.anim.no_animation, R.anim.no_animation, R.anim.fade_out);
    }

    public static void applySharedElementTransition(FragmentTransaction ft, BaseFragment next, BaseFragment previous, String refName, String transitionName) {
        clearTransitions(ft, next, previous);
        View sharedElement = getNamedReference(refName, View.class);
        // A missing view, a non-View entry or an SDK below Lollipop falls back to the plain fade
        // animations.
        if (sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = sharedElement.getContext().getApplicationContext();
            TransitionInflater transitionInflater = TransitionInflater.from(context);
            // One duration drives both the fade and the move, so they finish together.
            int duration = context.getResources().getInteger(R.integer.config_slideAnimTime);
            Transition fade = new Fade();
            fade.setDuration(duration);
            previous.setExitTransition(fade);
            next.setEnterTransition(fade);
            String sharedElementName = ViewCompat.getTransitionName(sharedElement);
            // Without a transition name only the cross-fade runs. Otherwise the next fragment's
            // view named transitionName is paired with this view.
            if (!TextUtils.isEmpty(sharedElementName)) {
                Transition sharedElementTransition = transitionInflater.inflateTransition(android.R.transition.move);
                sharedElementTransition.setDuration(duration);
                sharedElementTransition.setInterpolator(new DecelerateInterpolator(1.5f));
                next.setSharedElementEnterTransition(sharedElementTransition);
                ft.addSharedElement(sharedElement, transitionName);
            }
        } else {
            applyFadeAnimations(ft, next, previous);
        }
    }
}
