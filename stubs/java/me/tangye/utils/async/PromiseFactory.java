// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async;

import me.tangye.utils.async.resolver.PromiseDeferred;

/** Makes one attempt of a task each time it runs (run, from DirectFunction). */
public interface PromiseFactory<T> extends Promise.DirectFunction<T> {

    /** Runs the task against deferred now and returns deferred's promise. */
    default Promise<T> make(PromiseDeferred<T> deferred) {
        run(deferred);
        return deferred.promise();
    }
}
