// Stand-in for the Umeng feedback SDK (not served by any registry): plain, the contact details stay in memory and no reply ever comes. Obfuscated names are those the app calls.
package com.umeng.fb.i;

/** The SDK's log settings (obfuscated name). */
public class b_2 {
    private static String tag;

    /** Sets the log tag. */
    public static void a(String logTag) {
        tag = logTag;
    }
}
