package com.dorrono.libs.vmovierlive.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Draws short-lived items ("holders") that each run for their own duration. A holder is taken
 * with obtainHolder, filled by the caller and started with insert(); the adapter draws it every
 * frame with its progress from 0 to 1, and it is recycled once its time is up.
 */
public class PopAnimateView extends View {

    private PopAdapter adapter;

    /**
     * Holders on screen, oldest first.
     */
    private final ArrayList<PopHolder> running = new ArrayList<>();

    public PopAnimateView(Context context) {
        this(context, null);
    }

    public PopAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAnimateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replacing the adapter drops the holders on screen.
     */
    public void setAdapter(PopAdapter adapter) {
        this.adapter = adapter;
        running.clear();
        invalidate();
    }

    /**
     * A recycled or new holder of the adapter, not yet on screen. Without an adapter this returns
     * null.
     */
    public PopHolder obtainHolder(long duration) {
        if (adapter == null) {
            return null;
        }
        PopHolder holder = adapter.obtain();
        holder.view = this;
        holder.duration = duration;
        holder.startTime = 0;
        return holder;
    }

    void start(PopHolder holder) {
        if (adapter == null || holder.view != this) {
            return;
        }
        // At most adapter.max holders run at once; the oldest gives way.
        while (running.size() >= adapter.max && !running.isEmpty()) {
            adapter.recycle(running.remove(0));
        }
        holder.startTime = SystemClock.uptimeMillis();
        running.add(holder);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || running.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        Iterator<PopHolder> iterator = running.iterator();
        while (iterator.hasNext()) {
            PopHolder holder = iterator.next();
            float progress = holder.duration <= 0 ? 1 : (float) (now - holder.startTime) / holder.duration;
            if (progress >= 1) {
                iterator.remove();
                adapter.recycle(holder);
                continue;
            }
            int saveCount = canvas.save();
            adapter.drawHolder(holder, canvas, progress < 0 ? 0 : progress);
            canvas.restoreToCount(saveCount);
        }
        if (!running.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            for (PopHolder holder : running) {
                adapter.recycle(holder);
            }
        }
        running.clear();
    }

    /**
     * Makes and draws holders. max caps both the holders on screen and the recycled ones kept.
     */
    public abstract static class PopAdapter {

        final int max;
        private final ArrayList<PopHolder> pool = new ArrayList<>();

        protected PopAdapter(int max) {
            this.max = max;
        }

        /**
         * Draws one holder; progress runs from 0 (start) to 1 (end of its duration). The canvas is
         * restored after each call.
         */
        protected abstract void drawHolder(PopHolder holder, Canvas canvas, float progress);

        protected abstract PopHolder newHolder();

        PopHolder obtain() {
            return pool.isEmpty() ? newHolder() : pool.remove(pool.size() - 1);
        }

        void recycle(PopHolder holder) {
            holder.view = null;
            if (pool.size() < max) {
                pool.add(holder);
            }
        }
    }

    /**
     * One item's timing. Subclasses add what their adapter draws.
     */
    public static class PopHolder {

        private PopAnimateView view;
        private long duration;
        private long startTime;

        public long getDuration() {
            return duration;
        }

        /**
         * Puts this holder on screen; its time starts now.
         */
        public void insert() {
            if (view != null) {
                view.start(this);
            }
        }
    }
}
