// Stand-in for the Alibaba (Taobao) trade SDK com.alibaba.sdk.android (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {
    /** No SDK activity is ever started, so no result is its own. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
