/*
 * Does nothing special until setShouldHandleConflict(true) and setWebViewAndRecyclerView have been
 * called; after that, every gesture is dispatched normally, the MOVE checks in
 * onInterceptTouchEvent may ask the RecyclerView not to intercept, and UP or CANCEL clears that
 * request again. The layout itself never intercepts on its own; it returns the LinearLayout
 * result.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;

/**
 * 用于处理 MagicWebView 与 RecyclerView 滑动冲突的 ScrollLayout
 * 监听滑动事件，触摸落在 RecyclerView 的第一个条目上时：
 * 向上滑动且 WebView 还能滚动、未到底部，则禁止 RecyclerView 拦截滑动事件；
 * 向下滑动且 RecyclerView 已在顶部，同样禁止 RecyclerView 拦截。
 */

public class WebScrollLayout extends LinearLayout {
    private ScrollWebView webView;
    private RecyclerView recyclerView;
    private int lastY = 0;
    /**
     * Field initializers run after the LinearLayout constructor, so getContext is already
     * available here.
     */
    private int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private static float touchSlop;
    private boolean shouldHandleConflict;

    public WebScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Copied into a static field shared by every instance and used as the tolerance in
        // isWebViewAtBottom.
        touchSlop = scaledTouchSlop;
    }

    public WebScrollLayout(Context context) {
        this(context, null);
    }

    public WebScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!shouldHandleConflict) {
            return super.dispatchTouchEvent(ev);
        }

        // Children handle the event before the disallow request is cleared on UP or CANCEL.
        boolean dispatchTouchEventSuper = super.dispatchTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recyclerView.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return dispatchTouchEventSuper;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!shouldHandleConflict) {
            return super.onInterceptTouchEvent(ev);
        }

        int touchY = (int) (ev.getY() + 0.5f);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only DOWN sets lastY, so each MOVE compares against the touch-down point, not
                // the previous move.
                lastY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = touchY - lastY;
                // Example with a slop of 8: a move 5 px from the down point is ignored, while one
                // 12 px up or down is checked.
                if (Math.abs(deltaY) > scaledTouchSlop) {//移动超过阈值，才开始进行分发和拦截
                    if (touchY < lastY) { //手指向上滑动
                        if (webView.canScrollVertically(1)) { //WebView能滚动就交给WebView
                            if (!isWebViewAtBottom() && isTouchOnFirstItem(ev)) {
                                recyclerView.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    } else { //手指向下滑动，RecyclerView已在顶部时只需要处理相关区域
                        if (isRecyclerAtTop() && isTouchOnFirstItem(ev)) {
                            recyclerView.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setShouldHandleConflict(boolean shouldHandleConflict) {
        this.shouldHandleConflict = shouldHandleConflict;
    }

    public void setWebViewAndRecyclerView(ScrollWebView webView) {
        this.webView = webView;
        View child = getChildAt(0);
        // If child 0 is not a MagicRefreshLayout the RecyclerView reference is left unchanged.
        if(child != null && child instanceof MagicRefreshLayout){
            this.recyclerView = ((MagicRefreshLayout)child).getLoadMoreRecylerView();
        }
    }

    private boolean isWebViewAtBottom() {
        // Compares the scaled content height with the visible height plus scroll offset; content
        // 1000 at scale 2 is 2000, height 800 and scrollY 1195 reach 1995, within a slop of 8, so
        // it counts as bottom.
        return Math.abs(webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY())) <= touchSlop;
    }

    private boolean isRecyclerAtTop() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
    }

    private boolean isTouchOnFirstItem(MotionEvent ev) {
        int touchY = (int) (ev.getY() + 0.5f);
        boolean result = false;
        // Requires item 0 to be the first visible item and at least one child attached; the touch
        // Y is compared with that child's top and bottom.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0 && recyclerView.getChildCount() > 0) {
            View child = recyclerView.getChildAt(0);
            result = touchY >= child.getTop() && touchY <= child.getBottom();
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (webView != null) {
            // Releases the WebView's references and drops both views when this layout leaves the
            // window.
            webView.releaseReferences();
            webView = null;
        }
        recyclerView = null;
        super.onDetachedFromWindow();
    }

    private void logMessage(String message){
        MagicLog.debug("scrollLayout",""+message);
    }
}
