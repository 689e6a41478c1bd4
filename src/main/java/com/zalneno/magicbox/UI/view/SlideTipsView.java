/*
 * Relative layout that inflates the first_view layout into itself. The one-argument constructor
 * delegates with null attributes.
 */
package com.zalneno.magicbox.UI.view;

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
