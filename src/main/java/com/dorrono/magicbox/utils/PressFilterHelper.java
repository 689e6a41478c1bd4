/*
 * Darkens an ImageView while it is pressed by setting a translucent black color filter on touch
 * down and clearing it on up or cancel.
 */
package com.dorrono.magicbox.utils;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PressFilterHelper {

    public static void addPressFilter(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 0x54 is an alpha of 84 out of 255, the same value
                            // ImageMaskTouchListener uses as its default dark alpha.
                            imageView.setColorFilter(
                                    0x54000000, PorterDuff.Mode.SRC_ATOP
                            );
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            imageView.clearColorFilter();
                            break;
                    }
                }

                // Returning false leaves the event unconsumed, so click handling still runs.
                return false;
            }
        });
    }
}
