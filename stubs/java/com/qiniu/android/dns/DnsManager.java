// Stand-in for the Qiniu happy-dns library (not served by any registry): keeps its network and resolvers; it makes no lookups (no network calls).
package com.qiniu.android.dns;

public final class DnsManager {

    private final NetworkInfo info;
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.info = info;
        this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
    }
}
