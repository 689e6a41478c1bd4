/*
 * Draws three page dots in a row, with the current one in solid white and the others in
 * translucent white. setCurrentPosition stores the index and redraws the view. A position outside
 * 0 to 2 leaves every dot dim.
 */
package com.zalneno.magicbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots of the old three-slot home: one dot per page, the current one highlighted.
 */
public class CustomIndicator extends View {

	private static final int COUNT = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentPosition = 0;

	public CustomIndicator(Context context) {
		this(context, null);
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The view asks for 16dp per dot wide and 16dp high, within the parent's limits; at
		// density 2 that is 96 by 32 pixels.
		int width = resolveSize((int) (COUNT * 16 * density), widthMeasureSpec);
		int height = resolveSize((int) (16 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = getWidth() / (float) COUNT;
		// Each dot gets an equal slot; at 96 by 32 the slot is 32, the radius is 6.4, and the
		// centres fall at x 16, 48 and 80, y 16.
		float radius = Math.min(step, getHeight()) / 5f;
		for (int i = 0; i < COUNT; i++) {
			paint.setColor(i == currentPosition ? 0xffffffff : 0x66ffffff);
			canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, paint);
		}
	}
}
