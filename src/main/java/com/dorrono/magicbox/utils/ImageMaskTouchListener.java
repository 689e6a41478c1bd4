package com.dorrono.magicbox.utils;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.magicbox.R;

/**
 * Darkens an ImageView with an animated black color filter while it is pressed. Animation state is
 * kept in view tags.
 */
public class ImageMaskTouchListener implements View.OnTouchListener {
    private static int defaultDarkAlpha = 84;
    private static int defaultDuration = 300;
    /**
     * A single shared listener: all per-view settings come from view tags, not fields.
     */
    private static ImageMaskTouchListener touchListener = new ImageMaskTouchListener();

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view instanceof ImageView) {
            int mDuration = defaultDuration;

            if (view.getTag(R.id.item_mask_duration) != null) {
                // The tag must hold an Integer; setMask always stores one.
                mDuration = (int) view.getTag(R.id.item_mask_duration);
            }

            ImageView imageView = (ImageView) view;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN clears the mask and UP or CANCEL restores it, so the image
                    // lightens while pressed.
                    animateMask(imageView, false, mDuration);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animateMask(imageView, true, mDuration);
                    break;
                default:
                    break;
            }
        }

        // The touch is never consumed. setMask makes the view clickable so UP and CANCEL still
        // arrive.
        return false;
    }

    /**
     * Invoke available api to set on touch mask.
     *
     * @param imageView the imageView that you wanna add/remove touch mask to.
     * @param add       add on touch listener, otherwise remove the listener.
     */
    @Deprecated
    public static void setMaskEnabled(ImageView imageView, boolean add) {
        applyMask(imageView, add);
    }

    /**
     * This function will restore the default settings to the mask.
     *
     * @param imageView The image view you want to change
     * @param setMask   whether you should set mask to the image
     */
    public static void applyMask(ImageView imageView, boolean setMask) {
        setMaskWithDuration(imageView, setMask, defaultDarkAlpha, defaultDuration);
    }

    /**
     * Set mask with theAlpha as the tag target dark alpha
     *
     * @param imageView The image view you want to change
     * @param setMask   whether you should set mask to the image
     * @param theAlpha  the alpha value the view wanna have.(0-255)
     */
    public static void setMaskWithAlpha(ImageView imageView, boolean setMask, int theAlpha) {
        setMaskWithDuration(imageView, setMask, theAlpha, defaultDuration);
    }

    /**
     * Different from {@link #setMaskWithAlpha(ImageView, boolean, int)},this function will change the animate transition duration
     *
     * @param imageView    The image view you want to change
     * @param setMask      whether you should set mask to the image
     * @param theAlpha     the alpha value the view wanna have.(0-255)
     * @param animDuration animate transition duration
     */
    public static void setMaskWithDuration(ImageView imageView, boolean setMask, int theAlpha, int animDuration) {
        // The fourth argument becomes the animation duration for this call. Touch animations
        // always get the default duration.
        setMask(imageView, setMask, theAlpha, animDuration, defaultDuration);
    }

    /**
     * Set mask with this function directly.
     *
     * @param imageView     The image you wanna act with.
     * @param setMask       whether the mask should apply to the image view.
     * @param theAlpha      the alpha value the view wanna have.(0-255)
     * @param animDuration  animate transition duration
     * @param touchDuration duration of the mask animation when the view is touched.
     */
    public static void setMask(ImageView imageView, boolean setMask, int theAlpha, int animDuration, int touchDuration) {
        if (imageView != null) {
            // The alpha and touch duration are stored on the view so the shared listener can read
            // them later.
            imageView.setTag(R.id.item_dark_alpha, theAlpha);
            imageView.setTag(R.id.item_mask_duration, touchDuration);

            if (setMask) {
                // Clickable is needed so the view keeps receiving the events that follow
                // ACTION_DOWN.
                imageView.setClickable(true);
                imageView.setOnTouchListener(touchListener);
                animateMask(imageView, true, animDuration);
            } else {
                imageView.setOnTouchListener(null);
                animateMask(imageView, false, animDuration);
            }
        }
    }

    /**
     * pass the animation from the very beginning alpha to the target alpha
     *
     * @param imageView the image view to adjust
     * @param setMask   whether the image view should apply mask or not
     * @param duration  the duration of the animation
     */
    protected static void animateMask(final ImageView imageView, boolean setMask, int duration) {
        // The target is the stored dark alpha, or 84 when none is stored; removing the mask always
        // targets 0.
        int targetAlpha = defaultDarkAlpha;
        if (imageView.getTag(R.id.item_dark_alpha) != null) {
            targetAlpha = (int) imageView.getTag(R.id.item_dark_alpha);
        }

        if (!setMask) {
            targetAlpha = 0;
        }

        ValueAnimator lastAnimator;
        int fromAlpha = 0X00;
        Object tag = imageView.getTag(R.id.item_animation);
        // ViewFadeUtil stores its own animator under the same key, so only ValueAnimators are
        // reused here.
        if (tag != null && tag instanceof ValueAnimator) {
            lastAnimator = (ValueAnimator) tag;
            lastAnimator.cancel();
            // The old animator's listeners are removed so it cannot keep writing the filter. Its
            // last value becomes the start, so a reversed press continues from the current
            // darkness.
            lastAnimator.removeAllUpdateListeners();
            fromAlpha = (int) lastAnimator.getAnimatedValue();
        }

        // No animator is started when the view is already at the target.
        if (fromAlpha != targetAlpha) {
            //Animate
            ValueAnimator animator = ValueAnimator.ofInt(fromAlpha, targetAlpha);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int alpha = (int) valueAnimator.getAnimatedValue();
                    int mTargetColor = toAlphaColor(alpha);

                    imageView.setColorFilter(mTargetColor, PorterDuff.Mode.DARKEN);
                }
            });
            imageView.setTag(R.id.item_animation, animator);
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Builds a black color with the given alpha.
     *
     * @param alphaValue the alpha value range between 0-255
     */
    private static int toAlphaColor(int alphaValue) {
        // Puts the alpha into the top byte with zero RGB. For example, 84 gives 0x54000000.
        return (alphaValue << 24);
    }
}
