/*
 * Receives each result of a discovery load, flagged by whether it came from the cache and whether
 * it was a next-page load.
 */
package com.dorrono.libs.magicbaselib.utils.discovery;

public interface DiscoveryCallback<T> {
    public void onSuccess(T data, boolean isCache, boolean isLoadMore);
    public void onFailure(String msg, boolean isCache, boolean isLoadMore);
}
