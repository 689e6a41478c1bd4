// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

import me.tangye.utils.async.Promise;

/** Catches a rejection of type E (Promise.exception) and recovers with a promise to follow. */
public interface ExceptionPromiseResolver<D1, E extends Throwable> {
    Promise<D1> onCatch(E error);
}
