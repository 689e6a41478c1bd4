/*
 * Builds and sends API calls whose bodies are parsed into HttpResponse. The static factories
 * create a request for one HTTP method. The send variants hand a listener to the inherited
 * sendWithIdAndOptions, and sendAsPromise or sendWithLocker adapt that listener into a promise or
 * a locker. In both adapters a null failure message becomes a cancellation and any other failure
 * becomes HttpException. Response bodies go through parseBody to parseResponse, which wraps JSON
 * errors in ApiException. RequestBuilder keeps params, headers and a retry count so RequestQueue
 * can rebuild the same call for each retry.
 */
package com.dorrono.libs.magicbaselib.utils.http;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.PromiseDeferred;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends ApiRequest<HttpResponse> {
    /**
     * Header names shared with MagicSession, which sets the auth key, device id and agent headers,
     * and with HttpResponse, which reads the request id, server and Set-AuthKey headers from
     * replies.
     */
    public static final String serverHeader = "X-Server";
    public static final String setAuthKeyHeader = "Set-AuthKey";
    public static final String requestIdHeader = "X-Requestid";
    public static final String authKeyHeader = "Auth-Key";
    public static final String deviceIdHeader = "Device-Id";
    public static final String magicAgentHeader = "Magic-Agent";

    /**
     * Source of automatic request ids: send and sendWithOptions use the current value and then
     * increment it, so successive calls get 0, 1, 2 and so on; sendWithId takes its id from the
     * caller instead.
     */
    public static int requestCounter = 0;

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest put(String url) {
        return new HttpRequest(url, "PUT");
    }

    public static HttpRequest head(String url) {
        return new HttpRequest(url, "HEAD");
    }

    public static HttpRequest delete(String url) {
        return new HttpRequest(url, "DELETE");
    }

    public static HttpRequest patch(String url) {
        return new HttpRequest(url, "PATCH");
    }

    /**
     * Private, so requests come only from the static factories or from RequestBuilder.build.
     */
    private HttpRequest(String url, String method) {
        super(url, method);
    }

    /**
     * Retry budget copied from RequestBuilder; RequestQueue puts it into the request options as
     * RETRY_TIMES and stops retrying once it reaches zero.
     */
    private int retryTimes;

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public Thread send(@NonNull ResponseListener<HttpResponse> listener) {
        return sendWithId(listener, requestCounter++);
    }

    public Thread sendWithId(@NonNull ResponseListener<HttpResponse> listener, int requestId) {
        return sendWithIdAndOptions(listener, requestId, null);
    }

    public Thread sendWithOptions(@NonNull ResponseListener<HttpResponse> listener, RequestParams options) {
        return sendWithIdAndOptions(listener, requestCounter++, options);
    }

    /**
     * Settles the promise from the listener: success resolves with the parsed response, a failure
     * with a null message rejects with InterruptedException as a cancellation, and any other
     * failure rejects with HttpException carrying the status code. Annotated for the main thread.
     */
    @MainThread
    public Promise<HttpResponse> sendAsPromise() {
        return Promise.make(new Promise.DirectFunction<HttpResponse>() {
            @Override
            public void run(final Promise.Locker<HttpResponse> locker) {
                HttpRequest.this.send(new ResponseListener<HttpResponse>() {
                    @Override
                    public void onSuccess(int code, HttpResponse httpResponse, RequestParams options) {
                        locker.resolve(httpResponse);
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message, int statusCode, RequestParams options) {
                        if (message == null) {
                            locker.reject(new InterruptedException("该请求被取消"));
                        } else {
                            locker.reject(new HttpException(message, statusCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the same failure mapping as sendAsPromise, but returns a hand-built locker backed by a
     * PromiseDeferred, so the caller can check done() and post callbacks through the deferred. The
     * request is already sent when the locker is returned.
     */
    public Promise.Locker<HttpResponse> sendWithLocker() {
        final Promise.Locker<HttpResponse> locker = new Promise.Locker<HttpResponse>() {
            private PromiseDeferred<HttpResponse> deferred = PromiseDeferred.make();

            @Override
            public Void reject(Exception error) {
                return finishReject(error);
            }

            @Override
            public Void resolve(HttpResponse data) {
                return finishResolve(data);
            }

            @Override
            public boolean done() {
                return deferred.done();
            }

            @Override
            public void post(Runnable callback) {
                deferred.post(callback);
            }

            @Override
            public void postDelayed(Runnable callback, long delayMills) {
                deferred.postDelayed(callback, delayMills);
            }

            @Override
            public void removeCallbacks(Runnable callback) {
                deferred.removeCallbacks(callback);
            }

            // Both settle paths call release() on this request first and only then settle the
            // deferred, so every resolve or reject coming from the listener releases the request.
            public Void finishResolve(HttpResponse data) {
                HttpRequest.this.release();

                return deferred.resolve(data);
            }

            public Void finishReject(Exception error) {
                HttpRequest.this.release();

                return deferred.reject(error);
            }
        };
        this.send(new HttpRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int code, HttpResponse httpResponse, RequestParams options) {
                locker.resolve(httpResponse);
            }

            @Override
            public void onFailure(int code, @Nullable String message, int statusCode, RequestParams options) {
                if (message == null) {
                    locker.reject(new InterruptedException("该请求被取消"));
                } else {
                    locker.reject(new HttpException(message, statusCode));
                }
            }
        });
        return locker;
    }

    /**
     * Protected hook that turns the raw body and headers into an HttpResponse; a body that is not
     * a JSON object makes the constructor throw JSONException, which is rethrown here as
     * ApiException.
     */
    protected HttpResponse parseResponse(String rawBody, Map<String, String> headers) throws ApiException {
        try {
            return new HttpResponse(rawBody, headers);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Inherited parse step; delegating keeps parseResponse as the single place where parsing can
     * be changed.
     */
    @Override
    protected HttpResponse parseBody(String body, Map<String, String> headers) throws ApiException {
        return parseResponse(body, headers);
    }

    public static RequestBuilder builder() {
        return new RequestBuilder();
    }

    /**
     * Mutable recipe for a request that can be built several times; build consumes one unit of
     * retryTimes per call, which is how RequestQueue bounds its retries.
     */
    public static class RequestBuilder {

        /**
         * Values are Strings, Files or JSONObjects; build ignores any other type, for example an
         * Integer passed in through addParams.
         */
        private Map<String, Object> params = new HashMap<>();
        private Map<String, String> headers = new HashMap<>();

        private String url;

        /**
         * Defaults to 0, which allows exactly one build and so one attempt with no retry.
         */
        private int retryTimes;

        private String method;

        private RequestBuilder() {

        }

        public RequestBuilder setUrlAndMethod(String url, String method) {
            this.url = url;
            this.method = method;
            return this;
        }

        public RequestBuilder get(String url) {
            return setUrlAndMethod(url, "GET");
        }

        public RequestBuilder post3(String url) {
            return setUrlAndMethod(url, "POST");
        }

        public RequestBuilder put(String url) {
            return setUrlAndMethod(url, "PUT");
        }

        public RequestBuilder head(String url) {
            return setUrlAndMethod(url, "HEAD");
        }

        public RequestBuilder delete(String url) {
            return setUrlAndMethod(url, "DELETE");
        }

        public RequestBuilder patch(String url) {
            return setUrlAndMethod(url, "PATCH");
        }

        public RequestBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Copies the entries as given; values of types other than String, File or JSONObject are
         * stored here but dropped by build.
         */
        public RequestBuilder addParams(Map<String, ?> params) {
            this.params.putAll(params);
            return this;
        }

        public RequestBuilder addFile(String key, File file) {
            params.put(key, file);
            return this;
        }

        public RequestBuilder addJson(String key, JSONObject jsonObject) {
            params.put(key, jsonObject);
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public RequestBuilder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        /**
         * True while build would still return a request.
         */
        public final boolean canRetry() {
            return retryTimes >= 0;
        }

        /**
         * Returns null once retryTimes has gone negative. Each call stamps the current count on
         * the new request and then decrements it, so setRetryTimes(1) yields requests with counts
         * 1 and then 0, and the third call returns null. Null params and headers are skipped, and
         * params are copied by their runtime type.
         */
        @Nullable
        public HttpRequest build() {
            HttpRequest request = null;
            if (retryTimes >= 0) {
                request = new HttpRequest(url, method);
                request.setRetryTimes(retryTimes);
                retryTimes--;
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value != null) {
                        if (value instanceof String) {
                            request.addParam(key, value.toString());
                        } else if (value instanceof File) {
                            request.addFile(key, (File) value);
                        } else if (value instanceof JSONObject) {
                            request.addJson(key, (JSONObject) value);
                        }
                    }
                }
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        request.addHeader(key, value);
                    }
                }
            }
            return request;
        }
    }
}
