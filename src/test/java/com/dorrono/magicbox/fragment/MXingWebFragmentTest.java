package com.dorrono.magicbox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.FrontPageFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab's M星 page lists the videos, newest first; a tapped one opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class MXingWebFragmentTest {

    @Test
    public void aTappedVideoOpensItsDetailPage() throws Exception {
        TestServer.start();
        TestServer.clear();
        // Late Tide has the larger addtime (200 against 100), so as the newer video it must be the
        // first link matched in the page.
        TestServer.put("videos", "[{\"id\":\"51\",\"title\":\"Early Tide\",\"addtime\":\"100\"},"
                + "{\"id\":\"52\",\"title\":\"Late Tide\",\"addtime\":\"200\"}]");
        FrontPageFragment front = FrontPageFixture.start();
        WebView web = (WebView) FrontPageFixture.openDiscoverPage(front, 3, MXingWebFragment.class).getView()
                .findViewById(R.id.mxingweb_webview);
        String html = FrontPageFixture.loadedPage(web);
        // Captures each link's href and the title text that follows its image; find() returns the
        // first such link in document order.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"[^>]*><img[^>]*>(\\w+ Tide)<").matcher(html);
        assertTrue(link.find());
        assertEquals("Late Tide", link.group(2));

        // The tap's onclick hands the link to the bridge's openLink, as the page's bridge sends it.
        JSONObject message = new JSONObject().put("handlerName", "openLink")
                .put("data", new JSONObject().put("url", link.group(1)).toString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "yy://message/" + URLEncoder.encode(message.toString(), "UTF-8"));
        BaseActivity activity = (BaseActivity) front.getActivity();
        FrontPageFixture.await(() -> activity.findFragment(DetailVideoPlayFragment.class) != null);
        // Video id 52 ties the opened page to Late Tide, the link matched above.
        assertEquals("52", activity.findFragment(DetailVideoPlayFragment.class).getArguments().getString("video_id"));
    }
}
