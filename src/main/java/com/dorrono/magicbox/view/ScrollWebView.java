/*
 * WebView that measures normally until its natural height once passes maxHeight, then latches and
 * is measured at exactly maxHeight from then on. A negative maxHeight disables the cap entirely.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.webviewlib.MagicWebView;

/**
 * 一个可以根据传入最大高度调整自身高度的WebView
 */
public class ScrollWebView extends MagicWebView {

    /**
     * WebView测量高度是否已超过maxHeight，超过后固定使用maxHeight
     */
    private boolean maxHeightExceeded = false;
    /**
     * ScrollWebView的最大高度，小于0时表示不限制
     */
    private int maxHeight = -1;

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollWebView(Context context) {
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.maxHeight < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (!maxHeightExceeded) {
                //高度未超过之前还是受wrap_content的影响
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                //测量高度超过maxHeight后，之后固定使用maxHeight
                maxHeightExceeded = getMeasuredHeight() > this.maxHeight;
            }

            // Second pass after the latch: with maxHeight 600 and a natural height of 800, the
            // first pass sets the flag and this call re-measures at exactly 600; later passes come
            // straight here.
            if (maxHeightExceeded) {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.EXACTLY));
            }
        }
    }

    public void setMaxHeight(int maxHeight) {
        MagicLog.debug("mMaxHeight=",""+maxHeight);
        // Skips the layout request when the value is unchanged; the latch is left as it is either
        // way.
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }

    }

    public boolean isMaxHeightExceeded() {
        return maxHeightExceeded;
    }
}
