// Stand-in for the handmark Android-PullToRefresh library (not served by any registry): a small
// working replacement. A vertical layout holds a header, the refreshable view and a footer; dragging
// past the start (or the end) of the content by more than a trigger distance and releasing starts a
// refresh and tells the listener, until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2f;
    /**
     * The library triggers once the pull passes the loading view's height; this stub uses a fixed
     * 60 dp, which after the friction of 2 means a 120 dp finger drag.
     */
    private static final int TRIGGER_DISTANCE_DP = 60;

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final int triggerDistance;

    private Mode mode = Mode.PULL_FROM_START;
    /** PULL_FROM_START or PULL_FROM_END while a pull or its refresh runs. */
    private Mode currentPull;
    private boolean beingDragged;
    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled;
    private float initialY;
    private float lastY;
    private CharSequence lastUpdatedLabel;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density);
        headerView = createLoadingView(context);
        footerView = createLoadingView(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            currentPull = null;
            // The library scrolls the header back with an animation, but this stub just hides the
            // label.
            updateLoadingViews(0);
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // The library shows this label under the loading text during the pull as well,
                // while this stub shows it only while refreshing.
                lastUpdatedLabel = label;
                if (refreshing) {
                    updateLoadingViews(0);
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartOfPull(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                return !refreshing && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                checkStartOfPull(event.getY());
                if (beingDragged) {
                    lastY = event.getY();
                    updateLoadingViews(pullDistance());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance() >= triggerDistance) {
                        startRefreshing();
                    } else {
                        currentPull = null;
                        updateLoadingViews(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void checkStartOfPull(float y) {
        if (beingDragged || refreshing) {
            return;
        }
        float dy = y - initialY;
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            currentPull = Mode.PULL_FROM_START;
            beingDragged = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            currentPull = Mode.PULL_FROM_END;
            beingDragged = true;
        }
        lastY = y;
    }

    private float pullDistance() {
        return Math.abs(lastY - initialY) / FRICTION;
    }

    private void startRefreshing() {
        refreshing = true;
        updateLoadingViews(0);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentPull == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /** Shows the pulled side's label (pull, release or refreshing); hides both when idle. */
    private void updateLoadingViews(float distance) {
        // The library slides its header or footer into view as the content scrolls; this stub
        // never scrolls and only swaps a text label.
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        if (currentPull == null) {
            return;
        }
        TextView view = currentPull == Mode.PULL_FROM_END ? footerView : headerView;
        CharSequence text;
        if (refreshing) {
            text = "正在加载…";
            if (!TextUtils.isEmpty(lastUpdatedLabel)) {
                text = text + "\n" + lastUpdatedLabel;
            }
        } else if (distance >= triggerDistance) {
            text = "松开刷新";
        } else {
            text = currentPull == Mode.PULL_FROM_END ? "上拉加载更多" : "下拉刷新";
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    private static TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
        return view;
    }
}
