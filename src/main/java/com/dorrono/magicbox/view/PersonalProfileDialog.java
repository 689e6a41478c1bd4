/*
 * Builds a full-width dialog pinned to the bottom of the screen, around an EditText that holds the
 * introduction. The confirm button trims the text, compares it with the last confirmed value,
 * stores it, closes the dialog and then tells the listener. The stored text outlives dismissals,
 * so each show refills the field with the last confirmed value and drops edits left behind by a
 * cancel.
 */
package com.dorrono.magicbox.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.MainThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.zalneno.magicbox.R;

/**
 * Edits the user's self-introduction. The listener hears the text when the user confirms, and
 * whether it differs from the text the dialog was created with.
 */
public class PersonalProfileDialog {

    public interface ProfileChangeListener {
        void onProfileChanged(boolean changed, String profile);
    }

    private final Dialog dialog;
    private final EditText editText;
    private final ProfileChangeListener listener;
    private String profile;

    @MainThread
    public static PersonalProfileDialog create(Activity activity, String profile, ProfileChangeListener listener) {
        return new PersonalProfileDialog(activity, profile, listener);
    }

    private PersonalProfileDialog(Activity activity, String profile, ProfileChangeListener listener) {
        this.listener = listener;
        // Null becomes "", so setText and the equals test in confirm always get a string.
        this.profile = profile == null ? "" : profile;
        dialog = new Dialog(activity, R.style.MenuDialog);
        View view = View.inflate(activity, R.layout.dialog_personal_profile, null);
        editText = (EditText) view.findViewById(R.id.personal_profile_edit);
        editText.setText(this.profile);
        view.findViewById(R.id.personal_profile_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public void show() {
        editText.setText(profile);
        // Puts the cursor at the end of the refilled text.
        editText.setSelection(editText.getText().length());
        dialog.show();
    }

    private void confirm() {
        String text = editText.getText().toString().trim();
        // Whitespace is trimmed before the comparison. For example, with "hi" stored, typing " hi
        // " gives "hi", so changed is false.
        boolean changed = !text.equals(profile);
        profile = text;
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog does not stack it on this one.
        dialog.dismiss();
        if (listener != null) {
            listener.onProfileChanged(changed, text);
        }
    }
}
