// Stand-in for the Qiniu happy-dns library (not served by any registry): a resolver the DnsManager holds; the stand-ins resolve nothing.
package com.qiniu.android.dns;

public interface IResolver {
}
