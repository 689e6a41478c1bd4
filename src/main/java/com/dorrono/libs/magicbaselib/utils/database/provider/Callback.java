/*
 * Contract for a receiver that is bound to an HttpResponse source and then updated one model at a
 * time or cleared all at once.
 */
package com.dorrono.libs.magicbaselib.utils.database.provider;

import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

public interface Callback<T> {
    void bindSource(HttpResponse httpResponse);

    <T> void put(final T model);

    <T> void add(final T model);

    <T> void remove(final T model);

    <T> void replaceItem(final T model);

    <T> void notifyItem(final T model);

    void clear();
}
