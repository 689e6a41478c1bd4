/*
 * A full-screen chat input dialog. A tap outside the bar or the back key closes it and passes the
 * current text to SendListener.onDraftChanged, while the send action or the chat bar's send hands
 * the trimmed text to onSendMessage. The edit text keeps focus so the soft keyboard stays shown,
 * and every dismiss hides the keyboard first.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.log.MagicLog;

/**
 *
 * 聊天消息输入弹窗
 *
 */
public class LiveChatInputDialog extends Dialog implements View.OnFocusChangeListener, LiveChatBar.ChatBarListener, LiveChatEditText.BackKeyListener {

    /**
     * Receives sent messages and the draft to keep. An empty draft is reported after each
     * successful send.
     */
    public interface SendListener {
        void onSendMessage(@NonNull String message);
        void onDraftChanged(String draft);
    }

    public static final String TAG = LiveChatInputDialog.class.getSimpleName();
    private LiveChatEditText chatEditText;
    private SendListener sendListener;
    private LiveChatBar chatBar;

    public LiveChatInputDialog(Context context) {
        this(context, R.style.livechat_dialog);
    }

    public LiveChatInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.vmlivelib_dialog_livechat, null);
        setContentView(view);
        // Fills the screen and resizes for the soft keyboard so the chat bar stays above it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setAttributes(params);
        chatBar = (LiveChatBar)view.findViewById(R.id.liveChatDialogChatBar);
        chatBar.setChatBarListener(this);
        chatEditText = (LiveChatEditText) view.findViewById(R.id.chatbarEt);
        chatEditText.setOnFocusChangeListener(this);
        chatEditText.setOnPressBackKeyListener(this);
        chatEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isConsume = false;
                // Accepts the send or done IME action, or a hardware Enter press on key down only,
                // so one press does not send twice.
                if(actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    isConsume = true;
                    onSendMessage(chatEditText.getText().toString());
                }
                return isConsume;
            }
        });
        // The root view covers the screen, so a tap outside the bar closes the dialog and saves
        // the typed text as a draft.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里设置点击空白区域,退出键盘的事件
                dismiss();
                if(sendListener != null && chatEditText != null) {
                    sendListener.onDraftChanged(chatEditText.getText().toString());
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before super.dismiss, while the focused view still has its window
        // token.
        hideKeyboard(getWindow().getCurrentFocus());
        super.dismiss();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            showKeyboard(chatEditText);
        } else {
            // When the edit text loses focus it takes it back at once, so it stays the focused
            // view.
            chatEditText.requestFocus();
        }

    }

    @Override
    public void onBackKeyPressed() {
        dismiss();
        if(sendListener != null && chatEditText != null) {
            sendListener.onDraftChanged(chatEditText.getText().toString());
        }
    }

    /**
     * Also called from the editor action listener. The text is trimmed before the empty check and
     * before sending.
     */
    @Override
    public void onSendMessage(String text) {
        MagicLog.debug(TAG, "onSendButtonClick -->" + text);
        // Null text is ignored silently, unlike blank text, which shows a toast.
        if(chatEditText == null || chatEditText.getContext() == null || text == null) {
            return;
        }
        String trimmed = text.trim();
        if(TextUtils.isEmpty(trimmed)) {
            // 为空或者是空字符串
            Toast.makeText(chatEditText.getContext(),"别发空信息", Toast.LENGTH_SHORT).show();
        } else {
            if(sendListener != null) {
                sendListener.onSendMessage(trimmed);
                // Clears the stored draft once the message has gone out.
                sendListener.onDraftChanged("");
            }
            if(chatEditText != null) {
                chatEditText.setText("");
            }
            dismiss();
        }
    }

    /**
     * Left empty; taps on blank space are handled by the root view's click listener.
     */
    @Override
    public void onBlankAreaClick() {
    }

    /**
     * Errors from the input method service are swallowed, so a failed hide never stops dismiss.
     */
    private void hideKeyboard(View v) {

        try {
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e) {
        }
    }

    /**
     * Requests the keyboard only implicitly, and errors are swallowed.
     */
    private void showKeyboard(View v) {
        try {
            if (v != null) {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }

        } catch (Exception e) {

        }
    }

    public void setSendListener(SendListener listener) {
        this.sendListener = listener;
    }

}
