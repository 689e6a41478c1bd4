/*
 * An EditText that reports the back key to a listener. onKeyPreIme sees keys before the input
 * method handles them, so a back press is caught even while the soft keyboard is up. Logging of
 * every pre-IME key is controlled by logKeyEvents.
 */
package valderex.libs.dorrono.com.commentbarlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorrono.libs.log.MagicLog;

public class IMEEditText extends EditText {
    public static final String TAG = "IMEEditText";
    private boolean logKeyEvents = false;
    /**
     * When this is null, back presses are only passed on to default handling.
     */
    private OnPressBackKeyListener pressBackListener;

    public interface OnPressBackKeyListener {
        void onPressBackKey();
    }

    public IMEEditText(Context context) {
        super(context);
        initView(context);
    }

    public IMEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IMEEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    }

    /**
     * The listener is notified but cannot consume the key, because the method always returns the
     * superclass result.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (this.logKeyEvents) {
            MagicLog.info(TAG, "keyCode=" + keyCode + " event=" + event);
        }
        // Only ACTION_UP counts, so the listener fires once per press, on release.
        // The key still goes on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.pressBackListener != null) {
            this.pressBackListener.onPressBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnPressBackKeyListener(OnPressBackKeyListener listener) {
        this.pressBackListener = listener;
    }
}
