/*
 * A RelativeLayout whose listener makes its parent view scroll up to follow upward drags on
 * registered touch views. On release it either animates the parent fully out and reports finish,
 * or animates back to 0. Views join through setTouchView, setSecondTouchView or setAllTouchView,
 * which install this layout as their OnTouchListener; a Scroller drives the animation through
 * computeScroll. A tap without movement calls OnGetWebUrlListener, and on Meizu devices an upward
 * slide calls OnMeiZuSlidingListener instead of scrolling.
 */
package com.zalneno.magicbox.openscreen;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class OpenScreenLayout extends RelativeLayout implements
		View.OnTouchListener {

	private String TAG = "OpenScreenLayout";
	private int mTouchSlop;
	/**
	 * downX/downY hold the gesture's start point; tempX/tempY hold the last move, so each move
	 * scrolls only by the step since the previous event.
	 */
	private int downY, tempY;
	private int downX, tempX;
	private int viewWidth;
	private int viewHeight;
	private Scroller mScroller;
	/**
	 * isSilding turns true once a vertical drag passes the slop; isFinish marks a scroll that
	 * should report finish when it ends.
	 */
	private boolean isSilding;
	boolean isMove = false;
	private boolean isFinish;
	private View touchView;
	private View touchView2;

	private OnSildingFinishListener onSildingFinishListener;
	private OnGetWebUrlListener onGetWebUrlListener;
	private OnMeiZuSlidingListener onMeiZuSlidingListener;
	private ViewGroup mParentView;
	Context context;

    public OpenScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The scaled system touch slop sets when a drag counts as a vertical slide.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public OpenScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // The parent and size are cached only on layout changes, so scrolling and onTouch rely
            // on a layout pass having happened first.
            mParentView = (ViewGroup) getParent();
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    public void setOnSildingFinishListener(
            OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }
    
    public void setTouchView(View touchView) {
        this.touchView = touchView;
        touchView.setOnTouchListener(this);
    }
    
    public void setSecondTouchView(View touchView) {
        this.touchView2 = touchView;
        touchView2.setOnTouchListener(this);
    }
    
    public void setAllTouchView(View touView){
    	touView.setOnTouchListener(this);
    }

    public View getTouchView() {
        return touchView;
    }
    
    /**
     * Scrolls the parent up by viewHeight + scrollY + 1 pixels, taking that many milliseconds:
     * height 1000 and scrollY 250 give 1251, ending at 1501, which is past viewHeight, so
     * computeScroll reports finish.
     */
    public void scrollRight() {
        int delta_X = (viewWidth + mParentView.getScrollX());
        int delta_Y = (viewHeight + mParentView.getScrollY());
        mScroller.startScroll(0, mParentView.getScrollY(),
        		0, delta_Y + 1, Math.abs(delta_Y));
        postInvalidate();
    }


    /**
     * Animates the parent back to scrollY 0, one millisecond per pixel: from 150 it moves -150
     * over 150 ms.
     */
    private void scrollOrigin() {
        int delta_Y = mParentView.getScrollY();
        mScroller.startScroll(0, mParentView.getScrollY(),
        		0, -delta_Y, Math.abs(delta_Y));
        postInvalidate();
    }

    /**
     * These checks look at touchView only, not at the view passed to onTouch.
     */
    private boolean isTouchOnAbsListView() {
        return touchView instanceof AbsListView;
    }
    
    private boolean isTouchOnAbsWebView() {
        return touchView instanceof WebView;
    }
    
    private boolean isTouchOnScrollView() {
        return touchView instanceof ScrollView;
    }

    private boolean isTouchOnLayout(View v){
        return (v instanceof RelativeLayout) || (v instanceof LinearLayout);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event){
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			tempX = downX = (int) event.getRawX();
			tempY = downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) event.getRawY();
			int moveX = (int) event.getRawX();
			// Previous minus current, so an upward move gives a positive deltaY and scrollBy moves
			// the parent's content up.
			int deltaX = tempX - moveX;
			int deltaY = tempY - moveY;
			tempX = moveX;
			tempY = moveY;
			// isMove uses a fixed 10-pixel threshold on either axis, separate from the slop.
			if ((Math.abs(moveY - downY) > 10) || (Math.abs((int) event.getRawX() - downX) > 10 )){
				isMove = true;
			}
			// A slide is mostly vertical: beyond the slop on Y but under it on X. A list view gets
			// a cancel event (pointer index shifted 8 bits) so it stops its own scrolling.
			if (Math.abs(moveY - downY) > mTouchSlop
					&& Math.abs((int) event.getRawX() - downX) < mTouchSlop) {
				isSilding = true;
				if (isTouchOnAbsListView()) {
					MotionEvent e = MotionEvent.obtain(event);
					e.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << 8));
					v.onTouchEvent(e);
					e.recycle();
				}
			}

			// Follows only while the finger is at or above its start point. Scroll, list and web
			// views consume the move; other views break out and return false below.
			if (moveY - downY <= 0 && isSilding) {
				if (Build.MANUFACTURER.contains("Meizu") && onMeiZuSlidingListener != null) {
					onMeiZuSlidingListener.onSliding();
					return true;
				}

				mParentView.scrollBy(0, deltaY);
				if (!isTouchOnScrollView() && !isTouchOnAbsListView() && !isTouchOnAbsWebView()) {
					break;
				}
				return true;
			}
			break;

		// A cancelled gesture clears all flags and snaps back, so no finish is reported.
		case MotionEvent.ACTION_CANCEL:
			isSilding = false;
			isMove = false;
			isFinish = false;
			scrollOrigin();
			break;

		case MotionEvent.ACTION_UP:
			// Tap case: no slide and no move, so the URL listener fires and the event is not
			// consumed.
			if (!isSilding && !isMove) {
				if (onGetWebUrlListener != null) {
					onGetWebUrlListener.onGetWebUrl();
				}
				return false;
			}
			isSilding = false;
			// One fifth of the height decides: with height 1000, a scroll of 200 or more finishes.
			// Moved RelativeLayout or LinearLayout views consume the up event so the drag does not
			// also count as a click.
			if (mParentView.getScrollY() >= viewHeight / 5) {
				isFinish = true;
				scrollRight();
				if (isTouchOnLayout(v) && isMove){
					isMove = false;
					return true;
				}
			} else {
				scrollOrigin();
				isFinish = false;
				if (isTouchOnLayout(v) && isMove){
					isMove = false;
					return true;
				}
			}
            isMove = false;
            break;
		}
		// Other views get false so they handle the event themselves; scroll and list views are
		// forwarded the event here and this returns their result.
		if (!isTouchOnScrollView() && !isTouchOnAbsListView())
			return false;

		return v.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step moves the parent and posts another redraw until the
		// Scroller is done.
		if (mScroller.computeScrollOffset()) {
            mParentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();

            // Fires only when isFinish is set. isFinish is then cleared, so it runs once per
            // finish scroll.
            if (mScroller.getCurrY() >= viewHeight) {
                if (onSildingFinishListener != null && isFinish) {
                    isFinish = false;
                    onSildingFinishListener.onSildingFinish();
                }
            }
        }
	}

    public interface OnSildingFinishListener {
        public void onSildingFinish();
    }
    
    public void setOnGetWebUrlListener(OnGetWebUrlListener onGetWebUrlListener){
    	this.onGetWebUrlListener = onGetWebUrlListener;
    }
    
    public interface OnGetWebUrlListener {
        public void onGetWebUrl();
    }

    public interface OnMeiZuSlidingListener {
        public void onSliding();
    }

    public void  setOnMeiZuSlidingListener(OnMeiZuSlidingListener onMeiZuSlidingListener){
        this.onMeiZuSlidingListener = onMeiZuSlidingListener;
    }
}
