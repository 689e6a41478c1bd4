// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

/**
 * One callback for both outcomes: error is null on success, value is null on failure. Given to
 * Promise.done it leaves the outcome unchanged; as a DirectResolver it yields null (D1).
 */
public abstract class DoneResolver<D, D1> implements DirectResolver<D, D1> {
    public abstract void callback(Exception error, D value);

    @Override
    public D1 resolve(D value) {
        callback(null, value);
        return null;
    }

    @Override
    public D1 reject(Exception error) {
        callback(error, null);
        return null;
    }
}
