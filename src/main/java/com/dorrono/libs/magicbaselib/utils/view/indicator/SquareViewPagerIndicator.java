/*
 * Draws one flat bar per page of the bound ViewPager's adapter, plus a selected bar that slides
 * over them as the pager scrolls. setViewPager registers the view as the pager's page-change
 * listener. onPageScrolled stores the page and fractional offset that onDraw uses to place the
 * selected bar, while onPageSelected applies only when no scroll is in progress. measureWidth also
 * rewrites the gap so the bars spread over the available width, so a gap set by a caller may be
 * replaced on the next measure pass. The current page survives instance-state save and restore.
 */
package com.dorrono.libs.magicbaselib.utils.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class SquareViewPagerIndicator extends View implements ViewPager.OnPageChangeListener, PageIndicator {

    /**
     * Bound pager, or null when unbound; while null, onDraw draws nothing and measuring falls back
     * to the spec size.
     */
    private ViewPager pager;
    /**
     * During a scroll this is the page to the left of the offset, combined with pageOffset when
     * drawing.
     */
    private int currentPage;
    /**
     * Its default of 0 equals ViewPager.SCROLL_STATE_IDLE, so onPageSelected takes effect before
     * any scroll is reported.
     */
    private int scrollState;

    /**
     * Size of each bar in px, separate from the view's own size, which onDraw reads via
     * getWidth().
     */
    private int height;
    private int width;
    /**
     * Space between bars, which measureWidth may overwrite to fill the available width.
     */
    private int gap;
    private int selectedColor;
    private int originalColor;

    private float pageOffset;
    private Paint paint;

    public SquareViewPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        height = dpToPx(context, 4);
        width = dpToPx(context, 20);
        gap = dpToPx(context, 12);
        selectedColor = 0xFFFFFFFF;
        originalColor = 0x7FFFFFFF;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early so the listener is never added twice, and a
        // previous pager is unregistered so it stops driving this view.
        if (pager == view) {
            return;
        }
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = view;

        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // Syncs currentPage with the pager so the first draw is right before any callback.
            refreshCurrentItem();
        }
    }

    public void setSHeight(int height) {
        this.height = height;
        requestLayout();
    }

    public void setSWidth(int width) {
        this.width = width;
        requestLayout();
    }

    /**
     * This value can be replaced by the next measure in every case except an UNSPECIFIED width
     * with pages present, because measureWidth recomputes the gap from the available width.
     */
    public void setGapBetweenSquare(int gap) {
        this.gap = gap;
        requestLayout();
    }

    public void setOriginalColor(int originalColor) {
        this.originalColor = originalColor;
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
        // Clamps a page left beyond a shrunken adapter, e.g. page 5 of 3 becomes 2. The pager is
        // moved to match, and this pass draws nothing while a redraw is queued.
        if (currentPage >= count) {
            currentPage = count - 1;
            pager.setCurrentItem(currentPage);
            invalidate();
            return;
        }

        final int viewWidth = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        // Each bar owns a slot of width plus gap.
        final float widthPerSquare = width + gap;
        final float posYPerSquare = paddingTop;
        // Left edge of the first bar: the count slots are centered, and gap / 2 (integer division)
        // centers each bar in its slot. A view 300 wide with no padding, 3 pages, bar width 20 and
        // gap 80 gives 40, so the bars span 40-60, 140-160 and 240-260.
        final float posXStart = paddingLeft + gap / 2 + (viewWidth - paddingLeft - paddingRight - count * widthPerSquare) / 2.0F;

        paint.setColor(originalColor);
        for (int i = 0; i < count; i++) {
            float posX = posXStart + i * widthPerSquare;
            canvas.drawRect(posX,
                    posYPerSquare,
                    posX + width,
                    posYPerSquare + height,
                    paint);
        }

        paint.setColor(selectedColor);
        // Nothing is clipped here, so the whole selected bar is drawn on top of the others. In the
        // example above, page 0 at offset 0.5 puts its left edge at 40 + 50 = 90, in the gap
        // between the first two bars.
        float posX = posXStart + (currentPage * widthPerSquare + pageOffset * widthPerSquare);
        canvas.drawRect(posX,
                posYPerSquare,
                posX + width,
                posYPerSquare + height,
                paint);


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Applied only when idle, because onPageScrolled already tracks the page and offset during
        // a drag or settle.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 4 dp at density 1.5
        // gives 6 px.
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
     * Under EXACTLY, or with no pages, the spec size is used. When pages exist and room is left
     * after padding, the gap becomes availableWidth / count - width, floored at 0. An exact 300 px
     * width with 3 pages and bar width 20 gives a gap of 80, while 50 px available gives 16 - 20,
     * clamped to 0.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            result = specSize;
            final int availableWidth = result - getPaddingLeft() - getPaddingRight();
            // Pager and adapter are checked again because this branch is also reached when they
            // are null.
            if (availableWidth > 0 && pager != null && pager.getAdapter() != null) {
                final int count = pager.getAdapter().getCount();
                if (count > 0) {
                    gap = availableWidth / count - width;
                    if (gap < 0) {
                        gap = 0;
                    }
                }
            }
        } else {
            // Reaching here means the pager, adapter and a non-zero count exist. The natural width
            // is padding plus one slot per page, e.g. (20 + 12) * 3 = 96.
            final int count = pager.getAdapter().getCount();
            result = getPaddingLeft() + getPaddingRight() + (width + gap) * count;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
                // Under AT_MOST the gap is recomputed from the possibly capped width. If 96 fits,
                // 96 / 3 - 20 gives back 12; capped at 60, it becomes 0.
                final int availableWidth = result - getPaddingLeft() - getPaddingRight();
                if (availableWidth > 0) {
                    gap = availableWidth / count - width;
                    if (gap < 0) {
                        gap = 0;
                    }
                }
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
            // Natural height is one bar plus vertical padding.
            result = height + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    //以下为该indicator的状态保存和恢复
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; a restored page beyond the
        // adapter's count is clamped in onDraw.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.savedPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedPage = currentPage;
        return savedState;
    }

    /**
     * The parcel holds the super state followed by savedPage, read back in the same order.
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
