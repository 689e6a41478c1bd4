package com.dorrono.android.lib.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP exchange sent through the default HttpManager. GET, HEAD and DELETE carry the params in
 * the query string; POST, PUT and PATCH send them as a form (multipart once a file is added).
 * The body text goes through parseBody, which subclasses override; by default it is the result.
 */
public class ApiRequest<T> {

    public interface ResponseListener<T> {
        void onSuccess(int requestId, T result, RequestParams options);

        /**
         * message is null when the request was cancelled; statusCode is the HTTP status, or 0 when
         * no response came.
         */
        void onFailure(int requestId, String message, int statusCode, RequestParams options);
    }

    public static class ApiException extends Exception {
        private final int statusCode;

        public ApiException(Throwable cause) {
            super(cause);
            statusCode = 0;
        }

        public ApiException(String message, int statusCode) {
            super(message);
            this.statusCode = statusCode;
        }

        public int getStatusCode() { return statusCode; }
    }

    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final String url;
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Stored for the session layer; the request itself sends the same either way.
     */
    private boolean needLogin;
    private volatile boolean enabled = true;

    private volatile ResponseListener<T> listener;
    private volatile Call call;
    private volatile String cancelReason;
    private String responseBody;

    public ApiRequest(String url, String method) {
        this.url = url;
        // Upper-cased, so "patch" and "PATCH" are one method.
        this.method = method.toUpperCase(Locale.US);
    }

    /**
     * A null value is left out.
     */
    public void addParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public void addFile(String key, File file) { files.put(key, file); }

    public void addJson(String key, JSONObject json) { params.put(key, json.toString()); }

    public void addHeader(String key, String value) { headers.put(key, value); }

    public void setNeedLogin(boolean needLogin) { this.needLogin = needLogin; }

    /**
     * A disabled request is never sent: its listener gets onFailure ("request disabled").
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Runs the exchange on a new thread. The listener is called on the looper of the calling
     * thread, or on the main looper when the caller has none.
     */
    public Thread execute(ResponseListener<T> listener, final int requestId, RequestParams options) {
        this.listener = listener;
        final RequestParams opts = options != null ? options : new RequestParams();
        opts.put(HttpManager.OPTION_REQUEST_ID, requestId);
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String message = null;
                int statusCode = 0;
                try {
                    if (!enabled) {
                        throw new ApiException("request disabled", 0);
                    }
                    HttpManager manager = HttpManager.getDefault();
                    if (manager == null) {
                        throw new ApiException("HttpManager is not initialized", 0);
                    }
                    result = manager.execute(ApiRequest.this, opts);
                    if (result == null && cancelReason == null) {
                        message = "empty response";
                    }
                } catch (ApiException e) {
                    message = e.getMessage();
                    statusCode = e.getStatusCode();
                } catch (RuntimeException e) {
                    message = e.toString();
                }
                if (cancelReason != null) {
                    message = null;
                }
                final T finalResult = result;
                final String finalMessage = message;
                final int finalStatusCode = statusCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseListener<T> target = ApiRequest.this.listener;
                        if (target == null) {
                            return;
                        }
                        if (finalResult != null && cancelReason == null) {
                            target.onSuccess(requestId, finalResult, opts);
                        } else {
                            target.onFailure(requestId, finalMessage, finalStatusCode, opts);
                        }
                    }
                });
            }
        }, "ApiRequest-" + requestId);
        thread.start();
        return thread;
    }

    public Thread sendWithIdAndOptions(ResponseListener<T> listener, int requestId, RequestParams options) { return execute(listener, requestId, options); }

    /**
     * The listener then gets onFailure with a null message.
     */
    public void cancel() {
        cancelReason = "cancelled";
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public String getCancelReason() { return cancelReason; }

    /**
     * Drops the data and the listener; a response still in flight is then not delivered.
     */
    public void release() {
        listener = null;
        params.clear();
        files.clear();
        headers.clear();
        responseBody = null;
    }

    public boolean hasBody() {
        return "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method);
    }

    public Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (hasBody()) {
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                body = form.build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
                for (Map.Entry<String, File> file : files.entrySet()) {
                    multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                            RequestBody.create(FILE_TYPE, file.getValue()));
                }
                body = multipart.build();
            }
            builder.url(url).method(method, body);
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build()).method(method, null);
        }
        return builder.build();
    }

    /**
     * Logs a form body; false when there is none or it holds files.
     */
    public boolean canLogBody(String loggerName) {
        if (!hasBody() || !files.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            HttpManager.logConfig(loggerName, param.getKey() + "=" + param.getValue());
        }
        return true;
    }

    public Call createCall(Request request) {
        Call created = HttpManager.getDefault().getClient().newCall(request);
        call = created;
        if (cancelReason != null) {
            created.cancel();
        }
        return created;
    }

    /**
     * Null once cancelled. A network error or an HTTP status outside 2xx throws ApiException.
     */
    protected T parseResponse(Response response, IOException error) throws ApiException {
        if (cancelReason != null) {
            if (response != null) {
                response.close();
            }
            return null;
        }
        if (error != null) {
            throw new ApiException(error);
        }
        try {
            ResponseBody body = response.body();
            responseBody = body != null ? body.string() : "";
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            response.close();
        }
        if (!response.isSuccessful()) {
            throw new ApiException("HTTP " + response.code() + " " + response.message(), response.code());
        }
        // Header names are case-insensitive in HTTP, so lookups are too.
        Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : response.headers().names()) {
            responseHeaders.put(name, response.header(name));
        }
        return parseBody(responseBody, responseHeaders);
    }

    @SuppressWarnings("unchecked")
    protected T parseBody(String body, Map<String, String> headers) throws ApiException {
        return (T) body;
    }

    public boolean canLogResponseBody(String loggerName) {
        if (responseBody == null) {
            return false;
        }
        HttpManager.logConfig(loggerName, responseBody);
        return true;
    }
}
