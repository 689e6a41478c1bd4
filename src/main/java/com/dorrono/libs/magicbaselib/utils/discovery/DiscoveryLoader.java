/*
 * Contract for a paged feed: refresh fetches the first page, loadMore the next, and reset clears
 * the paging state.
 */
package com.dorrono.libs.magicbaselib.utils.discovery;

public interface DiscoveryLoader<T> {
    public void refresh(boolean useCache, DiscoveryCallback<T> callback);
    public void loadMore(DiscoveryCallback<T> callback);
    public void reset();
    public boolean hasMore();
}
