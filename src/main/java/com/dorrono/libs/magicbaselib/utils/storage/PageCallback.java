/*
 * Receives one page with a more-pages flag, or an error message.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import java.util.List;

public interface PageCallback<T> {

	void onPage(List<T> page, boolean hasMore);

	void onError(String error);
}
