/*
 * Chooses between a local and a remote promise for the same data, and converts between promises
 * and callback-style sources. fetch dispatches on the FetchType mode: remote only, local only, a
 * local-first race in which a remote success settles only after an extra delay, or remote with
 * local fallback on failure. subscribe, toSource and toPromise adapt FetchCallback-based code to
 * promises, and withTimeout runs a rejecting timer alongside a promise.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeoutException;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.PromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class FetchHelper {

	public static int MODE_LOCAL = 0;
	public static int MODE_REMOTE = 1;
	public static int MODE_TIMED_FALLBACK = 2;
	public static int MODE_REMOTE_FALLBACK = 3;

	private FetchHelper() {}

	public interface Fetchable<T> {

		Promise<T> getLocal();

		Promise<T> getRemote();
	}

	public interface FetchSource<T> {

		void load(FetchCallback<T> callback);
	}

	public interface FetchCallback<T> {

		void onResult(Exception error, T result);
	}

	public static class FetchType {

		/**
		 * Holds one of the MODE_ constants; timeout is used only by MODE_TIMED_FALLBACK, in
		 * milliseconds.
		 */
		int type;
		int timeout;

		public static FetchType local() {
			return new FetchType(MODE_LOCAL, 0);
		}

		public static FetchType remote() {
			return new FetchType(MODE_REMOTE, 0);
		}

		public static FetchType withTimeout(int timeout) {
			return new FetchType(MODE_TIMED_FALLBACK, timeout);
		}

		public static FetchType remoteFallback() {
			return new FetchType(MODE_REMOTE_FALLBACK, 0);
		}

		private FetchType(int type, int timeout) {
			this.type = type;
			this.timeout = timeout;
		}
	}

	public static <T> Promise<T> fetch(@NonNull final Fetchable<T> fetchable,
			@NonNull FetchType fetchType) {
		if (fetchType.type == MODE_REMOTE) {
			return fetchable.getRemote();
		} else if (fetchType.type == MODE_LOCAL) {
			return fetchable.getLocal();
		} else if (fetchType.type == MODE_TIMED_FALLBACK) {
			// Both getRemote and getLocal are called here, before the race starts, so both
			// requests begin whichever result ends up being used.
			return raceWithTimeout(fetchable.getRemote(), fetchable.getLocal(),
					fetchType.timeout);
		} else if (fetchType.type == MODE_REMOTE_FALLBACK) {
			return Promise.make(new Promise.DirectFunction<T>() {

				@Override
				public void run(final Promise.Locker<T> locker) {
					// Only a remote failure calls getLocal; if the local fetch also fails, its
					// error rejects the result.
					fetchable.getRemote().then(new PromiseResolver<T, T>() {

						@Override
						public Promise<T> resolve(T result) {
							return Promise.resolveValue(result);
						}

						@Override
						public Promise<T> reject(Exception error) {
							return fetchable.getLocal();
						}
					}).then(new DirectResolver<T, Void>() {

						@Override
						public Void resolve(T result) {
							locker.resolve(result);
							return null;
						}

						@Override
						public Void reject(Exception error) {
							locker.reject(error);
							return null;
						}
					});
				}
			});
		} else {
			throw new IllegalStateException("不支持的FetchType");
		}
	}

	public static <T> Promise<T> raceWithTimeout(final Promise<T> remote, final Promise<T> local,
			final int timeoutMillis) {
		return Promise.make(new Promise.DirectFunction<T>() {

			@Override
			public void run(final Promise.Locker<T> locker) {
				// A local success resolves at once; a local failure hands over to remote, so
				// remote's value or error then decides the result.
				local.then(new PromiseResolver<T, T>() {

					@Override
					public Promise<T> resolve(T localOk) {
						return Promise.resolveValue(localOk);
					}

					@Override
					public Promise<T> reject(Exception error) {
						return remote;
					}
				}).then(new DirectResolver<T, Void>() {

					@Override
					public Void resolve(T result) {
						locker.resolve(result);
						return null;
					}

					@Override
					public Void reject(Exception error) {
						locker.reject(error);
						return null;
					}
				});
				// A remote success also resolves, but only after waiting timeoutMillis. Remote
				// failures are not handled on this path; they reach the result only through the
				// local-failure branch above.
				remote.then(new SimplePromiseResolver<T, Void>() {

					@Override
					public Promise<Void> resolve(final T result) {
						return Promise.timeout(timeoutMillis, null)
								.then(new SimpleResolver<Void, Void>() {

									@Override
									public Void resolve(final Void v) {
										locker.resolve(result);
										return null;
									}
								});
					}
				});
			}
		});
	}

	public static <T> void subscribe(Promise<T> promise, final FetchCallback<T> fetch) {
		// A null callback subscribes nothing, so the promise goes unobserved.
		if (fetch != null) {
			promise.then(new DirectResolver<T, Void>() {

				@Override
				public Void resolve(T result) {
					fetch.onResult(null, result);
					return null;
				}

				@Override
				public Void reject(Exception error) {
					fetch.onResult(error, null);
					return null;
				}
			});
		}
	}

	public static <T> FetchSource<T> toSource(final Promise<T> promise) {
		return new FetchSource<T>() {

			// Every load subscribes to the same promise instance rather than starting a new
			// request.
			@Override
			public void load(FetchCallback<T> callback) {
				subscribe(promise, callback);
			}
		};
	}

	public static <T> Promise<T> toPromise(final FetchSource<T> source) {
		return Promise.make(new Promise.DirectFunction<T>() {

			@Override
			public void run(final Promise.Locker<T> locker) {
				source.load(new FetchCallback<T>() {

					@Override
					public void onResult(Exception error, T result) {
						// A non-null error rejects even if a result was also passed.
						if (error != null) {
							locker.reject(error);
						} else {
							locker.resolve(result);
						}
					}
				});
			}
		});
	}

	public static <T> Promise<T> withTimeout(final Promise<T> promise, final int timeoutMillis,
			final Exception timeoutError) {
		return Promise.make(new Promise.DirectFunction<T>() {

			@Override
			public void run(final Promise.Locker<T> locker) {
				promise.then(new DirectResolver<T, Void>() {

					@Override
					public Void resolve(T result) {
						locker.resolve(result);
						return null;
					}

					@Override
					public Void reject(Exception error) {
						locker.reject(error);
						return null;
					}
				});
				Exception actualError;
				if (timeoutError != null) {
					actualError = timeoutError;
				} else {
					actualError = new TimeoutException();
				}
				// The timer runs alongside the wrapped promise, and both feed the same locker. Its
				// error is cast to Exception before rejecting, and it is a plain TimeoutException
				// when no timeoutError was given.
				Promise.timeout(timeoutMillis, actualError).catchException(new ExceptionResolver<Void, Throwable>() {

					@Override
					public Void onCatch(Throwable throwable) {
						locker.reject((Exception) throwable);
						return null;
					}
				});
			}
		});
	}
}
