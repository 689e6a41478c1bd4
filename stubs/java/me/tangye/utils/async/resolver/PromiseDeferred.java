// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async.resolver;

import me.tangye.utils.async.Promise;

/** A pending promise (on the calling thread's Looper) with its locker, settled from outside. */
public class PromiseDeferred<D> implements Promise.Locker<D> {
    private Promise.Locker<D> locker;
    private final Promise<D> promise;

    private PromiseDeferred() {
        promise = Promise.make(new Promise.DirectFunction<D>() {
            @Override
            public void run(Promise.Locker<D> made) {
                locker = made;
            }
        });
    }

    public static <D> PromiseDeferred<D> make() {
        return new PromiseDeferred<D>();
    }

    public Promise<D> promise() {
        return promise;
    }

    @Override
    public Void resolve(D value) {
        return locker.resolve(value);
    }

    @Override
    public Void reject(Exception error) {
        return locker.reject(error);
    }

    @Override
    public boolean done() {
        return locker.done();
    }

    @Override
    public void post(Runnable callback) {
        locker.post(callback);
    }

    @Override
    public void postDelayed(Runnable callback, long delayMillis) {
        locker.postDelayed(callback, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable callback) {
        locker.removeCallbacks(callback);
    }
}
