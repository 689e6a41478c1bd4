// Stand-in for the Umeng feedback SDK (not served by any registry): plain, the contact details stay in memory and no reply ever comes. Obfuscated names are those the app calls.
package com.umeng.fb.g;

import android.content.Context;

/** The SDK's stored switches (obfuscated name). */
public class b_2 {
    private static b_2 instance;
    private boolean flag = true;

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Sets a switch. */
    public void b(boolean value) {
        flag = value;
    }
}
