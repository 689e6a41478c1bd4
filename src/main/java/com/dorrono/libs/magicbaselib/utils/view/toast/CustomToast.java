/*
 * Wraps an Android Toast whose view is a custom layout holding a message text and an icon image.
 * makeText builds an instance with a message and a duration. The setters change that same Toast
 * and view and return this for chaining, and show displays the toast. Each setter maps values it
 * does not recognise to a default: short duration, the smile icon, or center gravity.
 */
package com.dorrono.libs.magicbaselib.utils.view.toast;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.libs.magicbaselib.R;

public class CustomToast {
    /**
     * These alias Toast durations and Gravity constants and are the only values the setters accept
     * without falling back to a default.
     */
    public static final int DURATION_SHORT = Toast.LENGTH_SHORT;
    public static final int DURATION_LONG = Toast.LENGTH_LONG;

    /**
     * Local icon codes understood only by setIcon.
     */
    public static final int ICON_SMILE = 1;
    public static final int ICON_SAD = 2;

    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_TOP = Gravity.TOP;
    public static final int GRAVITY_BOTTOM = Gravity.BOTTOM;

    private Toast toast;
    private View contentView;
    private TextView messageView;
    private ImageView imageView;

    @MainThread
    private CustomToast(@NonNull Context context) {
        toast = new Toast(context);
        // noinspection ConstantConditions
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vtoast, null);
        messageView = (TextView) contentView.findViewById(R.id.message_textview);
        imageView = (ImageView) contentView.findViewById(R.id.message_imageview);

        toast.setGravity(GRAVITY_CENTER, 0, 0);
        toast.setView(contentView);
    }

    public CustomToast setMessage(CharSequence sequence) {
        messageView.setText(sequence);
        return this;
    }

    /**
     * Any value other than the two constants, e.g. 5, becomes DURATION_SHORT.
     */
    public CustomToast setDuration(int duration) {
        switch (duration) {
            case DURATION_LONG:
                toast.setDuration(DURATION_LONG);
                break;
            case DURATION_SHORT:
                toast.setDuration(DURATION_SHORT);
                break;
            default:
                toast.setDuration(DURATION_SHORT);
                break;
        }
        return this;
    }

    /**
     * Unknown codes show the smile icon.
     */
    public CustomToast setIcon(int icon) {
        switch (icon) {
            case ICON_SMILE:
                imageView.setImageResource(R.drawable.toast_smile);
                break;

            case ICON_SAD:
                imageView.setImageResource(R.drawable.toast_sad);
                break;

            default:
                imageView.setImageResource(R.drawable.toast_smile);
                break;
        }
        return this;
    }

    /**
     * Values are matched exactly, so a combined gravity such as TOP | CENTER_HORIZONTAL falls to
     * the default center, and the offsets are always reset to 0.
     */
    public CustomToast setGravity(int gravity) {
        switch (gravity) {
            case GRAVITY_TOP:
                toast.setGravity(GRAVITY_TOP, 0, 0);
                break;
            case GRAVITY_BOTTOM:
                toast.setGravity(GRAVITY_BOTTOM, 0, 0);
                break;
            case GRAVITY_CENTER:
                toast.setGravity(GRAVITY_CENTER, 0, 0);
                break;
            default:
                toast.setGravity(GRAVITY_CENTER, 0, 0);
                break;
        }
        return this;
    }

    public void show() {
        toast.show();
    }

    @MainThread
    public static CustomToast makeText(@NonNull Context context, CharSequence message) {
        return makeText(context, message, DURATION_SHORT);
    }

    @MainThread
    public static CustomToast makeText(@NonNull Context context, CharSequence message, int duration) {
        final CustomToast customToast = new CustomToast(context);
        customToast.setMessage(message);
        customToast.setDuration(duration);
        return customToast;
    }

}
