/*
 * Full-screen dialog that hosts a CommentBar whose edit text and emoji panel take turns on screen.
 * Focus changes, the bar's keyboard and emoji callbacks, and the back key all go through
 * setEmojiVisible, which toggles the soft keyboard and the bar's emotion panel. Tapping the
 * dialog's root view or pressing back dismisses the dialog, which hides the keyboard first. It
 * then passes the bar's saved input state to submitListener. The firstFocus flag makes the first
 * focus event open the emoji panel instead of the keyboard.
 */
package valderex.libs.dorrono.com.commentbarlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.dorrono.libs.log.MagicLog;

public class CommentMaskDialog extends Dialog implements View.OnFocusChangeListener,CommentBar.CommentActionListener,IMEEditText.OnPressBackKeyListener {
    public static final String TAG = "CommentMaskDialog";

    protected CommentBar commentBar;
    private IMEEditText editText;
    /**
     * When true, the next focus change on the edit text shows the emoji panel whatever hasFocus
     * says, and the flag is then cleared.
     */
    private boolean firstFocus = false;

    public interface CommentSubmitListener {
        void onCommentSubmitted(Parcelable parcelable);
    }

    protected CommentSubmitListener submitListener;

    public CommentMaskDialog(Context context) {
        this(context, 0);
    }

    public CommentMaskDialog(Context context, int theme) {
        this(context, theme, false);
    }

    public CommentMaskDialog(Context context, int theme, boolean firstFocus) {
        super(context, theme);
        this.firstFocus = firstFocus;
        setupView(context);
    }

    private void setupView(Context context) {
        final View dialogView = View.inflate(context, R.layout.commentmaskdialog_layout, null);
        setContentView(dialogView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Adjust-resize makes the window shrink when the keyboard opens, so the bar stays above
        // it.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setAttributes(params);

        commentBar = (CommentBar) dialogView.findViewById(R.id.commentmaskdialog_bar);
        commentBar.setOnCommentActionListener(this);
        editText = (IMEEditText) dialogView.findViewById(R.id.commentEditText);
        editText.setOnFocusChangeListener(this);
        editText.setOnPressBackKeyListener(this);

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the callback runs, so the keyboard is already
                // hidden when the listener receives the state.
                dismiss();
                if (submitListener != null && commentBar != null) {
                    submitListener.onCommentSubmitted(commentBar.saveInputState());
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the focused view before super.dismiss() removes the
        // window. If no view has focus, hideKeyboard returns without doing anything.
        final View focusView = getWindow().getCurrentFocus();
        hideKeyboard(focusView);
        super.dismiss();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (firstFocus) {
            setEmojiVisible(true);
            firstFocus = false;
        } else {
            setEmojiVisible(!hasFocus);
        }

    }

    @Override
    public void onPostComment(String comment) {

    }

    @Override
    public void onEmotionSelected() {

    }

    @Override
    public void onKeyboardShow() {
        setEmojiVisible(false);
    }

    @Override
    public void onEmotionShow() {
        setEmojiVisible(true);
    }

    @Override
    public void onPressBackKey() {
        dismiss();
        if (submitListener != null && commentBar != null) {
            submitListener.onCommentSubmitted(commentBar.saveInputState());
        }
    }

    /**
     * Works in two steps through focus. If the edit text has focus, showing the emoji panel first
     * moves focus to the bar's first child. That fires onFocusChange(false), which comes back here
     * with visible=true and now hides the keyboard and shows the panel. In the same way, hiding
     * the panel without focus only requests focus on the edit text. Its focus event comes back
     * with visible=false and opens the keyboard.
     */
    private void setEmojiVisible(boolean visible) {
        if (visible) {
            if (editText.hasFocus()) {
                final View view = commentBar.getChildAt(0);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            } else {
                // Child 0 is made unfocusable again, so it holds focus only during the hand-off
                // from the edit text.
                commentBar.getChildAt(0).setFocusableInTouchMode(false);
                hideKeyboard(editText);
                commentBar.setEmotionShow();
                commentBar.setEmojiMode(false);
                MagicLog.info(TAG, "show Emoji view");
            }
        } else {
            if (editText.hasFocus()) {
                commentBar.setEmotionHide();
                commentBar.setEmojiMode(true);
                showKeyboard(editText);
                MagicLog.info(TAG, "hide Emoji view");
            } else {
                editText.requestFocus();
            }
        }
    }

    /**
     * 隐藏虚拟键盘,失败不处理
     *
     * @param view 起始view
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open. Any
            // exception here is ignored.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignore) {}
    }

    /**
     * 显示虚拟键盘,失败不处理
     *
     * @param view 起始view
     */

    private void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignore) {}
    }
}
