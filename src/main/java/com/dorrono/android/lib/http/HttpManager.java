/*
 * Keeps a process-wide registry of named HTTP managers, each wrapping its own OkHttp client,
 * cookie handler and logger. initialize must be called first: it binds a HandlerThread and tag,
 * then reads the connect and read timeouts on that thread's looper and can create the "default"
 * manager there. execute drives one ApiRequest through listener notification, request building,
 * optional verbose header logging, a blocking call and parsing. An IOException from the call is
 * handed to the request's parser instead of being thrown. The handler thread, timeouts and
 * registry are static and shared by every manager, and each client copies the timeout values
 * present when its manager is constructed.
 */
package com.dorrono.android.lib.http;

import android.content.Context;
import android.os.HandlerThread;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.tangye.utils.async.Promise;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unused")
public final class HttpManager {

    /**
     * onRequest fires in execute before the request is built; onResponse fires only when parsing
     * yields a non-null result.
     */
    public interface Listener {
        <T> void onRequest(ApiRequest<T> req, RequestParams opt);
        <T> void onResponse(T response, RequestParams opt);
    }

    /**
     * Replaced by the tag given to the first initialize call, so only managers constructed after
     * that have logger names starting with the new tag.
     */
    protected static String TAG = HttpManager.class.getSimpleName();
    @SuppressWarnings("WeakerAccess")
    public static final boolean DEBUG = false;

    public static final String DEFAULT_MANAGER_NAME = "default";

    /**
     * Null until the first initialize call; later calls compare their thread with this one by
     * identity to decide whether to repeat or throw.
     */
    private static HandlerThread handlerThread;
    private static Logger classLogger;
    public static Logger getLogger() { return classLogger; }

    /**
     * Key looked up in RequestParams to label a request's log lines; the stored value must be an
     * Integer because RequestParams.getInt casts it.
     */
    public static final String OPTION_REQUEST_ID = "_option_request_id";
    public static final Random random = new Random();

    // config
    private static int connectTimeout;
    private static int socketTimeout;

    private final String name;
    public final String loggerName;
    /**
     * Volatile so that a setVerbose call from another thread is seen by execute.
     */
    private volatile boolean verbose;
    private Logger logger;
    private OkHttpClient client;
    private CookieHandler cookieHandler;

    /**
     * Example: the first call with thread A returns a promise that resolves on A's looper; a later
     * call with A returns an already resolved promise, creating the default manager again if asked
     * (createManager only warns if it exists); a call with any other thread throws
     * IllegalStateException.
     */
    public static Promise<Void> initialize(final Context context,
                                           HandlerThread thread,
                                           final boolean initDefault,
                                           final String tag) {
        if (handlerThread == null) {
            handlerThread = thread;
            TAG = tag;
            classLogger = Logger.getLogger(TAG);
            HttpInitializer.init(context);
            // The configuration reads and the optional default creation run as a promise on the
            // handler thread's looper, and the promise resolves only after both are done.
            return Promise.make(new Promise.DirectFunction<Void>() {
                @Override
                public void run(Promise.Locker<Void> locker) {
                    connectTimeout = ConfigReader.getInt("connection_timeout", context);
                    socketTimeout = ConfigReader.getInt("socket_timeout", context);

                    if (initDefault) {
                        // A null cookie handler makes the constructor build its own CookieManager.
                        HttpManager.initDefault(context, null);
                    }
                    locker.resolve();
                }
            }, handlerThread.getLooper());
        } else if (handlerThread != thread) {
            throw new IllegalStateException("Already Initialized HttpManager");
        } else if (initDefault) {
            HttpManager.initDefault(context, null);
        }

        return Promise.resolveValue(null);
    }

    public static void initDefault(Context context,
                                   CookieHandler cookieHandler) {
        HttpManager.createManager(DEFAULT_MANAGER_NAME, context, cookieHandler);
    }

    /**
     * Synchronized so that the check and the put act as one step; when the name is taken, the
     * existing manager is kept and the cookieHandler argument is ignored.
     */
    public static synchronized void createManager(String name,
                                                  Context context,
                                                  CookieHandler cookieHandler) {
        HttpManager manager = managers.get(name);
        if (manager == null) {
            manager = new HttpManager(cookieHandler, name);
            managers.put(name, manager);
        } else {
            logWarning(TAG, "HttpManager "+name+" dose exist already");
        }
    }

    /**
     * Removes the manager from the registry first, then evicts its client's pooled connections; an
     * unknown name does nothing.
     */
    public static void destroyManager(String name) {
        HttpManager manager = managers.remove(name);
        if (manager != null) {
            manager.client.connectionPool().evictAll();
        }
    }

    public static void destroyDefault() {
        destroyManager(DEFAULT_MANAGER_NAME);
    }

    /**
     * A concurrent map lets getManager and getDefault read without taking the createManager lock.
     */
    private static Map<String, HttpManager> managers = new ConcurrentHashMap<>();
    public static HttpManager getManager(String name) { return managers.get(name); }
    public static HttpManager getDefault() { return managers.get(DEFAULT_MANAGER_NAME); }

    private HttpManager(CookieHandler cookieHandler, String name) {
        this.name = name;
        this.loggerName = TAG + "." + this.name;
        verbose = DEBUG;
        logger = Logger.getLogger(loggerName);

        if (cookieHandler != null) {
            this.cookieHandler = cookieHandler;
        } else {
            // Each manager with no handler gets its own in-memory CookieManager that accepts
            // cookies from every host.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            this.cookieHandler = cookieManager;
        }

        // The cookie handler reaches the client through a CookieJarAdapter used as its cookie jar.
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJarAdapter(this.cookieHandler))
                .build();
    }

    public Logger getLog() { return logger; }
    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    private Listener listener;

    public void setListener(Listener listener) { this.listener = listener; }

    <T> T execute(ApiRequest<T> req, RequestParams opt) throws ApiRequest.ApiException {
        if (listener != null) {
            listener.onRequest(req, opt);
        }

        // Without a supplied id, 100 + nextInt(900) gives a value from 100 to 999; for example
        // nextInt returning 42 gives id 142, which pairs the BEGIN and RESPONSE log lines.
        int rid = opt.getInt(OPTION_REQUEST_ID, 100 + random.nextInt(900));
        Request request = req.buildRequest();
        if (verbose) {
            logConfig(loggerName, (request.isHttps()?"HTTPS ":"HTTP ")+"Request BEGIN "+rid+" --->");
            List<Protocol> protocols = client.protocols();
            // Logs the client's first configured protocol rather than the one negotiated, falling
            // back to HTTP/1.1 when the list is null or empty.
            Protocol protocol = protocols!=null&&protocols.size()>0 ? protocols.get(0) : Protocol.HTTP_1_1;
            logConfig(loggerName, request.method()+" "+request.url().encodedPath()+" " + protocol.toString().toUpperCase(Locale.US));
            Headers requestHeaders = request.headers();
            final int requestHeadersLength = requestHeaders.size();
            // Logs the URL's host when the request has no explicit Host header.
            if (requestHeaders.get("Host")==null) {
                logConfig(loggerName, "Host: "+request.url().host());
            }
            for (int i = 0; i < requestHeadersLength; i++) {
                logConfig(loggerName, requestHeaders.name(i)+": "+requestHeaders.value(i));
            }
            logConfig(loggerName, " ");
            if (!req.hasBody() || !req.canLogBody(loggerName)) {
                logConfig(loggerName, "[request body ignored]");
            }
        } else {
            logInfo(loggerName, "Request url("+request.url()+")");
        }

        // The request creates its own Call from the built request, rather than this method calling
        // the client directly.
        Call call = req.createCall(request);
        Response response = null;
        IOException ioError = null;
        try {
            response = call.execute();
            if (verbose) {
                logConfig(loggerName, "RESPONSE BEGIN " + rid + " <---");
                logConfig(loggerName,
                        response.protocol().toString().toUpperCase(Locale.US) + " " +
                        response.code() + " " + response.message());
                Headers responseHeaders = response.headers();
                final int responseHeadersLength = responseHeaders.size();
                for (int i = 0; i < responseHeadersLength; i++) {
                    logConfig(loggerName, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }
                logConfig(loggerName, " ");
            } else {
                logInfo(loggerName,
                        response.protocol().toString().toUpperCase(Locale.US) + " " +
                        response.code() + " " + response.message());
            }
        } catch (IOException e) {
            // On failure the response stays null, so parseResponse gets either a response with a
            // null error or a null response with the error.
            ioError = e;
        }

        T result = req.parseResponse(response, ioError);
        if (verbose && !req.canLogResponseBody(loggerName)) {
            logConfig(loggerName, "[response body ignored]");
        }

        // A null result skips onResponse; in verbose mode the Canceled line is logged only when
        // getCancelReason() returns null.
        if (result == null) {
            if (verbose && req.getCancelReason() == null) {
                logConfig(loggerName, "RESPONSE " + rid + " Canceled <---");
            }
        } else {
            if (listener != null) {
                listener.onResponse(result, opt);
            }
        }

        return result;
    }

    OkHttpClient getClient() { return client; }
    public void evictConnections() { client.connectionPool().evictAll(); }
    public int getConnectionCount() {
        ConnectionPool pool = client.connectionPool();
        // Guards against a null pool by reporting zero connections.
        return pool!=null ? pool.connectionCount() : 0;
    }

    /**
     * Each log helper looks its logger up by name on every call, so any name works, including one
     * without a manager.
     */
    public static void logConfig(String loggerName, String msg) {
        Logger.getLogger(loggerName).log(Level.CONFIG, msg);
    }

    public static void logInfo(String loggerName, String msg) {
        Logger.getLogger(loggerName).log(Level.INFO, msg);
    }

    public static void logWarning(String loggerName, String msg) {
        Logger.getLogger(loggerName).log(Level.WARNING, msg);
    }

    public static void logSevere(String loggerName, String msg) {
        Logger.getLogger(loggerName).log(Level.SEVERE, msg);
    }
}
