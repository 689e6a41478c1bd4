/*
 * Drives the video detail screen against TestServer: the comments on post 42 appear once its page
 * has finished, a typed comment becomes a new comment record from user 7, and the share button
 * fills the share controller with the post's title, cover and link. The records are seeded once
 * for the class, while each screen is built from an intent carrying post 42's page address and id.
 * The two helpers walk the whole view tree, collecting every TextView's text or finding the first
 * WebView.
 */
package com.zalneno.magicbox.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.media.UMImage;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;
import com.zalneno.magicbox.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older half's video detail: the video's comments from the backend, posting one, and sharing
 * the video (its text, cover, title and link) to WeChat. Runs
 * under the older half's Application (MainApp's super.onCreate), which sets up its settings and
 * request headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class ActivityVideoDetailTest {

    /**
     * Seeds TestServer once for every test in the class; start returns at once if this JVM already
     * runs the server.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
        // User 7's auth_key k7 matches the AUTH_KEY saved below, and user 8 writes the seeded
        // comments, so the name 小红 can only be shown if the screen resolves a comment's userid to
        // that user.
        TestServer.put("users", "[{\"uid\":\"7\",\"username\":\"阿明\",\"auth_key\":\"k7\"},"
                + "{\"uid\":\"8\",\"username\":\"小红\"}]");
        TestServer.put("videos", "[{\"id\":\"42\",\"title\":\"短片\",\"cover\":\"http://127.0.0.1/c42.jpg\","
                + "\"sharelink\":\"http://127.0.0.1/s/42\",\"pdownlink\":[[{\"video\":\"http://127.0.0.1/v42.mp4\"}]]}]");
        // Comment 2 belongs to post 43, so it must stay hidden on post 42's page; the check
        // further down relies on it.
        TestServer.put("comments", "[{\"commentid\":\"1\",\"postid\":\"42\",\"content_type\":\"0\","
                + "\"userid\":\"8\",\"content\":\"拍得真好\",\"addtime\":\"1700000000\",\"referid\":\"0\","
                + "\"referfid\":\"0\"},{\"commentid\":\"2\",\"postid\":\"43\",\"content_type\":\"0\","
                + "\"userid\":\"8\",\"content\":\"别的片子\",\"addtime\":\"1700000001\",\"referid\":\"0\","
                + "\"referfid\":\"0\"}]");
    }

    /**
     * Depth-first and parent before children, so a TextView subclass such as an EditText or a
     * Button is collected too.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first; the loop returns as soon as one child's subtree yields a WebView, and a tree
     * without one gives null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsCommentsAndPostsOne() throws Exception {
        // Signed in as user 7, as the login screen leaves it.
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so user 7's key and login record are stored before the
        // header setup and the screen run.
        app.getSharedPreferences("MagicBox_v2", Context.MODE_PRIVATE).edit()
                .putString("AUTH_KEY", "k7")
                .putString("USER_LOGIN_JSONSTRING", "{\"status\":0,\"profile\":{\"uid\":\"7\",\"username\":\"阿明\"}}")
                .commit();
        LZX_Constant.init_HeaderLogin();
        // The home makes its three cards before any detail page opens; a posted comment checks them.
        Helper.init(app, 3);

        Intent intent = new Intent(app, ActivityVideoDetail.class);
        intent.putExtra(ActivityVideoDetail.ACT_URL, TestServer.url("/page/42"));
        intent.putExtra(ActivityVideoDetail.ACT_ID, "42");
        intent.putExtra(ActivityVideoDetail.ACT_TITLE, "短片");
        intent.putExtra(ActivityVideoDetail.ACT_COMMENT_FROM, "0");
        // setup carries the activity through create, start, postCreate, resume and visible.
        final ActivityVideoDetail activity = Robolectric.buildActivity(ActivityVideoDetail.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();

        // The comments load once the post's page (list row 0) has finished.
        Loopers.await(() -> webView(root) != null);
        // Robolectric's WebView loads no page, so the test fires the client's onPageFinished
        // itself with the same address the intent carried.
        WebView page = webView(root);
        shadowOf(page).getWebViewClient().onPageFinished(page, TestServer.url("/page/42"));
        // Loopers.await idles the main looper until the comment shows, failing with an
        // AssertionError after 10 seconds.
        Loopers.await(() -> {
            List<String> shown = new ArrayList<>();
            texts(root, shown);
            return shown.contains("拍得真好");
        });
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        // 小红 shows only if comment 1's userid 8 was resolved through the users collection.
        assertTrue(shown.contains("小红"));
        assertTrue(!shown.contains("别的片子"));

        EditText input = (EditText) activity.findViewById(R.id.commentEditText);
        input.setText("我也喜欢");
        activity.findViewById(R.id.postCommentView).performClick();
        // The collection held two comments, so a third means the post reached the server as a new
        // record.
        Loopers.await(() -> TestServer.records("comments").size() == 3);
        JSONObject posted = TestServer.record("comments", "content", "我也喜欢");
        // postid comes from ACT_ID, userid from the stored profile's uid, and referfid is the same
        // 0 that the seeded comments carry.
        assertEquals("42", posted.getString("postid"));
        assertEquals("7", posted.getString("userid"));
        assertEquals("0", posted.getString("referfid"));

        // The share takes the post that the page fetched on opening.
        Loopers.await(() -> {
            // Clicks are repeated on each pass because the share has nothing to use until the post
            // fetched on opening has arrived; each pass reopens the dialog and presses its WeChat
            // button.
            activity.findViewById(R.id.detailShareLayout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_wx).performClick();
            // Media stays null until a share has been filled from the post.
            UMImage media = (UMImage) MoliheShareUtil.mController.getEntity().getMedia();
            return media != null && "短片".equals(media.getTitle());
        });
        // The share text is a fixed prefix followed by the video's title.
        assertEquals("#魔力盒#短片", MoliheShareUtil.mController.getEntity().getShareContent());
        UMImage media = (UMImage) MoliheShareUtil.mController.getEntity().getMedia();
        // toUrl gives the video's cover and the target is its sharelink.
        assertEquals("http://127.0.0.1/c42.jpg", media.toUrl());
        assertEquals("http://127.0.0.1/s/42", media.getTargetUrl());
    }
}
