package com.zalneno.comment;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mostly horizontal fling into {@link #doOnFling(String)} with "left" or "right"; the
 * other gestures are not used.
 */
public abstract class GestureListener implements GestureDetector.OnGestureListener {

	/** Shortest horizontal travel, in pixels, that counts as a fling. */
	private static final int MIN_DISTANCE = 120;

	public abstract void doOnFling(String action);

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		doOnFling(dx > 0 ? "right" : "left");
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
