/*
 * Shows a base text followed by zero to three dots that grow by one every 500 ms after a first
 * 1000 ms wait, with the view posting itself as the Runnable to its own message queue. Every
 * setText call, including the one each tick makes, cancels the pending tick, so run re-posts only
 * after writing the new text.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class EllipsizeTextView extends TextView implements Runnable{

    public static final String TAG = "EllipsizeTextView";
    private int dotCount;
    private String ellipsizeText;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        removeCallbacks(this);
    }

    public void setEllipsizeText(String text) {
        if (text == null) {
            removeCallbacks(this);
            // A null argument stops the animation and restores the last base text without any
            // dots.
            setText(ellipsizeText);
        } else {
            setText(text);
            ellipsizeText = text;
            postDelayed(this, 1000);
        }
    }

    @Override
    public void run() {
        if (getVisibility() == View.VISIBLE) {
            // Counts 1, 2, 3, 0, so after three dots the next tick shows the bare text.
            dotCount = (dotCount + 1) % 4;
            setText(ellipsizeText + repeatString(".", dotCount));
            postDelayed(this, 500);
        }
    }

    private String repeatString(String str, int count) {
        String res = "";
        for (int i = 0; i < count; ++i) {
            res += str;
        }
        return res;
    }
}
