/*
 * Keeps the app bar's offset between minus the total scroll range and zero: onNestedPreScroll
 * caches the range, and setTopAndBottomOffset clamps against it and, whenever it clamps, stops
 * HeaderBehavior's running fling through reflection. Pre-fling goes through a public pass-through
 * to the base class, and a downward fling coming from a SwipeRefreshLayout is passed to the base
 * as unconsumed.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 一个自定义的behavior，作用是：
 * 1.将偏移量限制在可滚动范围内，越界时中止HeaderBehavior的滚动
 * 2.处理与SwipeRefreshLayout的滑动冲突
 * 3.添加 {@link #onNestedPreFlingSuper} 方法，提供给子类调用父类的fling逻辑
 */
public class FixedAppBarLayoutBehavior extends AppBarLayout.Behavior {

	public static final String TAG = "FixedAppBarLayoutBehavior";
	/**
	 * Zero until the first nested pre-scroll; while it is zero only the upper bound of zero is
	 * enforced.
	 */
	private int totalScrollRange;

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
									View target, float velocityX, float velocityY) {
		// Routed through onNestedPreFlingSuper, so the result is exactly the base class's
		// pre-fling handling.
		return onNestedPreFlingSuper(coordinatorLayout, child, target, velocityX, velocityY);

	}

	public FixedAppBarLayoutBehavior() {
	}

	public FixedAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
								 View target, float velocityX, float velocityY, boolean consumed) {
		// 向下fling且目标是SwipeRefreshLayout时，视为未消耗
		if(velocityY < 0 && target instanceof SwipeRefreshLayout){
			consumed = false;
		}

		return super.onNestedFling(coordinatorLayout,child,target,velocityX,velocityY,consumed);

	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
								  View target, int dx, int dy, int[] consumed, int type) {
		totalScrollRange = abl.getTotalScrollRange();
		super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
	}

	public boolean onNestedPreFlingSuper(CoordinatorLayout coordinatorLayout, AppBarLayout child,
										 View target, float velocityX, float velocityY) {
		return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
	}

	@Override
	public boolean setTopAndBottomOffset(int offset) {
		// Example with a range of 300: an offset of 20 becomes 0 and -350 becomes -300, each time
		// aborting the scroller, while -120 passes through unchanged.
		if (offset > 0) {
			offset = 0;
			abortHeaderScroller();
		}
		if (offset < -totalScrollRange && totalScrollRange != 0){
			offset = -totalScrollRange;
			abortHeaderScroller();
		}
		return super.setTopAndBottomOffset(offset);
	}

	/**
	 * Reads HeaderBehavior's scroller field by name. If the lookup fails, the exception is only
	 * printed and the clamped offset still applies.
	 */
	private void abortHeaderScroller(){
		try {
			Class<?> headerBehavior = Class.forName("android.support.design.widget.HeaderBehavior");
			Field scrollerField = headerBehavior.getDeclaredField("scroller");
			scrollerField.setAccessible(true);
			// Reads the field's value on this behavior instance; accessibility is turned back off
			// right after the read.
			Object scroller = scrollerField.get(this);
			scrollerField.setAccessible(false);
			// The instanceof check also skips a null scroller.
			if (scroller instanceof android.widget.OverScroller){
				((android.widget.OverScroller) scroller).abortAnimation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
