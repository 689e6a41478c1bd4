/*
 * Non-cancelable dialog that shows a payment result title and message with one confirm button.
 * PayResultBuilder puts the Bundle from createArguments and a plain click listener on the new
 * dialog. show() reads the bundle and binds the texts just before display. A click on the confirm
 * button is passed to that listener with the clicked view, and then the dialog closes.
 */
package com.dorrono.magicbox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalneno.magicbox.R;

public class PayResultDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    /**
     * Package-private so the builder can set it. It receives the confirm button view as its click
     * argument.
     */
    View.OnClickListener listener;

    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";

    private String title;
    private String message;

    private Bundle arguments;

    public static class PayResultBuilder {

        Context context;
        Bundle arguments;
        View.OnClickListener listener;

        public PayResultBuilder(Context context) {
            this.context = context;
        }

        public PayResultBuilder setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public PayResultBuilder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public PayResultDialog build() {
            PayResultDialog dialog = new PayResultDialog(context, R.style.Magic_Dialog);
            dialog.arguments = arguments;
            dialog.listener = listener;
            return dialog;
        }
    }

    public static Bundle createArguments(String title, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, msg);
        return bundle;
    }

    /**
     * If this constructor is used directly instead of the builder, arguments and listener stay
     * null. The texts then show empty and the button does nothing.
     */
    public PayResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.dialog_payresult, null);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        titleView = (TextView) contentView.findViewById(R.id.payresult_title);
        messageView = (TextView) contentView.findViewById(R.id.payresult_msg);
        confirmButton = (TextView) contentView.findViewById(R.id.payresult_positiveButton);
    }

    @Override
    public void show() {
        bindData();
        super.show();
    }

    private void bindData() {
        loadArguments();
        titleView.setText(title);
        messageView.setText(message);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored, and since back and outside taps are disabled,
        // the dialog stays open.
        if (listener != null) {
            listener.onClick(v);
            dismiss();
        }
    }

    /**
     * These keys match those written by createArguments. A missing bundle leaves both texts null.
     */
    private void loadArguments() {
        if (arguments != null) {
            title = arguments.getString(KEY_TITLE);
            message = arguments.getString(KEY_MSG);
        }
    }
}
