/*
 * LinearLayout that infers whether the soft keyboard is open from its own measured height. After
 * each measure it compares the new height with the largest height seen so far. It then tells a
 * KeyboardChangeListener whether the layout has shrunk by more than the diffSizeHeight dimension.
 * Detection runs only in portrait, and other orientations reset the recorded maximum. Disabling
 * the layout also swallows every touch event.
 */
package valderex.libs.dorrono.com.commentbarlib;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;

public class SizeChangeLayout extends LinearLayout {
    private boolean debug = true;
    private static final String TAG = "SizeChangeLayout";
    private Context context;

    public interface KeyboardChangeListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    public SizeChangeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SizeChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SizeChangeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Largest height measured in portrait, treated as the height with the keyboard closed. It
     * stays 0 until the first portrait measure.
     */
    int maxHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (debug) {
            MagicLog.debug("softkeyboard","onmeasure");
        }

        checkKeyboardState(getMeasuredHeight());

    }

    private void checkKeyboardState(int currentHeight) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (debug) {
                MagicLog.debug("softkeyboard","竖屏 listener 有效");
            }
        }else {
            // Resetting the maximum here means it is rebuilt from new measurements after a return
            // to portrait.
            maxHeight = 0;

            if (debug) {
                MagicLog.debug("softkeyboard","其他形式 listener 无效");
            }
            return;
        }
        if (debug) {
            MagicLog.debug("softkeyboard", "height = " + maxHeight + ",currentHeight = " + currentHeight);
        }
        if (keyboardListener != null) {
            int diffHeight = (int) context.getResources().getDimension(R.dimen.diffSizeHeight);
            // Example: maxHeight 1800, currentHeight 1000 and diffHeight 300 give a difference of
            // 800, which is more than 300, so true is reported. At 1700 the difference is only
            // 100, so false is reported. The listener is called on every portrait measure, so it
            // can receive the same value many times.
            if (maxHeight != 0 && (maxHeight > currentHeight) && (maxHeight - currentHeight) > diffHeight) {
                keyboardListener.onKeyboardVisibilityChanged(true);
            } else {
                keyboardListener.onKeyboardVisibilityChanged(false);
            }
        }
        // The maximum is updated after the check, so the first portrait measure reports false and
        // only sets the baseline.
        maxHeight = Math.max(maxHeight, currentHeight);
    }

    private KeyboardChangeListener keyboardListener;

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        this.keyboardListener = listener;
    }

    private boolean enabled = true;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!enabled) {
            // Returning true marks the event as handled, so no child receives touches while the
            // layout is disabled.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
