/*
 * Extends EditText to report the Back key while the soft keyboard has focus. On the key's release
 * it calls the optional BackKeyListener. It then still delegates to EditText's own handling, so
 * the default Back behavior, such as closing the keyboard, is not blocked.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class LiveChatEditText extends EditText {
    public static final String TAG = LiveChatEditText.class.getSimpleName();
    public LiveChatEditText(Context context) {
        super(context);
    }

    public LiveChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        //相应back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(backKeyListener != null){
                backKeyListener.onBackKeyPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackKeyListener{
        void onBackKeyPressed();
    }

    private BackKeyListener backKeyListener;

    public void setOnPressBackKeyListener(BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }
}
