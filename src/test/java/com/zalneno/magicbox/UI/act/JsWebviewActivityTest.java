/*
 * Stands in for the web engine around JsWebviewActivity. TestServer serves a picture and a page
 * whose script calls bridge.saveElement and bridge.callNativeVideo. After launching the activity
 * with the page's link, the test fetches the URL the web view last loaded, using the extra headers
 * the activity set. It pulls each bridge call out of the HTML with a regular expression and
 * invokes the matching method on the registered "bridge" object, each on its own thread. It then
 * waits for the download toast, compares the saved file with the served bytes, and checks the
 * intent started for VideoViewVitamio.
 */
package com.zalneno.magicbox.UI.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.webviewbridge.JsWebviewBridgeUtil;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;
import com.zalneno.magicbox.video.VideoViewVitamio;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The older half's JS-bridge page: a page from the backend asks the app, through the "bridge"
 * object, to save a picture (downloaded from the backend) and to play a film in the native
 * player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class JsWebviewActivityTest {

    @Test
    public void pageSavesAPictureAndPlaysAFilmThroughTheBridge() throws Exception {
        TestServer.start();
        TestServer.clear();
        byte[] picture = FrontPageFixture.png(Color.BLUE);
        TestServer.putFile("h5/pics/poster.png", picture);
        // Each bridge argument is a single comma-joined string: a URL and a flag for saveElement,
        // and a URL and a title for callNativeVideo.
        TestServer.putFile("h5/event.html", ("<html><body><script>\n"
                + "bridge.saveElement('http://cdn.example/h5/pics/poster.png,0');\n"
                + "bridge.callNativeVideo('http://cdn.example/films/spring.mp4,春日短片');\n"
                + "</script></body></html>").getBytes(StandardCharsets.UTF_8));

        // As a hot-list link opens it (FragmentHot).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsWebviewActivity.class);
        intent.putExtra(JsWebviewActivity.OPENLINK, TestServer.url("h5/event.html"));
        intent.putExtra(JsWebviewActivity.ISEMOTION, "0");
        // setup() takes the activity through create, start and resume, so the web view has already
        // been told what to load when it is read below.
        JsWebviewActivity activity = Robolectric.buildActivity(JsWebviewActivity.class, intent).setup().get();

        // The web engine's part: load the page the app asked for, with its headers, and run its
        // bridge calls on a thread of their own, as WebView's JavaBridge thread does.
        WebView webView = (WebView) activity.findViewById(R.id.webivew);
        // Robolectric's WebView loads nothing itself, so the page is fetched here from the last
        // URL given to it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Copying the additional headers makes this request carry what the activity asked the web
        // view to send.
        for (Map.Entry<String, String> header : shadowOf(webView).getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(header.getKey(), header.getValue());
        }
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object bridge = shadowOf(webView).getJavascriptInterface("bridge");
        // The pattern captures the method name in group 1 and the single-quoted argument in group
        // 2. For example, group 1 is saveElement and group 2 is the URL-plus-flag string. A call
        // whose argument contains a quote would not match.
        Matcher call = Pattern.compile("bridge\\.(\\w+)\\('([^']*)'\\)").matcher(html);
        while (call.find()) {
            // Looking the method up by name with one String parameter throws NoSuchMethodException
            // when the object has no such method.
            final Method method = bridge.getClass().getMethod(call.group(1), String.class);
            final String argument = call.group(2);
            // Page script can only reach methods marked @JavascriptInterface, so each method
            // invoked here must carry the annotation.
            assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
            // Each call runs on a new thread and is joined before the next one, so the calls
            // happen off the main thread but still in page order.
            Thread thread = new Thread(() -> {
                try {
                    method.invoke(bridge, argument);
                } catch (ReflectiveOperationException e) {
                    // The Runnable cannot throw checked exceptions, so the reflective failure is
                    // wrapped in an unchecked one.
                    throw new IllegalStateException(e);
                }
            });
            thread.start();
            thread.join();
        }

        String saved = JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH + "poster.png";
        String done = activity.getString(R.string.jsweb_downloadsuccess);
        // The save finishes asynchronously, so the toast text is polled before the file is read.
        Loopers.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The file saved under IMAGE_DOWNLOAD_PATH must hold exactly the PNG bytes the server
        // served.
        assertArrayEquals(picture, Files.readAllBytes(Paths.get(saved)));

        // The started intent's extras show that the argument was split at the comma into a path
        // and a title.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewVitamio.class.getName(), play.getComponent().getClassName());
        assertEquals("http://cdn.example/films/spring.mp4", play.getStringExtra("path"));
        assertEquals("春日短片", play.getStringExtra("title"));
    }
}
