/*
 * Loads images from a URL into an ImageView through Glide, tied to a Fragment's lifecycle. Calls
 * are skipped while the fragment is detached or has no view, and every variant center-crops.
 * loadImageWithFade pairs Glide's 600 ms cross-fade with ImageMaskTouchListener's dark mask, first
 * clearing the mask and then fading it back in once the image arrives.
 */
package com.dorrono.magicbox.utils;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalneno.magicbox.R;
import com.dorrono.magicbox.image.ImageTransformation;

public class GlideImageLoader {
    private GlideImageLoader() {
    }

    public static void loadImage(Fragment context, String url, ImageView target) {
        if (checkState(context)) {
            Glide.with(context).load(url).centerCrop().placeholder(R.color.image_placeholder_color).into(target);
        }
    }

    public static void loadImageTransformed(Fragment context, String url, ImageView target) {
        // Unlike checkState, this guard does not look at getActivity.
        if (context != null && context.getView() != null && context.isAdded()) {
            Glide.with(context).load(url).centerCrop().placeholder(R.color.image_placeholder_color).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new ImageTransformation(context.getContext())).into(target);
        }
    }

    public static void loadImageWithFade(Fragment context, String url, final ImageView target, final int maskAlpha) {
        if (checkState(context)) {
            // A duration of 0 drops the mask at once and detaches the touch listener before
            // loading starts.
            ImageMaskTouchListener.setMaskWithDuration(target, false, maskAlpha, 0);
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> glideTarget, boolean isFirstResource) {
                    // Returning false lets Glide go on with its normal error handling.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> glideTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (glideTarget instanceof com.bumptech.glide.request.target.ViewTarget) {
                        ImageView view = (ImageView) ((com.bumptech.glide.request.target.ViewTarget) glideTarget).getView();
                        // Only the view the request was started for gets the mask; 600 ms matches
                        // the crossFade below, so the mask darkens while the image fades in.
                        if (view == target) {
                            ImageMaskTouchListener.setMaskWithDuration(target, true, maskAlpha, 600);
                        }
                    }

                    // Returning false lets Glide still set the resource on the target itself.
                    return false;
                }
            }).placeholder(R.mipmap.videoinfo_defalut_coverimg).crossFade(600).into(target);
        }
    }

    private static boolean checkState(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            View view = fragment.getView();
            if (view != null && fragment.isAdded()) {
                return true;
            }
        }

        return false;
    }
}
