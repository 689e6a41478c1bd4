/*
 * A bar that shows a video count on the left and a delete-all label on the right, built in code on
 * a TargetRelativeLayout. The touch listener on the right-hand container darkens the label on
 * press and restores it on release or cancel. A release within 20 pixels of the press point
 * dispatches a DeleteAllMoviesEvent through dispatchEvent. setSize switches between the count text
 * and the empty text, and shows or hides the delete label to match.
 */
package com.zalneno.magicbox.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.magicbox.event.DeleteAllMoviesEvent;
import com.zalneno.magicbox.targetview.TargetRelativeLayout;

public class MiddleBar extends TargetRelativeLayout {

	/** 清空 **/
	public RelativeLayout deleteview;

	public TextView total;
	public TextView deleteAll;

	public Context context;
	public int padding;

	public MiddleBar(Context context) {
		this(context, null);
	}

	public MiddleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		padding = LZX_Constant.padding;
		// Inner padding is half the shared padding value on every side.
		setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
		init();
	}

	public void init() {
		total = new TextView(context);
		total.setMaxLines(1);
		total.setTextSize(LZX_Constant.TEXT_SIZE);
		total.setTextColor(Color.GRAY);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT, TRUE);
		lp.setMargins(0, padding, 0, padding);
		addView(total, lp);

		deleteview = new RelativeLayout(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
		// The listener sits on the container, not the label, so the whole right-hand area responds
		// to touch.
		deleteview.setOnTouchListener(touchListener);
		deleteview.setClickable(true);
		addView(deleteview, lp);

		deleteAll = new TextView(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(padding, padding, 0, padding);
		deleteAll.setText("全部删除");
		deleteAll.setTextSize(LZX_Constant.TEXT_SIZE);
		deleteAll.setTextColor(Color.GRAY);
		deleteview.addView(deleteAll, lp);

	}

	// 点击效果
	OnTouchListener touchListener = new OnTouchListener() {
		// Tap tolerance in pixels. isMove compares the straight-line distance between the press
		// and release points against it.
		final static int D = 20;
		int x_d, y_d, x_u, y_u;

		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (event.getAction()) {

			// CANCEL is handled like UP, so it also restores the colour, but only UP dispatches the
			// event, and only if the finger stayed within D.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				x_u = x;
				y_u = y;

				if (v == deleteview) {
					deleteAll.setTextColor(Color.GRAY);
					if (event.getAction() == MotionEvent.ACTION_UP && !isMove()) {
						dispatchEvent(new DeleteAllMoviesEvent());
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				x_d = x;
				y_d = y;
				if (v == deleteview) {
					deleteAll.setTextColor(Color.DKGRAY);
				}
				// Consuming DOWN makes the view deliver the later UP or CANCEL to this listener.
				// Every other action returns false.
				return true;
			}
			return false;
		}

		// Example: press at (10,10) and release at (22,26) give dx -12 and dy -16, a distance of
		// 20. That is not above D, so the tap still counts.
		public boolean isMove() {
			int dx = x_d - x_u;
			int dy = y_d - y_u;
			return Math.sqrt(dx * dx + dy * dy) > D;
		}
	};

	/**
	 * Zero shows the empty text and hides the delete label. Any other value, e.g. 3, gives
	 * "共3个视频".
	 */
	public void setSize(int size) {
		if (size != 0) {
			total.setText("共" + size + "个视频");
			deleteAll.setVisibility(VISIBLE);
		} else {
			total.setText("暂无视频");
			deleteAll.setVisibility(GONE);
		}

	}
}
