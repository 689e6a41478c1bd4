// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

/** Turns a promise's outcome into the value D1 of the next promise. */
public interface DirectResolver<D, D1> extends BaseResolver<D, D1> {
}
