/*
 * Provides the chat input bar: an edit text, a send button and a wrapping LiveChatEnableLayout
 * inflated from a layout. Send clicks pass the current text to ChatBarListener. Two flags can
 * block touches, either to the whole bar or only to the text box, and in those cases taps are
 * reported as blank-area clicks instead. A TextWatcher limits input to 200 weighted characters
 * (countChars) and switches the send button's background between its empty and non-empty looks.
 * The bar also shows and hides the soft keyboard and saves and restores the typed text.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.zalneno.magicbox.live.R;

public class LiveChatBar extends LinearLayout implements View.OnClickListener {
    private View sendButton;
    private LiveChatEditText editText;
    private ChatBarListener chatBarListener;

    /**
     * When false, onInterceptTouchEvent takes every touch away from the children. Taps then reach
     * the bar's own click listener, which reports onBlankAreaClick.
     */
    private boolean childViewEnabled = true;
    /**
     * When false, the same flag is passed to enableLayout so it intercepts touches meant for the
     * edit text. Its click then reports onBlankAreaClick instead of focusing the input.
     */
    private boolean editTextEnabled = true;

    private LiveChatEnableLayout enableLayout;


    public interface ChatBarListener {
        void onSendMessage(String content);

        void onBlankAreaClick();
    }


    public LiveChatBar(Context context) {
        this(context, null);
    }

    public LiveChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vmlivelib_livechatbar, this);
        // Fetched here, before any call to showKeyboard or hideKeyboard, which both use it without
        // a null check.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        this.enableLayout = (LiveChatEnableLayout) findViewById(R.id.chatbarEtLayout);
        this.enableLayout.setOnClickListener(this);
        this.editText = (LiveChatEditText) findViewById(R.id.chatbarEt);

        this.editText.addTextChangedListener(textWatcher);

        this.sendButton = findViewById(R.id.chatbarSend);
        this.sendButton.setOnClickListener(this);


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatBarListener != null) {
                    if (!childViewEnabled) {
                        chatBarListener.onBlankAreaClick();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            if (chatBarListener != null) {
                // The text is passed on as it is, including when it is empty. updateSendButton
                // only changes the button's background, not whether it can be clicked.
                String content = getEditConent();
                chatBarListener.onSendMessage(content);
            }
        } else if (v == enableLayout) {
            if (!editTextEnabled && chatBarListener != null) {
                this.chatBarListener.onBlankAreaClick();
            }
        }
    }

    private void moveCursorToEnd() {
        Editable spanText = editText.getText();
        Selection.setSelection(spanText, spanText.length());
    }

    /**
     * 非ASCII字符计2个，ASCII字符计1个
     *
     * @return count
     */
    public static int countChars(String str) {
        // The count starts at the string length and adds one more for each non-ASCII char. For
        // example "ab中" gives 3 + 1 = 4, and a null or empty string gives 0.
        int count = 0;
        if (!TextUtils.isEmpty(str)) {
            count = str.length();
            for (int i = 0; i < str.length(); i++) {
                char tem = str.charAt(i);
                if (!isAsciiChar(tem)) {
                    count++;
                }
            }
        }
        return count;
    }
    /**
     * ASCII码是从0（0000 0000）到127（0111 1111），所以ASCII码占一个字节的低7位。
     * 判断字符是否是ASCII码<br/>
     */
    public static boolean isAsciiChar(char ch) {
        // Returns true only for codes 1 to 126. Char 0 and char 127 therefore count as two in
        // countChars.
        return ch > 0 && ch < 127;
    }


    //hide keyboard
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //show keyboard
    public void showKeyboard() {
        //显示键盘
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 限制输入字数
     */
    private TextWatcher textWatcher = new TextWatcher() {

        int charLimit = 200;
        int previousCount = 0;
        private int selectionStart;
        private int selectionEnd;
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {//before

            if (!TextUtils.isEmpty(lastText)) {
                previousCount = countChars(lastText.toString());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.lastText = s;
            updateSendButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // lastText holds the sequence that onTextChanged stored during this same change,
                // which always runs before afterTextChanged.
                int nowCount = countChars(lastText.toString());
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // When over the limit, enough characters before the cursor are removed in one step
                // to get back within 200. The delete and setText raise change events that run this
                // watcher again, which then finds the count within the limit. Failures are swallowed.
                if (nowCount > charLimit && selectionStart > 0) {
                    int start = selectionStart;
                    // Walks back from the cursor, subtracting each removed char's weight until the
                    // excess is gone. Example: with 198 ASCII chars and "中中" pasted at the end,
                    // nowCount is 202 and the excess is 2. One step back hits '中', weight 2, so
                    // only that char is deleted, leaving 200.
                    for (int excess = nowCount - charLimit; excess > 0 && start > 0; ) {
                        start--;
                        excess -= isAsciiChar(editable.charAt(start)) ? 1 : 2;
                    }
                    editable.delete(start, selectionEnd);
                    // setText puts the cursor back at the start, so moveCursorToEnd moves it to
                    // the end afterwards.
                    editText.setText(editable);
                    moveCursorToEnd();
                }
            } catch (Exception e) {
                // 忽略
            }
        }
    };

    private void updateSendButton() {
        String str = editText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            //发送按钮显示为不可用
            sendButton.setBackgroundResource(R.drawable.vmlivelib_chat_send_unable_bg);

        } else {
            sendButton.setBackgroundResource(R.drawable.vmlivelib_chat_send_able_bg);

        }
    }

    public void setChatBarListener(ChatBarListener listener) {
        this.chatBarListener = listener;
    }

    /**
     * true => 不让View处理
     * false => 让View处理点击事件
     */
    public void setChildViewEnable(boolean childViewEnable) {
        // When false, every touch on the bar is intercepted, as onInterceptTouchEvent below shows.
        this.childViewEnabled = childViewEnable;
    }

    /**
     * 是否让InputText能够输入
     */
    public void setEditTextEnable(boolean editTextEnable) {
        this.editTextEnabled = editTextEnable;
        this.enableLayout.setChildViewEnable(editTextEnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every touch when childViewEnabled is false. Otherwise it falls back to
        // LinearLayout's normal intercept decision.
        return !this.childViewEnabled || super.onInterceptTouchEvent(ev);
    }


    /**
     * 获取编辑文本框的内容
     *
     * @return content
     */
    public String getEditConent() {
        String content = "";
        if (this.editText != null) {
            content = editText.getText().toString();
        }
        return content;
    }

    public Parcelable saveState() {
        // Returns null when the text is empty, so a later restoreState(null) leaves the edit text
        // unchanged.
        if (!TextUtils.isEmpty(editText.getText())) {
            return editText.onSaveInstanceState();
        } else {
            return null;
        }
    }

    public void restoreState(Parcelable parcelable) {
        if (parcelable != null) {
            editText.onRestoreInstanceState(parcelable);
        }
    }

    private InputMethodManager inputMethodManager;
}
