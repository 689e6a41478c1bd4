/*
 * ViewPager whose swipe paging is off until setCanScroll(true): while off, it neither intercepts
 * nor handles touches, so events stay with its children or go back unhandled to its parent.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollWithForbidViewPager extends ViewPager {

	private boolean canScroll = false;

	public ScrollWithForbidViewPager(Context context) {
		super(context);
	}

	public ScrollWithForbidViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !canScroll ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !canScroll ? false : super.onTouchEvent(ev);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
}
