/*
 * Lets the user type a free-text report about a chat partner and send it to the server. The
 * partner's id arrives as the "toChatUsername" intent extra. A TextWatcher keeps the
 * remaining-length counter and the submit label color in step with the text, while a touch
 * listener on the submit button gives press feedback. Submitting sends the report on a background
 * thread and closes the screen. Leaving with unsent text goes through onBackPressed, which asks
 * for confirmation with a give-up dialog first.
 */
package com.zalneno.magicbox.UI.act;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.GiveUpEditDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.chat.controller.MagicBoxHXSDKHelper;
import com.zalneno.magicbox.http.MagicHttpCenter;
import com.zalneno.magicbox.util.Helper;

public class ChatOtherReportActivity extends BaseActivity implements View.OnClickListener{
    private EditText reportEt;
    private View submitView,backView;
    private String toChatUsername;
    private TextView editNum,reportTv;
    /**
     * Latest full text of the report field, refreshed by the watcher on every edit.
     */
    private String briefInputString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindows_otherreport);
        toChatUsername = getIntent().getStringExtra("toChatUsername");
        reportEt = (EditText) findViewById(R.id.report_edittext);
        submitView = (View) findViewById(R.id.report_submit);
        backView = (View) findViewById(R.id.report_back);
        editNum = (TextView) findViewById(R.id.report_editnum);
        reportTv = (TextView) findViewById(R.id.report_tv);
        submitView.setOnClickListener(this);
        backView.setOnClickListener(this);
        reportEt.addTextChangedListener(briefTextWatcher);
        // Only recolors the submit label; returning false leaves the event unconsumed so the click
        // still reaches onClick.
        submitView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    reportTv.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the label goes back to gray for empty or whitespace-only text and
                    // to blue otherwise, the same rule the watcher uses.
                    reportTv.setTextColor(TextUtils.isEmpty(reportEt.getText().toString().trim()) ? Color.parseColor("#A9A9A9") : Color.parseColor("#0099ff"));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // restore the normal color once the finger leaves the button
                    if (!submitView.isPressed()){
                        cancelPostAffect();
                    }
                  break;
                case MotionEvent.ACTION_CANCEL:
                    cancelPostAffect();
                    break;
                }
                return false;
            }
        });
    }
    /**
     * Enforces a length budget measured by checkInputContentType, where a multi-byte character
     * costs 2 units, so 100 units allow 100 single-byte or 50 multi-byte characters.
     */
    private TextWatcher briefTextWatcher = new TextWatcher() {
        private CharSequence currentText;
        private int selectionStart;
        private int selectionEnd;
        // Budget in weight units, not in characters.
        int num = 100;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            currentText = s;
            if (!TextUtils.isEmpty(s.toString().trim())) {
                reportTv.setTextColor(Color.parseColor("#0099ff"));
            } else {
                reportTv.setTextColor(Color.parseColor("#A9A9A9"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            briefInputString = reportEt.getText().toString();
            try {
                setFinishButtonState();
                int counter = checkInputContentType(briefInputString);
                if (editNum != null) {
                    // Shows what is left counted in double-width characters: 20 ASCII letters give
                    // counter 20 and display 40, and the division rounds down, so 21 letters also
                    // display 40.
                    editNum.setText(((50 - counter / 2)) + "");
                } 
                selectionStart = reportEt.getSelectionStart();
                selectionEnd = reportEt.getSelectionEnd();
                // over the limit: drop the character just typed
                if (counter > num && selectionStart > 0) {
                    int start = selectionStart;
                    // Walks back from the cursor, subtracting each character's weight until the
                    // overflow is covered; pasting "abc" at 99 units gives counter 102 and excess
                    // 2, so c and b are removed and a stays, landing exactly on 100.
                    for (int excess = counter - num; excess > 0 && start > 0; ) {
                        excess -= checkInputContentType(String.valueOf(s.charAt(--start)));
                    }
                    s.delete(start, selectionEnd);
                    // setText moves the cursor, so the position after the deletion is kept here
                    // and restored afterwards.
                    int tempSelection = start;
                    // setText re-enters this watcher; with the count back within budget, or the
                    // cursor at 0, the nested pass deletes nothing and only refreshes the counter
                    // and color.
                    reportEt.setText(s);
                    reportEt.setSelection(tempSelection);
                }
            } catch (Exception e) {
            }
        }
    };
    private void setFinishButtonState() {
    }
    /**
     * Returns the raw, untrimmed text, or an empty string before the view exists; onBackPressed
     * relies on this length, so whitespace alone still triggers the give-up prompt.
     */
    public String getSumbitText() {
        if(reportEt == null)
            return "";
        return reportEt.getText().toString();
    }

    public void resetSumbitText() {
        reportEt.setText("");
    }
    // single-byte characters count as 1, all others as 2
    private int checkInputContentType(String content) {
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            int length = String.valueOf(content.charAt(i)).getBytes().length;
            if (length == 1) {
                count++;
            } else {
                count = count + 2;
            }
        }
        return count;
    }
    /**
     * Restores the label color after a press that moved off the button or was cancelled; here any
     * text, even spaces, counts as non-empty.
     */
    private void cancelPostAffect() {
        if (reportEt.getText().toString().length() == 0){
            reportTv.setTextColor(Color.parseColor("#A9A9A9"));
        }else {
            reportTv.setTextColor(Color.parseColor("#0099ff"));
        }
    }
    /**
     * Routes through onClick's back case into onBackPressed, so it gets the same confirmation as
     * the system back key.
     */
    public void backClick() {
        if (backView != null) {
            backView.performClick();
        }
    }
    /**
     * Dismisses the soft keyboard attached to the report field's window.
     */
    public void hideDialogInputMode() {
        InputMethodManager imm = (InputMethodManager) super
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reportEt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.report_back:
            ChatOtherReportActivity.this.onBackPressed();
            break;
        case R.id.report_submit:
            final String reportContent = getSumbitText();
            // Requires at least one non-space character, and the network check comes before any
            // thread is started.
            if(!TextUtils.isEmpty(reportContent) && reportContent.trim().length() != 0){
                if(!Helper.isConnect(ChatOtherReportActivity.this)){
                    Toast.makeText(ChatOtherReportActivity.this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request runs off the UI thread; the success toast and finish below follow at
                // once, without waiting for its result.
                new Thread(new Runnable(){

                    @Override
                    public void run() {
                        // Both the local user id and the partner id lose their "magic_" prefix
                        // before being sent.
                        MagicHttpCenter.reportUser(MagicBoxHXSDKHelper.getHxSDKHelper().getHXId().replace("magic_", ""), toChatUsername.replace("magic_", ""), "4", reportContent);
                        
                    }
                    
                }).start();
                Toast.makeText(ChatOtherReportActivity.this, getString(R.string.report_success), Toast.LENGTH_SHORT).show();
                ChatOtherReportActivity.this.finish();
            }else{
                Toast.makeText(ChatOtherReportActivity.this, getString(R.string.input_null), Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }

    }
    @Override
    public void onBackPressed() {
        // Any typed text, even spaces, makes back ask before discarding it.
        if (getSumbitText().length() > 0) {
            showGiveDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showGiveDialog() {
        // Only the dialog's positive button is wired here; it closes the dialog and then the
        // activity.
        final GiveUpEditDialog mDialog = new GiveUpEditDialog(this);
        mDialog.setPositiveButtonOnclickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                    ChatOtherReportActivity.this.finish();
            }
        });
        mDialog.makeDialog().show();
    }
}
