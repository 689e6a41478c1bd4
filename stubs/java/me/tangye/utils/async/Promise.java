// Stand-in for the me.tangye.utils.async Promise library (not served by any registry): small working replacement.
package me.tangye.utils.async;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.DoneResolver;
import me.tangye.utils.async.resolver.ExceptionPromiseResolver;
import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.PromiseResolver;

/**
 * A promise bound to a Looper. It settles once, with a value or an Exception. Callbacks added with
 * then/exception/catchException/done always run later, posted to that Looper, and each returns a
 * new promise on the same Looper that settles with the callback's outcome: a returned value
 * resolves it (a returned Promise is followed), a thrown exception rejects it (the cause of
 * {@link #newException} is unwrapped).
 * <p>
 * make(fn, looper) runs fn on that looper; make(fn) runs fn at once on the calling thread. A
 * promise made without a Looper (make(fn), resolveValue, all, race, timeout, rejectException) uses
 * the calling thread's Looper, or the main Looper on a thread that has none.
 */
public class Promise<D> {

    /** The body of a promise: settles it through the locker, now or later. */
    public interface DirectFunction<D> {
        void run(Locker<D> locker);
    }

    /**
     * Settles a promise. As a resolver (then(locker)) it settles with the outcome of the promise
     * it follows. post* run on the promise's Looper.
     */
    public interface Locker<D> extends DirectResolver<D, Void> {
        default Void resolve() {
            return resolve(null);
        }

        /** True once resolve or reject has been called. */
        boolean done();

        void post(Runnable callback);

        void postDelayed(Runnable callback, long delayMillis);

        void removeCallbacks(Runnable callback);
    }

    private static final int PENDING = 0;
    private static final int RESOLVED = 1;
    private static final int REJECTED = 2;

    private final Handler handler;
    private int state = PENDING;
    /** Set by the first resolve/reject; a promise that follows another is locked while pending. */
    private boolean locked;
    private D value;
    private Exception error;
    private List<Runnable> waiting = new ArrayList<Runnable>();

    private Promise(Looper looper) {
        handler = new Handler(looper != null ? looper : defaultLooper());
    }

    private static Looper defaultLooper() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    // ---- making promises ----

    public static <D> Promise<D> make(DirectFunction<D> function) {
        Promise<D> promise = new Promise<D>(null);
        promise.runFunction(function);
        return promise;
    }

    public static <D> Promise<D> make(final DirectFunction<D> function, Looper looper) {
        final Promise<D> promise = new Promise<D>(looper);
        promise.handler.post(new Runnable() {
            @Override
            public void run() {
                promise.runFunction(function);
            }
        });
        return promise;
    }

    /** A promise resolved with value (a Promise given as value is followed). */
    public static <D> Promise<D> resolveValue(D value) {
        Promise<D> promise = new Promise<D>(null);
        promise.resolveWith(value);
        return promise;
    }

    /** Follows another promise, delivering on the calling thread's Looper. */
    public static <D> Promise<D> resolveValue(Promise<D> other) {
        return resolveValue(other, null);
    }

    /** Follows another promise, delivering on looper (the calling thread's when null). */
    public static <D> Promise<D> resolveValue(Promise<D> other, Looper looper) {
        Promise<D> promise = new Promise<D>(looper);
        promise.resolveWith(other);
        return promise;
    }

    public static <D> Promise<D> rejectException(Exception error) {
        Promise<D> promise = new Promise<D>(null);
        promise.rejectWith(error);
        return promise;
    }

    /** After millis, resolves with null, or rejects with error when it is not null. */
    public static Promise<Void> timeout(long millis, final Exception error) {
        final Promise<Void> promise = new Promise<Void>(null);
        promise.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    promise.resolveWith(null);
                } else {
                    promise.rejectWith(error);
                }
            }
        }, millis);
        return promise;
    }

    public static Promise<Object[]> all(Promise<?>... promises) {
        List<Promise<?>> list = new ArrayList<Promise<?>>();
        for (Promise<?> promise : promises) {
            list.add(promise);
        }
        return all(list);
    }

    /** Resolves with the values in order once all resolve; rejects with the first rejection. */
    @SuppressWarnings("rawtypes")
    public static Promise<Object[]> all(Collection<? extends Promise> promises) {
        final Promise<Object[]> result = new Promise<Object[]>(null);
        final Object[] values = new Object[promises.size()];
        final int[] left = {values.length};
        if (values.length == 0) {
            result.resolveWith(values);
            return result;
        }
        int index = 0;
        for (Promise<?> item : promises) {
            final int position = index++;
            final Promise<?> source = item != null ? item : resolveValue((Object) null);
            source.whenSettled(new Runnable() {
                @Override
                public void run() {
                    if (source.state == REJECTED) {
                        result.rejectWith(source.error);
                        return;
                    }
                    boolean last;
                    synchronized (values) {
                        values[position] = source.value;
                        last = --left[0] == 0;
                    }
                    if (last) {
                        result.resolveWith(values);
                    }
                }
            });
        }
        return result;
    }

    /** Settles as the first of promises to settle. */
    @SuppressWarnings("rawtypes")
    public static Promise<Object> race(Collection<? extends Promise> promises) {
        final Promise<Object> result = new Promise<Object>(null);
        for (Promise<?> item : promises) {
            if (item == null) {
                result.resolveWith(null);
                break;
            }
            result.follow(item);
        }
        return result;
    }

    // ---- errors ----

    /** Wraps error for a throw from a callback; the promise chain rejects with error itself. */
    public static RuntimeException newException(Throwable error) {
        if (error instanceof WrappedException) {
            return (WrappedException) error;
        }
        return new WrappedException(error);
    }

    /** Throws error (wrapped) so that the running callback's promise rejects with it. */
    public static void throwException(Exception error) {
        throw newException(error);
    }

    private static Exception unwrap(Throwable error) {
        while (error instanceof WrappedException && error.getCause() != null) {
            error = error.getCause();
        }
        return error instanceof Exception ? (Exception) error : new Exception(error);
    }

    private static class WrappedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        WrappedException(Throwable cause) {
            super(cause);
        }
    }

    // ---- chaining ----

    public <D1> Promise<D1> then(final DirectResolver<? super D, D1> resolver) {
        return next(new Step<D>() {
            @Override
            Object onValue(D value) {
                return resolver.resolve(value);
            }

            @Override
            Object onError(Exception error) {
                return resolver.reject(error);
            }
        });
    }

    public <D1> Promise<D1> then(final PromiseResolver<? super D, D1> resolver) {
        return next(new Step<D>() {
            @Override
            Object onValue(D value) {
                return resolver.resolve(value);
            }

            @Override
            Object onError(Exception error) {
                return resolver.reject(error);
            }
        });
    }

    /**
     * Handles a rejection whose type matches the resolver's exception type argument (any type when
     * it is not given); other rejections and values pass through.
     */
    @SuppressWarnings("overloads")
    public Promise<D> exception(final ExceptionResolver<? extends D, ? extends Throwable> resolver) {
        final Class<?> caught = caughtType(resolver, ExceptionResolver.class);
        return next(new Step<D>() {
            @Override
            Object onValue(D value) {
                return value;
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object onError(Exception error) {
                if (!caught.isInstance(error)) {
                    throw newException(error);
                }
                return ((ExceptionResolver) resolver).onCatch(error);
            }
        });
    }

    public Promise<D> exception(final ExceptionPromiseResolver<? extends D, ? extends Throwable> resolver) {
        final Class<?> caught = caughtType(resolver, ExceptionPromiseResolver.class);
        return next(new Step<D>() {
            @Override
            Object onValue(D value) {
                return value;
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object onError(Exception error) {
                if (!caught.isInstance(error)) {
                    throw newException(error);
                }
                return ((ExceptionPromiseResolver) resolver).onCatch(error);
            }
        });
    }

    public Promise<D> catchException(ExceptionResolver<? extends D, ? extends Throwable> resolver) {
        return exception(resolver);
    }

    /** Calls back with the outcome; the returned promise settles the same way after it. */
    public Promise<D> done(final DoneResolver<? super D, ?> resolver) {
        return next(new Step<D>() {
            @Override
            Object onValue(D value) {
                resolver.callback(null, value);
                return value;
            }

            @Override
            Object onError(Exception error) {
                resolver.callback(error, null);
                throw newException(error);
            }
        });
    }

    /** The same outcome, delivered on looper. */
    public Promise<D> clone(Looper looper) {
        Promise<D> promise = new Promise<D>(looper);
        promise.resolveWith(this);
        return promise;
    }

    // ---- internals ----

    private abstract static class Step<D> {
        abstract Object onValue(D value);

        abstract Object onError(Exception error);
    }

    private <R> Promise<R> next(final Step<D> step) {
        final Promise<R> child = new Promise<R>(handler.getLooper());
        whenSettled(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object result;
                        try {
                            result = state == RESOLVED ? step.onValue(value) : step.onError(error);
                        } catch (RuntimeException e) {
                            child.rejectWith(unwrap(e));
                            return;
                        }
                        child.resolveWith(result);
                    }
                });
            }
        });
        return child;
    }

    private void runFunction(DirectFunction<D> function) {
        try {
            function.run(new PromiseLocker());
        } catch (RuntimeException e) {
            rejectWith(unwrap(e));
        }
    }

    /** Runs action on the settling thread once settled (at once if already settled). */
    private void whenSettled(Runnable action) {
        synchronized (this) {
            if (state == PENDING) {
                waiting.add(action);
                return;
            }
        }
        action.run();
    }

    private boolean lock() {
        synchronized (this) {
            if (locked) {
                return false;
            }
            locked = true;
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void resolveWith(Object result) {
        if (!lock()) {
            return;
        }
        if (result instanceof Promise) {
            final Promise<?> source = (Promise<?>) result;
            source.whenSettled(new Runnable() {
                @Override
                public void run() {
                    settle(source.state, source.value, source.error);
                }
            });
        } else {
            settle(RESOLVED, result, null);
        }
    }

    private void rejectWith(Exception reason) {
        if (lock()) {
            settle(REJECTED, null, reason != null ? reason : new Exception("rejected without a reason"));
        }
    }

    /** Settles as source does, unless already locked (used by race). */
    private void follow(final Promise<?> source) {
        source.whenSettled(new Runnable() {
            @Override
            public void run() {
                if (lock()) {
                    settle(source.state, source.value, source.error);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void settle(int newState, Object newValue, Exception newError) {
        List<Runnable> actions;
        synchronized (this) {
            if (state != PENDING) {
                return;
            }
            state = newState;
            value = (D) newValue;
            error = newError;
            actions = waiting;
            waiting = null;
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    private class PromiseLocker implements Locker<D> {
        @Override
        public Void resolve(D data) {
            resolveWith(data);
            return null;
        }

        @Override
        public Void reject(Exception error) {
            rejectWith(error);
            return null;
        }

        @Override
        public boolean done() {
            synchronized (Promise.this) {
                return locked;
            }
        }

        @Override
        public void post(Runnable callback) {
            handler.post(callback);
        }

        @Override
        public void postDelayed(Runnable callback, long delayMillis) {
            handler.postDelayed(callback, delayMillis);
        }

        @Override
        public void removeCallbacks(Runnable callback) {
            handler.removeCallbacks(callback);
        }
    }

    /** The class of the exception type argument an anonymous catch resolver was declared with. */
    private static Class<?> caughtType(Object resolver, Class<?> declared) {
        for (Class<?> type = resolver.getClass(); type != null; type = type.getSuperclass()) {
            List<Type> supers = new ArrayList<Type>();
            supers.add(type.getGenericSuperclass());
            for (Type face : type.getGenericInterfaces()) {
                supers.add(face);
            }
            for (Type parent : supers) {
                if (parent instanceof ParameterizedType && ((ParameterizedType) parent).getRawType() == declared) {
                    Type argument = ((ParameterizedType) parent).getActualTypeArguments()[1];
                    if (argument instanceof ParameterizedType) {
                        argument = ((ParameterizedType) argument).getRawType();
                    }
                    return argument instanceof Class ? (Class<?>) argument : Throwable.class;
                }
            }
        }
        return Throwable.class;
    }
}
