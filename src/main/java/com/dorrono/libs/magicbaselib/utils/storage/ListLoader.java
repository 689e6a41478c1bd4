/*
 * Paging contract: load delivers a page, reset restarts, hasMore reports remaining pages.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

public interface ListLoader<T> {

	void load(PageCallback<T> callback);

	void reset();

	boolean hasMore();
}
