/*
 * Draws an ImageView's content clipped to a circle centered in the view, then strokes a thin
 * border along the same circle. init sets up the border paint and picks a layer type or elevation.
 * onMeasure rebuilds the clipPath at the measured size. onDraw uses that one path first as the
 * clip and then as the border outline, so the path is only correct once the view has been
 * measured.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private Path clipPath;
    private Paint borderPaint;
    private int borderWidth;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        /**外边框宽度*/
        borderWidth = 2;
        /**边框裁剪路径*/
        clipPath = new Path();
        /**边框画笔*/
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        //边框颜色
        borderPaint.setColor(0xCFDDDDDD);
        // Below API 18 the view draws in software, because clipping to a path on a hardware canvas
        // is not supported there. From API 22 up it gets an elevation of 10. API 18 to 21 get
        // neither.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            setElevation(10);
        }
    }

    /**
     * View大小确定后，设置边框裁剪路径的圆半径
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Subtracting borderWidth keeps the 2-pixel stroke, which is centered on the path, inside
        // the view. For a 100x80 view the radius is (80 - 2) / 2 = 39 around (50, 40), so the
        // stroke's outer edge lands at 40.
        float radius = (Math.min(width, height) - borderWidth) / 2f;
        // The path is reset first so that remeasuring replaces the circle instead of adding a
        // second one.
        clipPath.reset();
        clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
    }

    /**
     * 重写onDraw()时分为3步
     * 第一步：调用Canvas.save()保存当前所绘制的状态
     * 第二步：在裁剪范围内绘制图片
     * 第三步：调用Canvas.restoreToCount()回滚到上一次状态，再画出边框
     */
    @Override
    public void onDraw(Canvas canvas) {
        //保存系统当前状态，以后这里的操作不影响其他view
        int state = canvas.save();
        //确定裁剪范围
        canvas.clipPath(clipPath);
        //绘制图片
        super.onDraw(canvas);

        //回到系统状态
        canvas.restoreToCount(state);
        //画出边框
        canvas.drawPath(clipPath, borderPaint);
    }


}
