/*
 * A RelativeLayout that can stop its children from receiving touches. When childViewEnabled is
 * false, it intercepts every touch and handles it itself, for example through a click listener set
 * on it by LiveChatBar.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LiveChatEnableLayout extends RelativeLayout {
    private boolean childViewEnabled = true;

    public LiveChatEnableLayout(Context context) {
        super(context);
    }

    public LiveChatEnableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveChatEnableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True means the layout takes the gesture. Otherwise it uses RelativeLayout's own
        // intercept decision.
        return !this.childViewEnabled || super.onInterceptTouchEvent(ev);
    }

    /**
     * true => 不让View处理
     * false => 让View处理点击事件
     */
    public void setChildViewEnable(boolean childViewEnable) {
        // Passing false blocks touches to the children, as the intercept method above shows.
        this.childViewEnabled = childViewEnable;
    }

}
