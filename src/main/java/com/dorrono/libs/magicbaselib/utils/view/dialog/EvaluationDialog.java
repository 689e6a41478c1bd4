/*
 * Builds a two-button dialog like ConfirmDialog, but with an image slot, an adjustable message
 * text size and a separate hook for every dismissal. create() inflates the layout and hides the
 * title and message until their setters run. It routes both button clicks to onClick, which
 * dismisses the dialog and then reports the choice to the EvaluationListener. Because this object
 * is also the dialog's dismiss listener, every close reaches onDismiss and from there the
 * DismissListener, if one is set. A close can come from a button, the back key or dismiss().
 */
package com.dorrono.libs.magicbaselib.utils.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrono.libs.magicbaselib.R;

public class EvaluationDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Dialog dialog;
    private TextView titleView, messageView;
    private TextView negativeButton, positiveButton;
    private ImageView imageView;
    private EvaluationListener listener;
    /**
     * Separate from listener: it fires for any close, not only button clicks. It is set through
     * setDismissListener, which does not chain.
     */
    private DismissListener dismissListener;

    @MainThread
    public static EvaluationDialog create(Context context) {
        return new EvaluationDialog(context);
    }

    private EvaluationDialog(Context context) {
        // Uses the same ids as ConfirmDialog for title, message and buttons, plus dialogImage.
        // setImageResource skips the call if that view was not found.
        dialog = new Dialog(context, R.style.VEvaluationDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.evaluation_dialog, null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_message);
        negativeButton = (TextView) view.findViewById(R.id.dialog_NegativeButton);
        positiveButton = (TextView) view.findViewById(R.id.dialog_PositiveButton);
        imageView = (ImageView) view.findViewById(R.id.dialogImage);
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        dialog.setContentView(view);
        // Registering this object means onDismiss runs on every close, including closes started by
        // onClick.
        dialog.setOnDismissListener(this);
    }

    public EvaluationDialog setTitle(String title) {
        if (null != titleView && null != dialog) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public EvaluationDialog setMessage(String message) {
        if (null != messageView && null != dialog) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Takes a drawable resource id. The image keeps the layout's default until this is called.
     */
    public EvaluationDialog setImageResource(int resid) {
        if (null != imageView && null != dialog) {
            imageView.setImageResource(resid);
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

    public EvaluationDialog setCanceledOnTouchOutside(boolean cancel) {
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public EvaluationDialog setListener(EvaluationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, then notifies. The dismissal also leads to onDismiss, so one button
        // press produces both a click callback and onDismissed.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != dismissListener) {
            dismissListener.onDismissed();
        }
    }


    public EvaluationDialog setNegativeText(String text) {
        if (null != dialog && null != negativeButton) {
            negativeButton.setText(text);
        }
        return this;
    }

    public EvaluationDialog setPositiveText(String text) {
        if (null != dialog && null != positiveButton) {
            positiveButton.setText(text);
        }
        return this;
    }

    /**
     * The size is taken in sp. For example, 14 matches a layout textSize of 14sp and follows the
     * user's font scale.
     */
    public EvaluationDialog setMessageTextSize(int size) {
        if (null != messageView && null != dialog) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }


    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    /**
     * Returns void, unlike the other setters, so it must be called as its own statement rather
     * than inside a chain.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface EvaluationListener {
        void onNegativeClick();

        void onPositiveClick();
    }
}
