/*
 * Loads the rotation animation resource and starts it on the given image view with a linear
 * interpolator, so the icon spins at an even speed while something loads.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalneno.magicbox.R;

/**
 * Vmovier公用方法类
 * 
 */
public class DorronoUtils {

	/**
	 * 开始loading旋转动画
	 * @param context
	 * @param icon
	 */
    public static void startLoadingAnimation(final Context context, final ImageView icon){
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        rotation.setInterpolator(new LinearInterpolator());
        icon.startAnimation(rotation);   
    }
}
