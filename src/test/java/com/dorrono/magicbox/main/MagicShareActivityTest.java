/*
 * Follows a share from video 41's detail page into MagicShareActivity and on to the server.
 * PlayerFixture opens the detail page. The test clicks share, builds the share activity from the
 * intent the page started, and clicks WeChat. It checks the activity's result and toast, then
 * reads the posted entity from SocialUtils' service and compares its text, image and link with the
 * video row. Finally it polls the server until the share count and a stats row appear.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.sociallib.SocialUtils;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.videoplay.PlayerFixture;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a video from its detail page: the share button opens the share panel, WeChat takes the
 * share of the video's title, intro, cover and link, the panel thanks the user and closes, and the
 * backend counts the share for the video.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicShareActivityTest {

    @Test
    public void sharesTheVideoToWeixinAndTheBackendCountsIt() throws Exception {
        TestServer.start();
        TestServer.clear();
        // count_share starts at "3", so the later wait for "4" shows exactly one increment; title,
        // intro, cover and sharelink are the values the posted media must carry.
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\",\"intro\":\"Night boats\","
                + "\"cover\":\"http://127.0.0.1/c41.jpg\",\"sharelink\":\"http://127.0.0.1/s/41\",\"count_share\":\"3\"}]");
        DetailVideoPlayFragment detail = PlayerFixture.openDetail("41", null);
        // The share layout may be added after the page's view exists, so the test waits for it
        // before clicking.
        FrontPageFixture.await(() -> detail.getView().findViewById(R.id.videoinfo_share_layout) != null);
        detail.getView().findViewById(R.id.videoinfo_share_layout).performClick();
        // The panel is read from the detail activity's started intents, and the test then builds
        // it itself from that intent.
        Intent panel = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(MagicShareActivity.class.getName(), panel.getComponent().getClassName());

        MagicShareActivity share = Robolectric.buildActivity(MagicShareActivity.class, panel).setup().get();
        share.findViewById(R.id.magicshare_weixin).performClick();
        // The WeChat click has to finish the panel at once with RESULT_OK; 0 is only the default
        // read when SHARE_CALLBACK_KEY is absent, so it cannot pass as RESULT_SHARE_SUCCESS unless
        // the two are equal.
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals(MagicShareActivity.RESULT_SHARE_SUCCESS, shadowOf(share).getResultIntent()
                .getIntExtra(MagicShareActivity.SHARE_CALLBACK_KEY, 0));
        // The toast's text is found by walking its view tree with findText, which matches "分享成功"
        // exactly.
        assertNotNull(FrontPageFixture.findText(ShadowToast.getLatestToast().getView(), "分享成功"));
        // The intro becomes the share text, while the title, cover URL and share link are carried
        // on the UMImage.
        SocializeEntity posted = SocialUtils.getService().getEntity();
        assertEquals("Night boats", posted.getShareContent());
        UMImage media = (UMImage) posted.getMedia();
        assertEquals("Harbor Lights", media.getTitle());
        assertEquals("http://127.0.0.1/c41.jpg", media.toUrl());
        assertEquals("http://127.0.0.1/s/41", media.getTargetUrl());

        // The count is polled because it changes some time after the click; the stats row then
        // records the video id, the wxsession target and detail as the origin.
        FrontPageFixture.await(() -> "4".equals(TestServer.record("videos", "id", "41").getString("count_share")));
        JSONObject stat = TestServer.record("stats", "route", "magicbase_stats_share");
        assertEquals("41", stat.getString("postid"));
        assertEquals("wxsession", stat.getString("share_type"));
        assertEquals("detail", stat.getString("from_type"));
    }
}
