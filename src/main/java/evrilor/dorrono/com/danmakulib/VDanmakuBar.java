/*
 * Input bar for danmaku text, made of an inflated EditText and a send button. A TextWatcher limits
 * the input length and switches the button background between its empty and non-empty styles. Send
 * trims the text and hands it to the OnDanmakuBarListener only when something is left. While
 * setChildViewEnable(false) is in effect, onInterceptTouchEvent takes every touch for the bar
 * itself, so the bar's own click handler reports onBarClick instead of the field getting input.
 */
package evrilor.dorrono.com.danmakulib;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.libs.log.MagicLog;

public class VDanmakuBar extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "VDanmakuBar";

    public EditText editText;

    private TextView sendButton;

    private boolean childViewEnabled = true;

    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence temp;
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置

        // maxLength is measured in getTextLength units, in which each non-ASCII char counts as
        // two.
        int maxLength = 40;
        int baseLength = 0;

        // Length is measured by getTextLength, not by char count, so at most 40 ASCII chars or 20
        // non-ASCII chars fit. Over the limit, the surplus just before the cursor is removed and
        // the text is set again.
        @Override
        public void afterTextChanged(Editable s) {
            // temp holds the CharSequence from onTextChanged, which runs before this callback for
            // the same edit.
            try {
                /** 得到文字总数 */
                int counter = getTextLength(temp.toString());
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();
                int num = counter - baseLength;
                // Trimming needs at least one char before the cursor, so an over-long text with
                // the cursor at position 0 is left unchanged.
                if (counter > maxLength && editStart > 0) {
                    /** 光标的开始位置需要再减一个字符 */
                    MagicLog.debug(VDanmakuBar.TAG, "counter > num: " + editStart + " / " + editEnd);
                    // Enough chars before the cursor are removed in one step to get back within
                    // the limit, so a paste of several chars is trimmed in one pass.
                    int start = editStart;
                    // Example: 39 ASCII chars plus a pasted 中 with the cursor after it give
                    // counter 41 and excess 1; stepping back over 中 subtracts 2, leaving excess at
                    // -1 and start at 39, so the range 39 to 40 is deleted.
                    for (int excess = counter - maxLength; excess > 0 && start > 0; ) {
                        excess -= isAsciiChar(s.charAt(--start)) ? 1 : 2;
                    }
                    s.delete(start, editEnd);
                    editText.setText(s);
                    // setText moves the cursor, so it is put back at the cut point, clamped to the
                    // new length.
                    editText.setSelection(Math.min(start, editText.length()));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
            editText.removeTextChangedListener(this);
            updateSendButton();
            editText.addTextChangedListener(textWatcher);
        }
    };

    public VDanmakuBar(Context context) {
        super(context);
        initView(context);
    }

    public VDanmakuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VDanmakuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        inflate(context, R.layout.danmakubar, this);

        editText = (EditText) findViewById(R.id.danmakuEditTextView);
        sendButton = (TextView) findViewById(R.id.danmakuButtonSend);

        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Actions that carry an Enter key event are reported as handled; others, including
                // IME actions with a null event, get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });
        sendButton.setOnClickListener(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the bar are passed on only while children are disabled, which is when
                // onInterceptTouchEvent routes touches to the bar.
                if(!childViewEnabled && listener != null) {
                    listener.onBarClick();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            if (listener != null) {
                // The check runs on the trimmed text, so whitespace-only input sends nothing; the
                // field is not cleared here, that is left to clearInput.
                String text = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    listener.onSend(text);
                }
            }
        }
    }

    private boolean isAsciiChar(char c) {
        // Only codes 1 to 126 count as ASCII, so NUL and 0x7f also count double in getTextLength.
        return (c > 0x0 && c < 0x7f);
    }

    private int getTextLength(String text) {
        int length = 0;

        if (!TextUtils.isEmpty(text)) {
            // Starts from the char count and adds one for each non-ASCII char, so "ab中" gives 3 +
            // 1 = 4; null or empty text gives 0.
            length = text.length();
            for (int i = 0; i < text.length(); i++) {
                if (!isAsciiChar(text.charAt(i))) {
                    length++;
                }
            }
        }

        return length;
    }

    private void updateSendButton() {
        // The check uses the untrimmed text, so whitespace-only input gets the non-empty
        // background.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            sendButton.setBackgroundResource(R.drawable.danmaku_post_bg_empty_selector);
        } else {
            sendButton.setBackgroundResource(R.drawable.danmaku_post_bg_selector);
        }
    }

    public void clearInput() {
        if(editText != null) {
            editText.setText("");
        }
    }

    public void setChildViewEnable(boolean enabled) {
        childViewEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every touch away from the EditText and the button while children
        // are disabled.
        if(!childViewEnabled) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    private VDanmakuBar.OnDanmakuBarListener listener;

    public void setOnDanmakuBarListener(VDanmakuBar.OnDanmakuBarListener listener) {
        this.listener = listener;
    }

    public interface OnDanmakuBarListener {
        public void onSend(String text);

        public void onBarClick();
    }
}
