/*
 * Wraps a Dialog that shows an inflated tip layout with an optional title, an optional message and
 * one button that closes it. create builds the dialog with both text views hidden, cancelable by
 * back but not by touching outside. The setters fill in text or change dialog behavior and return
 * the same instance for chaining, and show displays the dialog. The wrapper is its own click
 * listener for the button.
 */
package com.dorrono.libs.magicbaselib.utils.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrono.libs.magicbaselib.R;

public class TipDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView positiveButton;
    private TextView titleView;
    private TextView messageView;

    /**
     * Marked for the main thread because it inflates views and creates a Dialog.
     */
    @MainThread
    public static TipDialog create(Context context) {
        return new TipDialog(context);
    }

    private TipDialog(Context context) {
        dialog = new Dialog(context, R.style.Magic_Dialog);
        // Inflated without a parent, because the dialog takes the view as its content.
        View view = LayoutInflater.from(context).inflate(R.layout.vtipdialog,null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        titleView = (TextView)view.findViewById(R.id.dialog_title);
        messageView = (TextView)view.findViewById(R.id.dialog_message);
        positiveButton = (TextView) view.findViewById(R.id.dialog_PositiveButton);
        // Both are GONE until setTitle or setMessage is called, so unset parts take no space.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setOnClickListener(this);

        dialog.setContentView(view);

    }
    public TipDialog setTitle(String title) {
        if (titleView!=null && dialog != null) {
            // Setting text also makes the view visible, so an empty string still shows an empty
            // line.
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }
    public TipDialog setMessage(String message) {
        if (titleView!=null && dialog != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public TipDialog setCanceledOnTouchOutside(boolean canCancel) {
        if (dialog != null) {
            // Overrides the false set in the constructor.
            dialog.setCanceledOnTouchOutside(canCancel);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button dismisses the dialog, which runs the dismiss listener but not the cancel
        // listener.
        if (id == R.id.dialog_PositiveButton && dialog != null) {
            dialog.dismiss();
        }
    }

    public TipDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
        return this;
    }

    public TipDialog setCancelable(boolean cancelable) {
        if (dialog != null) {
            // Passing false also stops the back key from closing the dialog.
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public TipDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
        return this;
    }

    public TipDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        if (dialog != null) {
            dialog.setOnShowListener(listener);
        }
        return this;
    }

    public TipDialog setPositiveButtonText(String text) {
        if (dialog != null && positiveButton != null) {
            positiveButton.setText(text);
        }
        return this;
    }

    public boolean isShowing() {
        // False before show and after dismiss.
        return dialog != null && dialog.isShowing();
    }
}
