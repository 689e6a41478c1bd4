/*
 * Supplies the mask for the masked-image base class: a bitmap the size of the view holding a black
 * ellipse that touches all four sides. The image therefore shows as a circle in a square view and
 * as an ellipse otherwise.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends JImageView{
    public CircularImage(Context context) { super(context); }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        /**
         * 通过Bitmap工厂,创建一个指定宽高、颜色配置的Bitmap位图
         */
        Bitmap mask = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);
        /**构造一个指定位图的图布*/
        Canvas canvas = new Canvas(mask);
        /**给出抗锯齿画笔和颜色*/
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only alpha matters under the base class's DST_IN drawing. Opaque oval pixels keep the
        // image and the transparent corners remove it, so the color choice is arbitrary.
        paint.setColor(Color.BLACK);
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        /**draw一个指定位图、矩形、画笔的圆(椭圆)*/
        canvas.drawOval(new RectF(0, 0, viewWidth, viewHeight), paint);
        /**返回绘有黑色椭圆的位图*/
        return mask;
    }
}
