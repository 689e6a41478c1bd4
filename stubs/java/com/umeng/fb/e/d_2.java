// Stand-in for the Umeng feedback SDK (not served by any registry): plain, the contact details stay in memory and no reply ever comes. Obfuscated names are those the app calls.
package com.umeng.fb.e;

import java.util.Map;

/** The user's contact details (obfuscated name). */
public class d_2 {
    private Map<String, String> contact;

    /** Sets the contact details. */
    public void a(Map<String, String> contact) {
        this.contact = contact;
    }
}
