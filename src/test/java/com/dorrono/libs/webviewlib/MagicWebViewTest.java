/*
 * Drives MagicWebView's WebViewClient by hand the way a page using the JS bridge would: the page
 * starts and finishes loading, then a bridge URL carries a login message. A dynamic proxy stands
 * in for the listener, records each call and answers at once. The test checks that the listener
 * got the handler name and data, and that the answer went back to the page as evaluated script
 * tagged with the message's callback id.
 */
package com.dorrono.libs.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.e_2;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page's bridge message reaches MagicWebView's handler, and the listener's answer goes back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicWebViewTest {

    @Test
    public void pageLoginMessageReachesTheListenerAndItsAnswerReturns() throws Exception {
        final List<String> calls = new ArrayList<>();
        MagicWebView webView = new MagicWebView(RuntimeEnvironment.getApplication());
        // The proxy runs the same body for every listener method: it records the method name with
        // its first argument, then passes a status-0 JSON string to the second argument.
        webView.setMagicWebViewListener((MagicWebView.MagicWebViewListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MagicWebView.MagicWebViewListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0]);
                    ((e_2) args[1]).a("{\"status\":0}");
                    return null;
                }));

        // The page loads, then its script sends {handlerName, data, callbackId} as a bridge URL.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = "http://www.app-home.example/h5/index.html";
        // Start and finish come before the bridge URL, in the same order a real page load would
        // produce them.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        String message = "{\"handlerName\":\"login\",\"data\":\"mstar\",\"callbackId\":\"cb_1\"}";
        assertTrue(client.shouldOverrideUrlLoading(webView, "yy://message/" + URLEncoder.encode(message, "UTF-8")));

        // Exactly one listener call, for "login" with data "mstar".
        assertEquals("[login mstar]", calls.toString());
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer has to be evaluated through the page's _handleMessageFromNative and carry
        // cb_1, so that the page can match it to the request it sent.
        assertTrue(script, script.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        assertTrue(script, script.contains("cb_1") && script.contains("status"));
    }
}
