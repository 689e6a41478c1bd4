/*
 * Full-screen dialog that hosts a danmaku input bar and a style config view, and passes the typed
 * text plus the chosen style to a DanmakuSubmitListener. initView inflates the layout, stretches
 * the window over the whole screen with resize-on-keyboard, and routes clicks, dismissal and bar
 * events back to this object. When the bar reports a send, the text is held in a config listener,
 * and the submit happens only when that config view later reports a change. Dismissal goes through
 * dismiss(), which hides the soft keyboard first; onDismiss then notifies the callback.
 */
package com.dorrono.magicbox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zalneno.magicbox.R;

import evrilor.dorrono.com.danmakulib.VDanmakuBar;
import evrilor.dorrono.com.danmakulib.VDanmakuConfigView;

public class DanmakuLandInputDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, VDanmakuBar.OnDanmakuBarListener {

    private VDanmakuBar danmakuBar;
    private VDanmakuConfigView configView;
    private DanmakuSubmitListener callback;
    public static final String TAG = "DanmakuLandInputDialog";

    private View rootView;
    private View closeView;

    public DanmakuLandInputDialog(Context context) {
        super(context);
        initView(context);
    }

    public DanmakuLandInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected DanmakuLandInputDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * Each constructor calls this after super, so the window exists when its attributes are
     * changed. MATCH_PARENT in both directions makes the whole screen the root view's tap area,
     * and SOFT_INPUT_ADJUST_RESIZE shrinks the layout so the bar stays above the keyboard.
     */
    private void initView(Context context) {
        rootView = View.inflate(context, R.layout.dialog_danmakulandinput, null);
        setContentView(rootView);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setAttributes(lp);

        closeView = rootView.findViewById(R.id.danmakulandinputdialog_closeview);
        closeView.setOnClickListener(this);
        rootView.setOnClickListener(this);

        danmakuBar = (VDanmakuBar) rootView.findViewById(R.id.danmakulandinputdialog_danmakubar);
        configView = (VDanmakuConfigView) rootView.findViewById(R.id.danmakulandinputdialog_danmakuconfigview);
        // The dialog is its own dismiss listener, so onDismiss runs for a close from any cause,
        // not only for taps.
        setOnDismissListener(this);

        danmakuBar.setOnDanmakuBarListener(this);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the bar is still attached to the shown window, before
        // super.dismiss() closes it.
        hideKeyboard(danmakuBar);
        super.dismiss();
    }

    /**
     * Any exception from the input method service is swallowed, so dismissal goes on even if
     * hiding fails.
     */
    private void hideKeyboard(View v) {
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for the keyboard implicitly for the given view; a null view or any exception is
     * ignored.
     */
    private void showKeyboard(View v) {
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Because the root fills the screen, a tap on the background closes the dialog just as the
        // close view does.
        if (v == closeView || v == rootView) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // If setCallback was never called, the close is silent.
        if (callback != null) {
            callback.onDismissed();
        }
    }

    public void setCallback(DanmakuSubmitListener callback) {
        this.callback = callback;
    }

    /**
     * Each send installs a new config listener that replaces the previous one, so only the latest
     * text is submitted when the config view next reports size, color and type. After a submit the
     * dialog closes and the bar input is cleared. With no callback set, nothing is submitted and
     * the dialog stays open.
     */
    @Override
    public void onSend(final String text) {
        configView.setOnConfigChangedListener(new VDanmakuConfigView.OnConfigChangedListener() {
            @Override
            public void onConfigChanged(float textSize, int color, int type) {
                if (callback != null) {
                    callback.onSubmit(text, textSize, color, type);
                    dismiss();

                    if (danmakuBar != null) {
                        danmakuBar.clearInput();
                    }
                }
            }
        });
    }

    @Override
    public void onBarClick() {
    }

    /**
     * onSubmit receives the text with the style values exactly as the config view reported them,
     * and onDismissed fires after each close.
     */
    public interface DanmakuSubmitListener {

        void onSubmit(String content, float textSize, int textColor, int mode);

        void onDismissed();
    }
}
