package com.zalneno.magicbox.UI.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorrono.libs.magicbaselib.utils.view.circular.RoundRectImageView;

/**
 * The older half's name for the rounded-corner thumbnail view: magicbaselib's RoundRectImageView.
 */
public class RoundImage extends RoundRectImageView {

	public RoundImage(Context context) {
		super(context);
	}

	public RoundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
