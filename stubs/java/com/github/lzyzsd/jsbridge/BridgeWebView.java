// Stand-in for the lzyzsd JsBridge library (not served by any registry): a small working replacement.
// When a page finishes loading, the view installs window.WebViewJavascriptBridge (init,
// registerHandler, callHandler, send, and the WebViewJavascriptBridgeReady event). Messages are JSON:
// {handlerName, data, callbackId} for a call, {responseId, responseData} for its answer. The page sends
// them through the BridgeWebViewNative interface or as yy://message/<URL-encoded JSON>; the view sends
// them to WebViewJavascriptBridge._handleMessageFromNative. Messages for the page wait until it loads.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    static final String SCHEME = "yy://";
    private static final String MESSAGE_URL_PREFIX = SCHEME + "message/";
    private static final String NATIVE_INTERFACE = "BridgeWebViewNative";

    private static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var handlers = {}, callbacks = {}, nextId = 1, defaultHandler = null;"
            + "function send(message, callback) {"
            + "  if (callback) {"
            + "    var id = 'cb_' + (nextId++) + '_' + new Date().getTime();"
            + "    callbacks[id] = callback; message.callbackId = id;"
            + "  }"
            + "  var json = JSON.stringify(message);"
            + "  if (window." + NATIVE_INTERFACE + ") { window." + NATIVE_INTERFACE + ".send(json); }"
            + "  else { window.location.href = '" + MESSAGE_URL_PREFIX + "' + encodeURIComponent(json); }"
            + "}"
            + "function handle(message) {"
            + "  if (message.responseId) {"
            + "    var callback = callbacks[message.responseId];"
            + "    delete callbacks[message.responseId];"
            + "    if (callback) { callback(message.responseData); }"
            + "    return;"
            + "  }"
            + "  var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;"
            + "  if (!handler) { return; }"
            + "  handler(message.data, function(data) {"
            + "    if (message.callbackId) { send({responseId: message.callbackId, responseData: data}); }"
            + "  });"
            + "}"
            + "window.WebViewJavascriptBridge = {"
            + "  init: function(handler) { defaultHandler = handler; },"
            + "  registerHandler: function(name, handler) { handlers[name] = handler; },"
            + "  callHandler: function(name, data, callback) { send({handlerName: name, data: data}, callback); },"
            + "  send: function(data, callback) { send({data: data}, callback); },"
            + "  _handleMessageFromNative: function(json) { handle(JSON.parse(json)); }"
            + "};"
            + "var event = document.createEvent('Events');"
            + "event.initEvent('WebViewJavascriptBridgeReady');"
            + "event.bridge = window.WebViewJavascriptBridge;"
            + "document.dispatchEvent(event);"
            + "})();";

    /** Response callbacks by callback id. The field name is read by reflection (MagicWebView). */
    private final Map<String, CallBackFunction> b = new HashMap<String, CallBackFunction>();
    /** Native handlers by name. The field name is read by reflection (MagicWebView). */
    private final Map<String, BridgeHandler> c = new HashMap<String, BridgeHandler>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<JSONObject> startupMessages = new ArrayList<JSONObject>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeEndpoint(), NATIVE_INTERFACE);
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            c.put(handlerName, handler);
        }
    }

    /** Calls the page's handler; the page's answer reaches the callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.uptimeMillis();
                b.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
            return;
        }
        queueMessage(message);
    }

    /** Installs the page side and sends what waited for it. */
    void onPageLoaded() {
        evaluate(BRIDGE_JS);
        List<JSONObject> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (JSONObject message : waiting) {
                dispatchToPage(message);
            }
        }
    }

    void handleBridgeUrl(String url) {
        if (!url.startsWith(MESSAGE_URL_PREFIX)) {
            return;
        }
        try {
            onPageMessage(URLDecoder.decode(url.substring(MESSAGE_URL_PREFIX.length()), "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.w(TAG, "bad bridge url: " + url, e);
        }
    }

    private void onPageMessage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "bad bridge message: " + json, e);
            return;
        }
        String responseId = optText(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = b.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(optText(message, "responseData"));
            }
            return;
        }
        final String callbackId = optText(message, "callbackId");
        e_2 responder = new e_2() {
            @Override
            public void a(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    Log.w(TAG, e);
                    return;
                }
                queueMessage(response);
            }
        };
        String handlerName = optText(message, "handlerName");
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : c.get(handlerName);
        if (handler != null) {
            handler.handler(optText(message, "data"), responder);
        }
    }

    private void queueMessage(final JSONObject message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (startupMessages != null) {
                    startupMessages.add(message);
                } else {
                    dispatchToPage(message);
                }
            }
        });
    }

    private void dispatchToPage(JSONObject message) {
        evaluate("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");");
    }

    private void evaluate(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script.replace("%", "%25"));
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Strings as they are, objects and arrays as JSON text, null when absent. */
    private static String optText(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * The library has no such interface; here it is the page's first choice for sending. Methods
     * of a JavascriptInterface object are called on a WebView background thread, not the main
     * thread. So each message is posted to the main thread, where the handler and callback maps
     * are read and the handlers run.
     */
    private class NativeEndpoint {

        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPageMessage(json);
                }
            });
        }
    }
}
