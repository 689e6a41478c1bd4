// Stand-in for the third-party SildingFinishLayout (com.example.view; not served by any registry): a
// small working replacement. A horizontal drag to the right that starts on one of the registered
// touch views slides the parent's content along; released past half the width it slides off and
// reports finish, otherwise it springs back. Vertical drags and taps go to the touch views as usual.
// (The in-tree openscreen.OpenScreenLayout has the same API but slides upward, which would take over
// the vertical scrolling of the lists and pages these screens register, so it serves only the open
// screen.)
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    private final int touchSlop;
    private final Scroller scroller;
    private ViewGroup parentView;
    private int viewWidth;
    private int downX;
    private int downY;
    private int lastX;
    private boolean sliding;
    private boolean finishing;
    private boolean finishReported;
    private OnSildingFinishListener onSildingFinishListener;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            parentView = (ViewGroup) getParent();
            viewWidth = getWidth();
        }
    }

    public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }

    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    public void setSecondTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    public void setAllTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (parentView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) event.getRawX();
                downY = (int) event.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int deltaX = lastX - moveX;
                lastX = moveX;
                if (!sliding && moveX - downX > touchSlop
                        && Math.abs((int) event.getRawY() - downY) < touchSlop) {
                    sliding = true;
                    if (v instanceof AbsListView) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (sliding) {
                    if (moveX - downX >= 0) {
                        parentView.scrollBy(deltaX, 0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    if (-parentView.getScrollX() >= viewWidth / 2) {
                        scrollOut();
                    } else {
                        scrollBack();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void scrollOut() {
        finishing = true;
        int startX = parentView.getScrollX();
        int delta = -(viewWidth + startX) - 1;
        scroller.startScroll(startX, 0, delta, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollBack() {
        finishing = false;
        int startX = parentView.getScrollX();
        scroller.startScroll(startX, 0, -startX, 0, Math.abs(startX));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (parentView != null && scroller.computeScrollOffset()) {
            parentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && finishing && !finishReported) {
                finishReported = true;
                if (onSildingFinishListener != null) {
                    onSildingFinishListener.onSildingFinish();
                }
            }
        }
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
