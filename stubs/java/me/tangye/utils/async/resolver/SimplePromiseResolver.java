// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

import me.tangye.utils.async.Promise;

/** A PromiseResolver for values only: a rejection passes on unchanged. */
public abstract class SimplePromiseResolver<D, D1> implements PromiseResolver<D, D1> {
    @Override
    public Promise<D1> reject(Exception error) {
        return Promise.rejectException(error);
    }
}
