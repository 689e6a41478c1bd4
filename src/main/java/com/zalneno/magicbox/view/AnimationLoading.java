package com.zalneno.magicbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalneno.magicbox.R;

/**
 * The spinner of the loading dialog: the card-downloading picture, turned by {@link #anim}
 * (anim_rotate) while the dialog shows.
 */
public class AnimationLoading extends ImageView {

	public Animation anim;

	public AnimationLoading(Context context) {
		this(context, null);
	}

	public AnimationLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.card_downloading);
		setScaleType(ScaleType.FIT_CENTER);
		anim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
	}
}
