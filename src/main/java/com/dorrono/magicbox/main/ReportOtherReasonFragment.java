/*
 * Collects a free-text report reason of up to 50 characters and submits it as a comment report or
 * a user report, chosen by the report_type argument. onCreate puts a submit option on the title
 * bar and reads the target id, the type and the source fragment to return to. onViewCreated opens
 * the keyboard and attaches a watcher that shows how many characters remain. Submitting trims the
 * text, refuses empty input, builds the request through ApiRequests, shows a toast and pops the
 * back stack to the source fragment.
 */
package com.dorrono.magicbox.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.utils.ApiRequests;

public class ReportOtherReasonFragment extends BaseFragment  {

    public static final String TAG = "ReportOtherReasonFragment";

    private static final int MAX_LENGTH = 50;     //允许输入50个字数

    private EditText contentEdit;
    private TextView lengthText;
    private String content;
    private MagicTitleBar titleBar;
    private MagicTitleBar.TitleBarOption submitItem;
    /**
     * A fixed value passed as the third argument of both report calls.
     */
    private String reportTargetId = "10";
    private String commentId;             //评论id
    private String fromSource;           //来源
    private HttpRequest reportTask;
    private int reportType;
    public static final String REPORT_COMMENT_ID_KEY = "report_commentid";
    public static final String FROM_KEY = "OtherReasonFrom";
    public static final String REPORT_TYPE_KEY = "report_type";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_reportother);
        delegate.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        delegate.setTitleBarVisible(true);

        titleBar = delegate.getTitleBar();
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED | MagicTitleBar.FLAG_OPTIONS);
        titleBar.setTitle("举报理由");

        submitItem = MagicTitleBar.TitleBarOption.createTextOption("提交");
        titleBar.setOptions(submitItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {         //点击提交之后
                // The text is trimmed, so input made only of whitespace counts as empty and is
                // rejected with a toast.
                content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)) {
                    CustomToast.makeText(activity, "填写举报内容~").show();
                    return;
                }
               // Type 1 reports a comment with code 8 and type 2 reports a user with code 9, both
               // using commentId. For any other type no request is built, but the steps below
               // still run.
               if(reportType == 1 ){   //举报评论
                   reportTask = ApiRequests.reportComment(8, commentId, reportTargetId + "", content, null);
               } else if(reportType == 2){  //举报用户
                   reportTask = ApiRequests.reportUser(9, commentId, reportTargetId + "", content, null);
               }
                CustomToast.makeText(activity, "举报成功~").show();
                delegate.hideSoftInput();
                // Returns to the fragment named by the FROM_KEY argument.
                popBackStackTo(fromSource, false);
            }
        });

        Bundle args = getArguments();
        // Arguments are required; without them, creation fails before any target is read.
        if(args == null) {
            throw new IllegalArgumentException("otherReport arguments is null");
        }
        commentId = args.getString(REPORT_COMMENT_ID_KEY);
        fromSource = args.getString(FROM_KEY);
        // getInt yields 0 when the key is absent, which matches neither report branch.
        reportType = args.getInt(REPORT_TYPE_KEY);
        delegate.setPageName("Report Other Reason");
    }

    @Override
    public void notifyReady() {
        // The keyboard is hidden before the base class handles readiness.
        delegate.hideSoftInput();
        super.notifyReady();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        contentEdit = (EditText) rootView.findViewById(R.id.reportother_content);
        lengthText = (TextView) rootView.findViewById(R.id.reportother_contentlength);
        // The keyboard is requested first; the watcher added next keeps lengthText in step with
        // the input.
        showSoftKeyboard();
        contentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(textWatcher != null) {
            contentEdit.removeTextChangedListener(textWatcher);
        }
        lengthText = null;
        contentEdit = null;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MagicLog.debug("beforeTextChanged", "length = " + s.length());
            // The check runs on every change, so each edit at 50 or more characters shows the
            // toast again.
            if (s.length() >= MAX_LENGTH) {   // 输入达到最大数量
                CustomToast.makeText(activity, "输入字数达到最大限制").show();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached around the update and reattached afterwards, so nothing done
            // here re-triggers it.
            contentEdit.removeTextChangedListener(this);
            // For example, 12 characters show 38. Past 50 the result is negative, and the label
            // keeps its last value.
            int remaining = MAX_LENGTH - s.length();
            if (remaining >= 0) {
                lengthText.setText(remaining + "");
            }
            contentEdit.addTextChangedListener(this);
        }
    };



    public void showSoftKeyboard() {
        //自动弹出键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard rather than forcing it open, then focuses the edit box so typing
        // goes there.
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        contentEdit.requestFocus();
    }

}
