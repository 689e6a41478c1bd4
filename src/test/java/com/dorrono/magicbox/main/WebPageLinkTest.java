/*
 * Drives MainActivity through a deep link with Robolectric. The AppFixture calls before launch set
 * permissions and the guide state so that the launch lands on FrontPageFragment. A VIEW intent
 * delivered through newIntent must then bring up WebDetailCommentFragment. Its web view is checked
 * for the URL it loaded, and its progress bar is checked after a simulated page start. Each step
 * waits on the one before it through AppFixture.await or awaitScreen.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.magicbox.comment.WebDetailCommentFragment;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A link from a web page, {@code magicbox://activity/<id>?native_comment=1}, reaching the running
 * MainActivity: the activity page opens with its comments and its web view starts the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageLinkTest {

    @Test
    public void activityLinkWithCommentsOpensThePageAndStartsLoadingIt() throws Exception {
        TestServer.start();
        TestServer.clear();
        AppFixture.grantPermissions();
        AppFixture.guideSeen();
        ActivityController<MainActivity> controller = AppFixture.launch();
        MainActivity main = controller.get();
        AppFixture.awaitScreen(main, FrontPageFragment.class);

        // newIntent hands the link to the activity that is already running instead of launching a
        // new one. The 42 in the path must come back as the id query parameter of the loaded URL.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("magicbox://activity/42?native_comment=1")));
        WebDetailCommentFragment page = AppFixture.awaitScreen(main, WebDetailCommentFragment.class);
        // The fragment can be on screen before its view holds the web view, so the lookup waits
        // for it to appear.
        AppFixture.await(() -> page.getView().findViewById(R.id.item_comment_webview) != null);
        WebView webView = (WebView) page.getView().findViewById(R.id.item_comment_webview);
        String url = ApiUrls.URL_MAGIC_ACTIVITY + "?id=42";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The web view reports the page's start, as it does once loading begins.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // Idling the main looper runs whatever onPageStarted posted, so the progress bar is read
        // after those updates.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar progress = (ProgressBar) page.getView().findViewById(R.id.item_comment_progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A visible bar at progress 0 shows it was shown and reset when the page started.
        assertEquals(0, progress.getProgress());
    }
}
