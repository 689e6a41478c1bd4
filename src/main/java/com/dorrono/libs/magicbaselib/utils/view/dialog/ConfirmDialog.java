/*
 * Builds a two-button confirmation dialog from a fixed layout and offers chained setters that fill
 * in its title, message and button labels before show(). create() is the only way to get one. The
 * private constructor inflates the view, hides the title and message, and sends both button clicks
 * back to this object. On a click it dismisses the dialog and then reports which button was
 * pressed to the ConfirmListener given to setListener.
 */
package com.dorrono.libs.magicbaselib.utils.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.MainThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrono.libs.magicbaselib.R;

/**
 * Wraps an android Dialog instead of extending it. Every setter returns this, so calls can be
 * chained, e.g. create(ctx).setTitle(t).setListener(l).show().
 */
public class ConfirmDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView titleView, messageView;
    private TextView negativeButton, positiveButton;
    /**
     * Stays null until setListener is called. Clicks still dismiss the dialog, but nothing is
     * reported.
     */
    private ConfirmListener listener;

    @MainThread
    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    private ConfirmDialog(Context context) {

        dialog = new Dialog(context, R.style.Magic_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.vdialog, null);
        // The back key may close the dialog, but a touch outside it does not until
        // setCanceledOnTouchOutside(true). Closing either way calls neither listener method.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_message);
        negativeButton = (TextView) view.findViewById(R.id.dialog_NegativeButton);
        positiveButton = (TextView) view.findViewById(R.id.dialog_PositiveButton);
        // Title and message start hidden so an unset one takes no space. setTitle and setMessage
        // make them visible.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        // Both buttons share this listener; onClick tells them apart by view id.
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        dialog.setContentView(view);

    }

    /**
     * Also makes the title row visible. Passing null sets empty text but still leaves the row
     * shown.
     */
    public ConfirmDialog setTitle(String title) {
        if (null != titleView && null != dialog) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        if (null != titleView && null != dialog) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean cancel) {
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_NegativeButton) {
            if (null != dialog) {
                dialog.dismiss();
            }
            if (null != listener) {
                listener.onNegativeClick();
            }
        } else if (view.getId() == R.id.dialog_PositiveButton) {
            if (null != dialog) {
                dialog.dismiss();
            }
            if (null != listener) {
                listener.onPositiveClick();
            }
        }
    }

    /**
     * Only changes the label. Without this call the button keeps whatever text the layout gives
     * it.
     */
    public ConfirmDialog setNegativeText(String text) {
        if (null != dialog && null != negativeButton) {
            negativeButton.setText(text);
        }
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        if (null != dialog && null != positiveButton) {
            positiveButton.setText(text);
        }
        return this;
    }


    /**
     * Passing false also blocks the back key and outside touches, so apart from a dismiss() call
     * only the two buttons close the dialog.
     */
    public ConfirmDialog setCancelable(boolean cancelable) {
        if (null != dialog) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }


    /**
     * Returns false before show() and after any dismissal.
     */
    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    /**
     * Called on the click's thread from onClick, after the dialog has been told to dismiss.
     */
    public interface ConfirmListener {
        public void onNegativeClick();

        public void onPositiveClick();
    }
}
