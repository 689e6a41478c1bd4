package com.zalneno.magicbox.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalneno.magicbox.R;

/**
 * The "downloading" mark of an old home slot: a frame animation (loading_frames) that runs while
 * the view is shown.
 */
public class MyGifView extends ImageView {

	public MyGifView(Context context) {
		this(context, null);
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.loading_frames);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable frames = (AnimationDrawable) getDrawable();
			if (visibility == VISIBLE) {
				frames.start();
			} else {
				frames.stop();
			}
		}
	}
}
