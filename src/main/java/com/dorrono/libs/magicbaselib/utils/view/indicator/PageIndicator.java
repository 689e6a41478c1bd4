package com.dorrono.libs.magicbaselib.utils.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * Common contract so callers can bind either indicator view to a ViewPager.
 */
public interface PageIndicator {

    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

}
