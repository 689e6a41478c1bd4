// Stand-in for the Xiaomi MiStat statistics SDK (not served by any registry): plain, records
// nothing. The names are the obfuscated ones the app calls.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {
    /** Initialises with the app id, key and channel. */
    public static void a(Context context, String appId, String appKey, String channel) {
    }

    /** A user signs in. */
    public static void a(Context context, String account) {
    }

    /** A user signs out. */
    public static void b(Context context, String account) {
    }

    /** Counts an event (category, key). */
    public static void a(String category, String key) {
    }
}
