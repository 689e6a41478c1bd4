// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

/**
 * Catches a rejection of type E (Promise.exception / catchException) and recovers with a value;
 * throwing (Promise.newException) passes an error on.
 */
public interface ExceptionResolver<D1, E extends Throwable> {
    D1 onCatch(E error);
}
