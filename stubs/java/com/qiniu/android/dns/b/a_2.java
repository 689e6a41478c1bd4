// Stand-in for the Qiniu happy-dns library (not served by any registry): a_2 is the obfuscated system DNS resolver; c() gives the default one. It makes no lookups.
package com.qiniu.android.dns.b;

import com.qiniu.android.dns.IResolver;

public final class a_2 implements IResolver {

    private static final a_2 DEFAULT = new a_2();

    private a_2() {
    }

    public static IResolver c() {
        return DEFAULT;
    }
}
