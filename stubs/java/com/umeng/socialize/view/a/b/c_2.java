// Stand-in for the Umeng social SDK (not served by any registry): the internals that the SDK files of the first commit (view/a/i_2, j) use, under their obfuscated names.
package com.umeng.socialize.view.a.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** The pie progress view (obfuscated name): a rounded square with a pie of the current angle. */
public class c_2 extends View {
    private final int size;
    private final int backgroundColor;
    private final float innerRatio;
    private final int innerColor;
    private final float innerAlpha;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public c_2(Context context, int size, int backgroundColor, float innerRatio, float textSize,
               float dotRatio, float sweep, int dotCount, int innerColor, float innerAlpha,
               int dotColor, float dotAlpha) {
        super(context);
        this.size = size;
        this.backgroundColor = backgroundColor;
        this.innerRatio = innerRatio;
        this.innerColor = innerColor;
        this.innerAlpha = innerAlpha;
    }

    /** Sets the pie's angle, in degrees, and redraws. */
    public void a(float degrees) {
        angle = degrees;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, size, size), size / 8f, size / 8f, paint);
        float radius = size * innerRatio / 2f;
        float center = size / 2f;
        paint.setColor(innerColor);
        paint.setAlpha((int) (255 * innerAlpha));
        canvas.drawArc(new RectF(center - radius, center - radius, center + radius, center + radius),
                -90f, angle, true, paint);
    }
}
