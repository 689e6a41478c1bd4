// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

import me.tangye.utils.async.Promise;

/** A DirectResolver for values only: a rejection passes on unchanged. */
public abstract class SimpleResolver<D, D1> implements DirectResolver<D, D1> {
    @Override
    public D1 reject(Exception error) {
        throw Promise.newException(error);
    }
}
