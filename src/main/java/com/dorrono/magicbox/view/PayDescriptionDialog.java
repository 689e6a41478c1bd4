/*
 * Payment confirmation dialog that shows an item title, a fixed payment-method label and icon, and
 * a total price, and reports its confirm and cancel buttons to a PayDescriptionListener. It is
 * built through PayDescriptionBuilder, which puts the Bundle from createArguments and the listener
 * on the new dialog. Views are found at construction, but the bundle is read only inside show(),
 * so arguments and listener must be in place before showing. Back presses and outside taps do not
 * cancel it, so only the two buttons close it.
 */
package com.dorrono.magicbox.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;

public class PayDescriptionDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView payWayView;
    private TextView priceView;

    private TextView confirmButton;
    private ImageView cancelButton;


    private static final String KEY_TITLE = "title";
    private static final String KEY_PRICE = "price";
    private static final String KEY_QUANTITY = "quantity";

    private String title;
    private String price;
    private int quantity;

    private Bundle arguments;

    /**
     * build() writes the dialog's private fields directly, which a nested class may do, and always
     * uses the Magic_Dialog theme.
     */
    public static class PayDescriptionBuilder {

        Context context;
        Bundle arguments;
        PayDescriptionListener listener;

        public PayDescriptionBuilder(Context context) {
            this.context = context;
        }

        public PayDescriptionBuilder setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public PayDescriptionBuilder setListener(PayDescriptionListener listener) {
            this.listener = listener;
            return this;
        }

        public PayDescriptionDialog build() {
            PayDescriptionDialog dialog = new PayDescriptionDialog(context, R.style.Magic_Dialog);
            dialog.arguments = arguments;
            dialog.listener = listener;
            return dialog;
        }
    }

    /**
     * These keys are the same ones loadArguments reads back.
     */
    public static Bundle createArguments(String title, String price, int quantity) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_PRICE, price);
        bundle.putInt(KEY_QUANTITY, quantity);
        return bundle;
    }

    private PayDescriptionListener listener;

    public PayDescriptionDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.dialog_paydescription, null);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        titleView = (TextView) contentView.findViewById(R.id.paydialog_title);
        payWayView = (TextView) contentView.findViewById(R.id.paydialog_pay_way);
        priceView = (TextView) contentView.findViewById(R.id.paydialog_price);
        confirmButton = (TextView) contentView.findViewById(R.id.paydialog_positiveButton);
        cancelButton = (ImageView) contentView.findViewById(R.id.paydialog_negativeButton);
    }

    @Override
    public void show() {
        // The arguments are re-read and bound on each show, just before the window appears.
        bindData();
        super.show();
    }

    @SuppressLint("DefaultLocale")
    private void bindData() {
        loadArguments();
        titleView.setText(title);
        payWayView.setText("微信支付");
        payWayView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.mipmap.live_wechatpay), null, null, null);
        // The price string is divided by 100, multiplied by quantity and formatted to two
        // decimals: "1999" with quantity 3 gives "￥59.97". A null or non-numeric price makes
        // parseFloat throw.
        priceView.setText(String.format("￥%.2f", (Float.parseFloat(price) / 100.0f) * quantity));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A button closes the dialog only when a listener is set, and the listener is called
        // before dismiss.
        if (v == confirmButton) {
            if (listener != null) {
                listener.onConfirm();
                dismiss();
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onCancel();
                dismiss();
            }
        }
    }

    private void loadArguments() {
        // With no bundle, title and price stay null.
        if (arguments != null) {
            title = arguments.getString(KEY_TITLE);
            price = arguments.getString(KEY_PRICE);
            quantity = arguments.getInt(KEY_QUANTITY);
        }
    }

    public interface PayDescriptionListener {

        void onConfirm();

        void onCancel();
    }
}
