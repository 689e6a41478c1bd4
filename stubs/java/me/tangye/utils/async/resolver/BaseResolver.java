// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

/** Receives the outcome of a promise: resolve with its value, reject with its error. */
public interface BaseResolver<D, R> {
    R resolve(D value);

    R reject(Exception error);
}
