package com.dorrono.magicbox.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.WebDetailFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.videoplay.PlayerFixture;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The comments under a video detail page: a comment and a reply posted through the comment
 * dialog show in the list and are kept by the backend; the header's channel opens the series'
 * page, whose links open the series' videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class VideoCommentFragmentTest {

    /** Types into the comment dialog that just opened and posts it. */
    private static void post(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.commentEditText)).setText(text);
        root.findViewById(R.id.postCommentView).performClick();
    }

    private static JSONObject stored(String content) {
        return TestServer.record("comments", "content", content);
    }

    @Test
    public void postsACommentAndAReply() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\",\"seriesid\":\"7\",\"series_title\":\"Harbor\"},"
                + "{\"id\":\"43\",\"title\":\"Night Ferry\",\"seriesid\":\"7\"}]");
        TestServer.put("users", "[{\"uid\":\"5\",\"username\":\"viewer\",\"platform\":\"qq\",\"openid\":\"vc-openid\"},"
                + "{\"uid\":\"6\",\"username\":\"sailor\"}]");
        TestServer.put("comments", "[{\"commentid\":\"1\",\"postid\":\"41\",\"userid\":\"6\",\"content\":\"first light\","
                + "\"addtime\":\"1450000000\",\"content_type\":\"0\",\"referid\":\"0\",\"referfid\":\"0\"}]");
        DetailVideoPlayFragment detail = PlayerFixture.openDetail("41", "vc-openid");
        View page = detail.getView();
        FrontPageFixture.await(() -> FrontPageFixture.findText(page, "first light") != null);

        // A tap on the bar at the bottom opens the dialog for a new comment.
        page.findViewById(R.id.commentbar_edittextlayout).performClick();
        post("calm water tonight");
        FrontPageFixture.await(() -> FrontPageFixture.findText(page, "calm water tonight") != null);
        JSONObject comment = stored("calm water tonight");
        assertEquals("41", comment.getString("postid"));
        assertEquals("5", comment.getString("userid"));
        assertEquals("0", comment.getString("referid"));

        // A tap on a comment answers it.
        View row = FrontPageFixture.findText(page, "first light");
        while (row.getId() != R.id.commentitem_layout) {
            row = (View) row.getParent();
        }
        row.performClick();
        post("thanks sailor");
        FrontPageFixture.await(() -> FrontPageFixture.findText(page, "thanks sailor") != null);
        JSONObject reply = stored("thanks sailor");
        assertEquals("5", reply.getString("userid"));
        assertEquals("1", reply.getString("referid"));
        assertEquals("1", reply.getString("referfid"));
        assertEquals(2, TestServer.requests("comment_add").size());

        // The header's channel opens the series' page; its link to another video of the series,
        // followed as the web view hands it over, opens that video's detail page.
        View channel = page.findViewById(R.id.videoinfo_channel_layout);
        assertEquals(View.VISIBLE, channel.getVisibility());
        assertEquals("来自频道：Harbor", ((TextView) page.findViewById(R.id.videoinfo_fromchannel_tv)).getText().toString());
        channel.performClick();
        BaseActivity activity = (BaseActivity) detail.getActivity();
        FrontPageFixture.await(() -> activity.findFragment(WebDetailFragment.class) != null
                && activity.findFragment(WebDetailFragment.class).getView() != null);
        WebView web = (WebView) activity.findFragment(WebDetailFragment.class).getView().findViewById(R.id.commonweb_webview);
        String html = FrontPageFixture.loadedPage(web);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"><img[^>]*>Night Ferry<").matcher(html);
        assertTrue(link.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        FrontPageFixture.await(() -> activity.findFragment(DetailVideoPlayFragment.class) != detail);
        assertEquals("43", activity.findFragment(DetailVideoPlayFragment.class).getArguments().getString("video_id"));
    }
}
