// Stand-in for the Qiniu happy-dns library (not served by any registry): f_2 is the obfuscated resolver that asks a given DNS server; it keeps the address and sends no query.
package com.qiniu.android.dns.b;

import com.qiniu.android.dns.IResolver;

import java.net.InetAddress;

public final class f_2 implements IResolver {

    private final InetAddress server;

    public f_2(InetAddress server) {
        this.server = server;
    }
}
