/*
 * Receives the bitmap Glide downloads for one placeholder span that EmotionParser put into a
 * TextView's text. It holds the TextView only weakly, so a pending request does not keep the view
 * alive. When the bitmap arrives, it locates the placeholder's range in the view's current text,
 * sets a bitmap span of the same size there, removes the placeholder and sets the text again.
 */
package emotion;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.transition.TransitionManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.dorrono.libs.log.MagicLog;

import java.lang.ref.WeakReference;

public class ImageSpanTarget extends SimpleTarget<Bitmap> {
    public static final String TAG = "ImageSpanTarget";
    private int width;
    private int height;
    private WeakReference<TextView> viewRef;
    private ImageSpan span;

    public ImageSpanTarget(TextView view, ImageSpan span, final int width, final int height) {
        viewRef = new WeakReference<>(view);
        this.span = span;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> fade) {
        TextView view = viewRef.get();
        if (view != null) {
            MagicLog.debug(TAG, "Glide is not null");
            // The copy carries over the existing span objects, so the placeholder can still be
            // found in it if the text still holds it.
            SpannableStringBuilder ssb = new SpannableStringBuilder(view.getText());
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            MagicLog.debug(TAG, "Glide found start = " + start);
            // Start and end are -1 when the current text no longer holds the placeholder, for
            // example after the view was given other text. Nothing is changed then.
            if (start >= 0 && end >= 0) {
                BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                drawable.setBounds(0, 0, width, height);
                ssb.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.removeSpan(span);
                // On API levels above KitKat, the parent animates the change in the text.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition((ViewGroup) view.getParent());
                }
                // ssb is a copy, so the view shows the new span only after its text is set again.
                view.setText(ssb);
            } else {
                MagicLog.debug(TAG, "Glide do not need to setSpan");
            }
        } else {
            MagicLog.debug(TAG, "is null");
        }
    }
}
