// Stand-in for the Qiniu happy-dns library (not served by any registry): b_2 is the obfuscated HTTP-DNS resolver (DnspodFree); it never queries the service.
package com.qiniu.android.dns.a;

import com.qiniu.android.dns.IResolver;

public final class b_2 implements IResolver {
}
