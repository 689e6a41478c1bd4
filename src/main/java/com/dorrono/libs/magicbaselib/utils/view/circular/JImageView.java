/*
 * Draws the image drawable through a mask. The drawable is painted into an offscreen layer, then a
 * subclass-made mask bitmap is drawn over it with DST_IN, so only pixels where the mask is opaque
 * remain when the layer is merged back. onDraw builds the mask paint once and keeps the mask
 * bitmap in a field, calling createMask for a new one when needed. With no drawable set, nothing
 * is drawn.
 */
package com.dorrono.libs.magicbaselib.utils.view.circular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public abstract class JImageView extends ImageView {

    /**
     * DST_IN keeps destination pixels scaled by the source alpha, so the mask's alpha alone
     * decides what survives. It is static because it holds no per-view state.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap maskBitmap;
    private Paint maskPaint;

    public JImageView(Context context) {
        super(context);
    }

    public JImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called when a mask is needed at the view's current size. The result is cached and reused
     * until recycled or the view's size changes.
     */
    abstract public Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();

        if (drawable != null)
        {
            // saveCount starts at the current count so the catch block restores to the right level
            // even if saveLayer itself throws.
            int saveCount = canvas.getSaveCount();
            try
            {
                    /**
                     * 给画笔添加一些属性
                     * 关闭位图过滤，使用DST_IN模式绘制蒙版
                     **/
                    if (this.maskPaint == null) {
                        this.maskPaint = new Paint();
                        // Filtering is off because the mask is drawn at its own size at 0,0 and
                        // never scaled.
                        this.maskPaint.setFilterBitmap(false);
                        this.maskPaint.setXfermode(xfermode);
                    }
                    /**
                     * 使用canvas的saveLayer()方法开启新的图层，restoreToCount方法结束图层
                     * 利用图层绘制时画笔的xFermode进行蒙版的绘制
                     **/
                    saveCount = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    /**根据控件大小设置Drawable的边框**/
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    // The drawable is stretched over the whole view, so the view's scale type does
                    // not affect this drawing.
                    drawable.draw(canvas);
                    // The mask is rebuilt when missing, recycled or sized differently from the view.
                    if (maskBitmap == null || maskBitmap.isRecycled()
                            || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
                        // createMask is called only from here, after the view has a size. A
                        // recycled mask, or one sized for an earlier view size, is replaced.
                        maskBitmap = createMask();
                    }
                    canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.maskPaint);
                /**
                 * 还原图层后，只留下图片与蒙版相交的部分
                 */
                canvas.restoreToCount(saveCount);
            } catch (Exception e) {
                // Restoring closes the layer so later drawing is unaffected, then the failure is
                // logged with the view id.
                canvas.restoreToCount(saveCount);
                Log.e("JImageView", "Failed to draw masked image. View ID = " + getId(), e);
                return;
            }
        }
    }
}
