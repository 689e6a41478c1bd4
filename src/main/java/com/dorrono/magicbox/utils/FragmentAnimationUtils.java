/*
 * Supplies a motionless exit animation for a child fragment whose parent is being removed or
 * detached, timed to the parent's own pending animation. getNextAnimationDuration finds that time
 * by reading the support Fragment's mNextAnim field through reflection.
 */
package com.dorrono.magicbox.utils;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.dorrono.libs.log.MagicLog;

import java.lang.reflect.Field;

public class FragmentAnimationUtils {

    private static final int DEFAULT_DURATION = 0;

    private FragmentAnimationUtils() {
    }

    /**
     * Returns a zero-distance translation that holds the child's view in place for the parent's
     * animation time. Returns null when entering, when there is no parent, or when the parent is
     * neither removing nor detached.
     */
    public static Animation createFragmentAnimation(Fragment fragment, int transit, boolean enter, int nextAnim) {
        Fragment parentFragment = fragment.getParentFragment();
        if (!enter && parentFragment != null && (parentFragment.isRemoving() || parentFragment.isDetached())) {
            Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
            long duration = getNextAnimationDuration(parentFragment, DEFAULT_DURATION);
            animation.setDuration(duration);
            return animation;
        }
        return null;
    }

    private static long getNextAnimationDuration(Fragment parent, long defValue) {
        try {
            // 通过反射读取父 Fragment 即将执行的动画资源
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(parent);

            // A positive value is a resource id, loaded against the parent's activity; zero or
            // less means there is no animation resource.
            Animation nextAnim = nextAnimResource > 0 ? AnimationUtils.loadAnimation(parent.getActivity(), nextAnimResource) : null;

            if (nextAnim == null) {
                // With no resource but an exit transition set, a fixed 450 ms is used; otherwise
                // defValue, which createFragmentAnimation passes as 0.
                if (nextAnimResource <= 0 && parent.getExitTransition() != null) {
                    return 450;
                }
                return defValue;
            } else {
                return nextAnim.getDuration();
            }

        } catch (Exception e) {
            // Any reflection or loading failure is logged under the parent's class name and falls
            // back to defValue.
            Class<? extends Fragment> cls = parent.getClass();
            MagicLog.error(cls.getSimpleName(), "Unable to load next animation from parent.", e);
        }
        return defValue;
    }

}
