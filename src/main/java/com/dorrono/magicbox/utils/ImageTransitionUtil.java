package com.dorrono.magicbox.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.zalneno.magicbox.R;

public class ImageTransitionUtil {
    private ImageTransitionUtil() {
    }

    /**
     * Start transition animation
     *
     * @param view     the target imageView.
     * @param color    when the animation starts, theres no couterparts to transition with, color will be set for the first part of transition animation
     * @param drawable the drawable you want to show in the animation.
     * @param duration the duration of the animation.
     * @return return true when the drawable has been set to the view.
     */
    public static boolean setImageWithTransition(ImageView view, int color, Drawable drawable, int duration) {
        // Returns false when nothing was changed on the view.
        if (view == null) {
            return false;
        } else if (drawable instanceof BitmapDrawable) {
            //BitmapDrawable could be appended with Fading Animation
            Bitmap theTarget = ((BitmapDrawable) drawable).getBitmap();
            Drawable previous = view.getDrawable();
            // Layer 1 of a TransitionDrawable is the image it was moving to, so a new fade starts
            // from that image.
            if (previous instanceof TransitionDrawable) {
                previous = ((TransitionDrawable) previous).getDrawable(1);
            } else if (previous instanceof CrossFadeDrawable) {
                CrossFadeDrawable cross = (CrossFadeDrawable) previous;
                // A running cross-fade is finished at once and its bitmap is reused as the
                // starting image.
                cross.skipTransition();
                previous = new BitmapDrawable(view.getResources(), cross.getBitmap());
            } else if (previous == null) {
                previous = new ColorDrawable(color);
            }

            // Returns false for the same drawable or the same bitmap, so a repeated load does not
            // restart the fade.
            if (previous == drawable) {
                return false;
            } else if (previous instanceof BitmapDrawable && ((BitmapDrawable) previous).getBitmap() == theTarget) {
                return false;
            } else {
                // The starting image is set first so the cross-fade below picks it up as its lower
                // layer.
                if (view.getTag(R.id.item_cross_fading_end) != null) {
                    view.removeCallbacks((Runnable) view.getTag(R.id.item_cross_fading_end));
                }
                CrossFadeDrawable.setDrawableAnimated(view, previous);
                CrossFadeDrawable.fadeInBitmap(view, theTarget, duration);
                return true;
            }
        } else {
            //Simple drawables with simple timing animation.
            return setImageWithCrossFade(view, color, drawable, duration);
        }
    }

    /**
     * You should never use this method.
     */
    @Deprecated
    public static boolean setImageWithCrossFade(ImageView imageView, int color, Drawable drawable, int duration) {
        if (imageView == null) {
            return false;
        }

        // The starting image is resolved in the same way as in setImageWithTransition. When the
        // view is empty, the given color is used.
        Drawable previous = imageView.getDrawable();
        if (previous instanceof TransitionDrawable) {
            previous = ((TransitionDrawable) previous).getDrawable(1);
        } else if (previous == null) {
            previous = new ColorDrawable(color);
        } else if (previous instanceof CrossFadeDrawable) {
            ((CrossFadeDrawable) previous).skipTransition();
            previous = new BitmapDrawable(imageView.getResources(), ((CrossFadeDrawable) previous).getBitmap());
        }

        if (previous == drawable) {
            return false;
        }

        // Two ColorDrawables with the same color count as no change.
        if (previous instanceof ColorDrawable && drawable instanceof ColorDrawable && ((ColorDrawable) previous).getColor() == ((ColorDrawable) drawable).getColor()) {
            return false;
        }

        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previous, drawable});
        transitionDrawable.setCrossFadeEnabled(true);

        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(duration);

        // Removes the end callback of an earlier cross-fade so it cannot overwrite this newer
        // image.
        if (imageView.getTag(R.id.item_cross_fading_end) != null) {
            imageView.removeCallbacks((Runnable) imageView.getTag(R.id.item_cross_fading_end));
        }

        final ImageView finalImageView = imageView;
        final Drawable finalDrawable = drawable;

        // When the duration ends, the TransitionDrawable is replaced by the plain drawable, so
        // later calls start from a simple image.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //Set the image directly.
                finalImageView.setImageDrawable(finalDrawable);
            }
        };

        imageView.setTag(R.id.item_cross_fading_end, runnable);
        imageView.postDelayed(runnable, duration);

        return true;
    }
}
