// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

import me.tangye.utils.async.Promise;

/** Turns a promise's outcome into a promise of D1 that the next promise follows (null resolves it with null). */
public interface PromiseResolver<D, D1> extends BaseResolver<D, Promise<D1>> {
}
