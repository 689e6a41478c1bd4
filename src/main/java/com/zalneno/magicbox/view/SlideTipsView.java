/*
 * A RelativeLayout whose two constructors both end by inflating R.layout.first_view into the view
 * itself as its children.
 */
package com.zalneno.magicbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.R;

public class SlideTipsView extends RelativeLayout {
	public SlideTipsView(Context context) {
		this(context, null);
	}

	public SlideTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.first_view, this);
	}
}
