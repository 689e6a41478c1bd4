/*
 * Draws two pie or ring arcs that start at the top of the view: a translucent secondary progress
 * under an opaque main progress, each sweeping 360 degrees times its share of the maximum. The
 * constructor reads the max, fill mode, stroke width, color and inset from XML attributes into the
 * inner ProgressPaints holder. onSizeChanged turns the view size into the arc bounds, and onDraw
 * divides both progress values by maxProgress. The setters clamp their values and invalidate, so
 * the next draw shows the change; they and the getters are synchronized.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorrono.libs.magicbaselib.R;

/**
 * 自定义progress，实现颜色变化
 */
public class CircleProgress extends View{
    /**
     * 背景画笔，小进度画笔，大进度画笔
     */
    private ProgressPaints paints;

    /**
     * 圆环宽度
     */
    private static final int DEFAULT_STROKE_WIDTH = 2;

    /**
     * 是否填满
     */
    private static final boolean DEFAULT_FILL = true;
    /**
     * 小进度默认颜色
     */
    private static final int DEFAULT_COLOR = 0xffffcc00;

    /**
     * 内部矩形和外边矩形之间的间隙
     */
    private static final int DEFAULT_INSIDE_INTERVAL = 2;

    /**
     * 小进度
     */
    private int subProgress;

    /**
     * 大进度
     */
    private int mainProgress;

    /**
     * 最大进度
     */
    private int maxProgress;

    /**
     * 进度的最大值
     */
    private static final int DEFAULT_MAX_PROGRESS = 10 * 1000;

    /**
     * 初始化
     */
    public CircleProgress(Context context) {
        // Without attributes only init runs, so the view keeps the defaults: max 10000, filled
        // arcs, and both paints in the same opaque default color, because setColor is never
        // called.
        super(context);
        init();
    }

    /**
     * 根据需求设置参数
     */
    public CircleProgress(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init must run before the attributes are read, because it creates the paints object they
        // are written into and resets maxProgress to the default.
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        //最大值
        maxProgress = a.getInteger(R.styleable.CircleProgressBar_max, DEFAULT_MAX_PROGRESS);

        //填满
        boolean isFill = a.getBoolean(R.styleable.CircleProgressBar_fill, DEFAULT_FILL);
        paints.setFill(isFill);

        //宽度
        int width = a.getDimensionPixelSize(R.styleable.CircleProgressBar_Paint_Width, DEFAULT_STROKE_WIDTH);
        // The stroke width applies only in ring mode. Filled arcs keep stroke width 0, so
        // updateBounds then insets by insideInterval alone.
        if (!isFill) {
            paints.setStrokeWidth(width);
        }
        /**
         * 没有给色值返回默认色值
         */
        int color = a.getColor(R.styleable.CircleProgressBar_Paint_Color, DEFAULT_COLOR);
        paints.setColor(color);
        //内部矩形和外边矩形之间的间隙
        paints.insideInterval = a.getDimensionPixelSize(R.styleable.CircleProgressBar_Inside_Interval, DEFAULT_INSIDE_INTERVAL);
        a.recycle();
    }

    private void init(){
        paints = new ProgressPaints();
        maxProgress = DEFAULT_MAX_PROGRESS;
        mainProgress = 0;
        subProgress = 0;

    }



    /**
     * 监听宽高变化
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The bounds depend on strokeWidth and insideInterval from the constructor, and are
        // recomputed on every size change.
        paints.updateBounds(width, height);
    }

    /**
     * 先画小进度圆弧，再画大进度圆弧
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 获取比例
         */
        float scalSub = subProgress / (float)maxProgress;
        // For example, subProgress 2500 of the default max 10000 gives 0.25 and a sweep of 90
        // degrees, running clockwise from -90 (the top) to the right side.
        float sweepAngleSub = 360 * scalSub;
        // The sub arc is drawn first so the main arc covers it where they overlap. When fill is
        // true each arc is drawn through the center as a wedge.
        canvas.drawArc(paints.bounds, paints.startAngle, sweepAngleSub, paints.fill, paints.subPaint);

        float scalMain = mainProgress / (float)maxProgress;
        float sweepAngleMain = 360 * scalMain;
        canvas.drawArc(paints.bounds, paints.startAngle, sweepAngleMain, paints.fill, paints.mainPaint);
    }

    public synchronized void setMaxProgress(int max){
        maxProgress = max;
        // Negative maxima become 0. The current main and sub progress are not re-clamped against
        // the new max.
        if(maxProgress < 0){
            maxProgress = 0;
        }

        invalidate();
    }

    public synchronized int getMaxProgress(){
        return maxProgress;
    }

    public synchronized void setMainProgress(int progress){
        mainProgress = progress;
        if(mainProgress < 0){
            mainProgress = 0;
        }
        // Clamped into 0..maxProgress as it stands at the time of the call, so the sweep stays
        // within 360 degrees for that max.
        if(mainProgress > maxProgress){
            mainProgress = maxProgress;
        }

        invalidate();
    }

    public synchronized int getMainProgress(){
        return mainProgress;
    }


    public synchronized void setSubProgress(int progress){
        subProgress = progress;
        if(subProgress < 0){
            subProgress = 0;
        }
        // Same clamping as the main progress.
        if(subProgress > maxProgress){
            subProgress = maxProgress;
        }

        invalidate();
    }

    public synchronized int getSubProgress(){
        return subProgress;
    }

    /**
     * Inner class holding the three paints and the arc geometry used by the constructor,
     * onSizeChanged and onDraw. Being non-static lets updateBounds read the view's padding.
     */
    class ProgressPaints {
        // --对外接口-- /
        public RectF bounds = new RectF();
        public boolean fill = true;
        public int insideInterval = DEFAULT_INSIDE_INTERVAL;
        public int strokeWidth = 0;
        public int color = DEFAULT_COLOR;
        /**
         * In Canvas angles 0 is the 3 o'clock position and angles grow clockwise, so -90 starts
         * the arcs at 12 o'clock.
         */
        public int startAngle = -90;

        public Paint mainPaint;
        public Paint subPaint;
        public Paint trackPaint;
        /**
         * All paints start filled, with stroke width 0 and the default color. setFill,
         * setStrokeWidth and setColor change them afterwards.
         */
        public ProgressPaints() {
            mainPaint = new Paint();
            mainPaint.setAntiAlias(true);
            mainPaint.setStyle(Paint.Style.FILL);
            mainPaint.setStrokeWidth(strokeWidth);
            mainPaint.setColor(color);

            subPaint = new Paint();
            subPaint.setAntiAlias(true);
            subPaint.setStyle(Paint.Style.FILL);
            subPaint.setStrokeWidth(strokeWidth);
            subPaint.setColor(color);

            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setColor(0xFF888888);
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            mainPaint.setStrokeWidth(strokeWidth);
            subPaint.setStrokeWidth(strokeWidth);
            trackPaint.setStrokeWidth(strokeWidth);
        }

        public void setColor(int color) {
            mainPaint.setColor(color);
            // Keeps the RGB of the color and replaces its alpha with 0x66, so 0xffffcc00 becomes
            // 0x66ffcc00 for the sub arc while the main arc stays opaque.
            subPaint.setColor((color & 0x00FFFFFF) | 0x66000000);
        }

        public void setFill(boolean fill) {
            this.fill = fill;
            if (fill) {
                mainPaint.setStyle(Paint.Style.FILL);
                subPaint.setStyle(Paint.Style.FILL);
                trackPaint.setStyle(Paint.Style.FILL);
            } else {
                mainPaint.setStyle(Paint.Style.STROKE);
                subPaint.setStyle(Paint.Style.STROKE);
                trackPaint.setStyle(Paint.Style.STROKE);
            }
        }

        public void updateBounds(int parentWidth, int parentHeight) {
            // With an interval, the rect is inset by half the stroke plus the interval, and
            // padding is ignored. A 100x100 view with stroke 4 and interval 2 gives (4, 4, 96,
            // 96). Integer division rounds odd widths down, so stroke 3 insets by 1.
            if (insideInterval != 0) {
                bounds.set(
                        strokeWidth / 2 + insideInterval,
                        strokeWidth / 2 + insideInterval,
                        parentWidth - strokeWidth / 2 - insideInterval,
                        parentHeight - strokeWidth / 2 - insideInterval);
            } else {
                // With interval 0, the view padding plus half the stroke is used instead, so the
                // outer edge of a stroked ring meets the padding.
                int pl = getPaddingLeft();
                int pr = getPaddingRight();
                int pt = getPaddingTop();
                int pb = getPaddingBottom();
                bounds.set(pl + strokeWidth / 2,
                        pt + strokeWidth / 2,
                        parentWidth - pr - strokeWidth / 2,
                        parentHeight - pb - strokeWidth / 2);
            }
        }
    }




}
