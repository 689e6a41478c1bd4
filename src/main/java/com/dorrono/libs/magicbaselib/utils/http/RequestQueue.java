/*
 * Runs queued RequestBuilders one at a time on a dedicated background thread and retries failed
 * ones. The constructor posts run onto that thread's handler, where it blocks on the queue
 * forever, building each item and sending it with this object as listener. On failure the builder,
 * carried in the request options, is re-enqueued after five seconds when online, or as soon as the
 * connection returns. This repeats until the remaining retry count reaches zero.
 */
package com.dorrono.libs.magicbaselib.utils.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;

import java.util.concurrent.LinkedBlockingQueue;

import me.tangye.utils.async.Promise;

public class RequestQueue implements ApiRequest.ResponseListener<HttpResponse>, Runnable {
    private static RequestQueue instance = null;

    private HandlerThread thread = new HandlerThread("HttpQueue");
    private Handler handler;

    /**
     * Holds builders rather than requests, so each attempt gets a freshly built request with a
     * lower retry count.
     */
    private LinkedBlockingQueue<HttpRequest.RequestBuilder> queue;

    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    private RequestQueue() {
        thread.start();
        handler = new Handler(thread.getLooper());
        queue = new LinkedBlockingQueue<>();
        handler.post(this);
    }

    /**
     * Returns false if this builder is already waiting, so a retry cannot queue it twice.
     */
    public boolean enqueue(HttpRequest.RequestBuilder builder) {
        if (queue.contains(builder)) {
            return false;
        } else {
            return queue.offer(builder);
        }
    }

    public Promise<Void> flush() {
        return Promise.rejectException(new Exception("未实现Flush操作"));
    }

    @Override
    public void onSuccess(int code, HttpResponse httpResponse, RequestParams options) {
    }

    @Override
    public void onFailure(int requestId, @Nullable String message, int statusCode, RequestParams options) {
        // RETRY_TIMES is the count from before build decremented it: with setRetryTimes(2) the
        // attempts carry 2, 1 and 0, so at most three sends happen.
        if (options == null || options.getInt("RETRY_TIMES", 0) <= 0)
            return;

        final HttpRequest.RequestBuilder builder = (HttpRequest.RequestBuilder) options.get("BUILDER");
        if (builder == null)
            return;

        if (ConnectionUtils.isConnected()) {
            retryDelayed(5000L, builder);
        } else {
            ConnectionUtils.onConnected(new ConnectionUtils.ConnectedCallback() {
                @Override
                public void onConnected() {
                    retryDelayed(0L, builder);
                }
            });
        }
    }

    /**
     * The delay runs on the main looper and only re-enqueues; the send itself still happens on the
     * queue thread.
     */
    private void retryDelayed(long delayMillis, final HttpRequest.RequestBuilder builder) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(builder);
            }
        }, delayMillis);
    }

    @Override
    public void run() {
        try {
            while (true) {
                execute(queue.take());
            }
        } catch (InterruptedException ex) {
            return;
        }
    }

    /**
     * A null request means the builder's retries are used up.
     */
    private void execute(HttpRequest.RequestBuilder builder) {
        HttpRequest request = builder.build();
        if (request == null)
            return;

        RequestParams params = new RequestParams();
        params.put("RETRY_TIMES", request.getRetryTimes());
        params.put("BUILDER", builder);
        request.sendWithOptions(this, params);
    }
}
