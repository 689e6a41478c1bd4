/*
 * Sends HttpRequest posts through HttpManager to TestServer's options table and checks the parsed
 * HttpResponse for a list, a found record and a missing key. send() blocks on the request's
 * promise by polling, and initHttp() must run before any request: it sets up HttpManager on its
 * own thread once per process and calls ApiUrls.init every time.
 */
package com.dorrono.libs.magicbaselib.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.HandlerThread;

import com.dorrono.android.lib.http.HttpManager;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.atomic.AtomicReference;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every request of the newer half: HttpRequest over ApiRequest and HttpManager into HttpResponse. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    /**
     * Runs once for the class and seeds two options, which is where the dataArray length of 2
     * comes from.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
        TestServer.put("options", "[{\"option_key\":\"alipid\",\"option_value\":\"mm_1\"},"
                + "{\"option_key\":\"share_title\",\"option_value\":\"hello\"}]");
    }

    private static HttpResponse send(HttpRequest request) throws Exception {
        // Holds either the HttpResponse or the rejection's Exception, whichever resolver runs
        // first.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        request.sendAsPromise().then(new DirectResolver<HttpResponse, Void>() {
            @Override
            public Void resolve(HttpResponse response) {
                outcome.set(response);
                return null;
            }

            @Override
            public Void reject(Exception e) {
                outcome.set(e);
                return null;
            }
        });
        Loopers.await(() -> outcome.get() != null);
        // A rejection is rethrown so the test fails with the transport error rather than with a
        // cast failure on the next line.
        if (outcome.get() instanceof Exception) {
            throw (Exception) outcome.get();
        }
        return (HttpResponse) outcome.get();
    }

    /** HttpManager is set up once per process (statics outlive a test), so a later test reuses it. */
    private static void initHttp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (HttpManager.getDefault() == null) {
            HandlerThread thread = new HandlerThread("Http");
            thread.start();
            // Starts at false rather than null, so ready::get returns false until initialize
            // resolves.
            final AtomicReference<Boolean> ready = new AtomicReference<>(false);
            Promise<Void> init = HttpManager.initialize(app, thread, true, "Http");
            // No reject branch here, so a failed initialize never sets ready.
            init.then(new SimpleResolver<Void, Void>() {
                @Override
                public Void resolve(Void v) {
                    ready.set(true);
                    return null;
                }
            });
            Loopers.await(ready::get);
        }
        // Runs even when HttpManager was already set up, before any ApiUrls constant is read
        // below.
        ApiUrls.init(app);
    }

    @Test
    public void readsSuccessAndFailureEnvelopes() throws Exception {
        initHttp();
        HttpRequest list = HttpRequest.post(ApiUrls.URL_OPTION_INDEX);
        HttpResponse ok = send(list);
        // A success envelope resolves with success true and a status code of 0.
        assertTrue(ok.success);
        assertEquals(0, ok.statusCode);
        assertEquals(2, ok.dataArray.length());

        HttpRequest one = HttpRequest.post(ApiUrls.URL_OPTION_GET);
        one.addParam("option_key", "share_title");
        HttpResponse found = send(one);
        assertTrue(found.success);
        // getStringOr returns null for an absent field, which would fail this comparison instead
        // of throwing.
        assertEquals("hello", found.data.getStringOr("option_value", null));

        HttpRequest missing = HttpRequest.post(ApiUrls.URL_OPTION_GET);
        missing.addParam("option_key", "nothing");
        HttpResponse failed = send(missing);
        // An application-level failure still resolves rather than rejects: send returns normally,
        // and the envelope carries the error code and a non-empty message.
        assertFalse(failed.success);
        assertEquals("option_not_found", failed.errorCode);
        assertTrue(failed.message.length() > 0);
    }
}
