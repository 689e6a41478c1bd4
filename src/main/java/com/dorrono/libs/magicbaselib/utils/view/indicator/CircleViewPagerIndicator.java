/*
 * Draws a row of evenly spaced circles, one per page of the bound ViewPager's adapter, plus a
 * selected circle that slides across them as the pager scrolls. setViewPager registers the view as
 * the pager's page-change listener. onPageScrolled stores the page and fractional offset that
 * onDraw uses to place the selected circle. onPageSelected changes the page only while no scroll
 * is in progress. When clipping is on, the selected circle is clipped to the union of the base
 * circles, so it shows only where it overlaps them. The current page survives instance-state save
 * and restore.
 */
package com.dorrono.libs.magicbaselib.utils.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CircleViewPagerIndicator extends View implements ViewPager.OnPageChangeListener, PageIndicator {

    /**
     * Bound pager, or null when unbound; while null, onDraw draws nothing and the measure methods
     * fall back to the spec size.
     */
    private ViewPager pager;
    /**
     * During a scroll this is the page to the left of the offset, so it is always combined with
     * pageOffset when drawing.
     */
    private int currentPage;
    /**
     * Its default of 0 equals ViewPager.SCROLL_STATE_IDLE, so onPageSelected takes effect before
     * any scroll is reported.
     */
    private int scrollState;

    private int radius;
    private int gapBetweenCircle;
    private int selectedColor;
    private int circleColor;

    private float pageOffset;
    private Paint paint;
    /**
     * Rebuilt on each draw as the union of all base circles and used as the clip for the selected
     * circle.
     */
    private Path path;

    private boolean clipEnabled;

    public CircleViewPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public CircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        radius = dpToPx(context, 3);
        gapBetweenCircle = dpToPx(context, 12);
        selectedColor = 0xFFFFFFFF;
        circleColor = 0x7FFFFFFF;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        path = new Path();
        setClip(true);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early so the listener is never registered twice. A
        // previous pager is unregistered so it stops driving this view, and null leaves the view
        // unbound.
        if (pager == view) {
            return;
        }
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = view;

        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // Syncs currentPage with the pager at once, so the first draw is right before any page
            // callback arrives.
            refreshCurrentItem();
        }
    }

    /**
     * Radius feeds both measured width and height, so a layout pass is requested, not just a
     * redraw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setGapBetweenCircle(int gapBetweenCircle) {
        this.gapBetweenCircle = gapBetweenCircle;
        requestLayout();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setClip(boolean clip) {
        this.clipEnabled = clip;
        if (clipEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //API 18 之前硬件加速不支持 clipPath，需用软件层
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    private void refreshCurrentItem() {
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (pager == null) {
            return;
        }
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        final int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        // The adapter may now have fewer pages than currentPage. For example, with count 3 and
        // currentPage 5, the page is clamped to 2 and the pager is moved there. This pass then
        // draws nothing while a redraw is queued.
        if (currentPage >= count) {
            currentPage = count - 1;
            pager.setCurrentItem(currentPage);
            invalidate();
            return;
        }

        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        // Center-to-center spacing: radius 3 and gap 12 give 18.
        final float widthPerCircle = radius * 2 + gapBetweenCircle;
        final float posYPerCircle = paddingTop + radius;
        // Center of the first circle, with the row centered within the padding. Width 100, no
        // padding, radius 3, gap 12 and count 3 give a row 6 + 2 * 18 = 42 wide and a margin of
        // 29. The first center is therefore 32, and the centers fall at 32, 50 and 68.
        final float posXStart = paddingLeft + radius + (width - paddingLeft - paddingRight - (radius * 2 + (count - 1) * widthPerCircle)) / 2;

        paint.setColor(circleColor);
        path.reset();
        for (int i = 0; i < count; i++) {
            float posX = posXStart + i * widthPerCircle;
            canvas.drawCircle(posX, posYPerCircle, radius, paint);
            // Each base circle is added to the path at the same spot it is drawn, so the clip
            // matches the dots.
            path.addCircle(posX, posYPerCircle, radius, Path.Direction.CW);
        }

        // Save and restore confine the clip to the selected circle.
        canvas.save();
        if (clipEnabled) {
            canvas.clipPath(path);
        }
        paint.setColor(selectedColor);
        // x = posXStart + (currentPage + pageOffset) * widthPerCircle. With the numbers above,
        // page 1 at offset 0.5 gives 59, which spans 56 to 62. With clipping on, that lies wholly
        // in the gap between the circles at 50 and 68, so none of it is visible.
        canvas.drawCircle(posXStart + currentPage * widthPerCircle + pageOffset * widthPerCircle
                , posYPerCircle, radius, paint);
        canvas.restore();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Applied only when idle, because during a drag or settle onPageScrolled already tracks
        // the page and offset, and a mid-scroll selection would make the circle jump ahead.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to nearest: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Uses the spec size under EXACTLY or when there are no pages; otherwise uses the row's
     * natural width, capped by the spec under AT_MOST. Radius 3, gap 12, 3 pages and no padding
     * give 18 + 24 = 42, and AT_MOST 30 yields 30.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            result = specSize;
        } else {
            final int count = pager.getAdapter().getCount();
            result = getPaddingLeft() + getPaddingRight() + count * radius * 2 + (count - 1) * gapBetweenCircle;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            result = specSize;
        } else {
            // Natural height is one diameter plus vertical padding, e.g. 6 px at radius 3.
            result = radius * 2 + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    //以下为该indicator的状态保存和恢复
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState. The restored page may exceed the
        // adapter's count, in which case onDraw clamps it.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.savedPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only currentPage is saved; pageOffset and the pager binding are not.
        savedState.savedPage = currentPage;
        return savedState;
    }

    /**
     * The parcel holds the super state followed by savedPage, and the Parcel constructor reads
     * them in the order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int savedPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPage);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(android.os.Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
