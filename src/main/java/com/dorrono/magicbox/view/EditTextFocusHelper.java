/*
 * Keeps an EditText from holding focus once the soft keyboard goes away, and hides the keyboard
 * when the field loses focus. The constructor clears focus and registers one listener object for
 * both global layout and global focus changes on the field's view tree. release() unregisters it
 * and drops the field. The listener holds the field only weakly and does nothing once that view
 * has been collected.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class EditTextFocusHelper {

    EditText editText;
    FocusLayoutListener listener;

    public EditTextFocusHelper(final EditText editText) {
        this.editText = editText;
        this.listener = new FocusLayoutListener(editText);
        this.editText.clearFocus();
        this.editText.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        this.editText.getViewTreeObserver().addOnGlobalFocusChangeListener(listener);
    }

    /**
     * Both registrations are removed with the same listener instance that was added. Afterwards
     * editText is null, so the helper cannot be reused.
     */
    public void release() {
        editText.clearFocus();
        editText.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        editText.getViewTreeObserver().removeOnGlobalFocusChangeListener(listener);
        editText = null;
    }

    private static class FocusLayoutListener implements ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Visible frame height from the previous layout pass. It starts at 0, so the first layout
         * pass always clears focus.
         */
        private int lastHeight;
        private WeakReference<View> viewRef;

        FocusLayoutListener(View view) {
            this.viewRef = new WeakReference<View>(view);
        }

        @Override
        public void onGlobalLayout() {
            View view = viewRef.get();
            if (view != null) {
                View root = view.getRootView();
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Growth in frame height is read as the keyboard closing: going from 1200 to 1800
                // pixels clears focus, while going from 1800 to 1200 does not.
                int currentHeight = r.height();

                // visible area grew (e.g. keyboard closed): drop focus
                if (lastHeight < currentHeight) {
                    view.clearFocus();
                }
                lastHeight = currentHeight;
            }
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            View view = viewRef.get();
            if (view != null) {
                // Only the moment this field loses focus matters; gaining focus is ignored.
                if (view == oldFocus) {
                    // Uses the edit text's own window token, so the keyboard is hidden even when
                    // focus moves to no view.
                    hideKeyboard(view);
                }
            }
        }

        private void hideKeyboard(View v) {
            // A view with no window token is not attached to a window, so hiding is skipped.
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
