// Stand-in for the Qiniu happy-dns library (not served by any registry): the network the DnsManager is set up for; j is the obfuscated NetworkInfo.normal.
package com.qiniu.android.dns;

public final class NetworkInfo {

    public static final NetworkInfo j = new NetworkInfo();

    private NetworkInfo() {
    }
}
