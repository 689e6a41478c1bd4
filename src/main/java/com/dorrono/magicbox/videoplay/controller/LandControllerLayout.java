/*
 * Frame container for the landscape controls that applies only the left and right system-window
 * insets.
 */
package com.dorrono.magicbox.videoplay.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Des:横屏界面的容器
 */

public class LandControllerLayout extends FrameLayout {

    public LandControllerLayout(Context context) {
        this(context, null);
    }

    public LandControllerLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LandControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Deprecated
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // ignore the top and bottom system insets
        insets.top = 0;
        insets.bottom = 0;
        // The insets Rect is changed in place before the framework's default handling receives it.
        return super.fitSystemWindows(insets);
    }

}
