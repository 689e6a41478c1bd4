package com.zalneno.magicbox.UI.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older half's name for the round avatar view: magicbaselib's CircularImage.
 */
public class CircularImage extends com.dorrono.libs.magicbaselib.utils.view.circular.CircularImage {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
