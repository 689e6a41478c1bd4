/*
 * Opens DetailVideoPlayFragment for video 41 through PlayerFixture with a signed-in user. It
 * checks that playback starts with the seeded URL and the 60-second duration registered with
 * ShadowMediaPlayer. It then clicks the header's like layout twice. The liked helper scans
 * TestServer's favorites records for post 41 and uid 5, so the first click must add such a record
 * and the second must remove it.
 */
package com.dorrono.magicbox.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A video's detail page opened by its id: the video comes from the backend and plays, and the
 * like button of the comment list's header goes through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailVideoPlayFragmentTest {

    private static final String MEDIA = "http://127.0.0.1/videos/41.mp4";

    /**
     * Returns true when any favorites record pairs post 41 with uid 5; any other fields in the
     * record are ignored.
     */
    private static boolean liked() {
        for (Object record : TestServer.records("favorites")) {
            JSONObject like = (JSONObject) record;
            if ("41".equals(like.getString("postid")) && "5".equals(like.getString("uid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadsAndPlaysTheVideoAndTogglesItsLike() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\",\"duration_int\":\"60\",\"pdownlink\":[[{"
                + "\"video\":\"" + MEDIA + "\",\"type\":\"mp4\",\"resolution\":\"640x360\"}]]}]");
        TestServer.put("users", "[{\"uid\":\"5\",\"username\":\"viewer\",\"platform\":\"qq\",\"openid\":\"vp-openid\"}]");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(60_000, 50));

        DetailVideoPlayFragment detail = PlayerFixture.openDetail("41", "vp-openid");
        // isPlaying is polled because the fake player only finishes preparing after its delay.
        FrontPageFixture.await(() -> detail.controller.videoView.isPlaying());
        assertEquals(MEDIA, detail.videoFileUrl);
        // The duration matches the 60_000 ms registered with ShadowMediaPlayer for MEDIA.
        assertEquals(60_000, detail.controller.videoView.getDuration());

        // The comment list's header shows the video and carries its like button.
        FrontPageFixture.await(() -> FrontPageFixture.findText(detail.getView(), "Harbor Lights") != null);
        // The like layout is looked up only after the title shows, since both belong to the
        // comment list's header.
        View like = detail.getView().findViewById(R.id.videoinfo_collection_layout);
        assertNotNull(like);
        like.performClick();
        // Each click is followed by a wait on the server's state, so the second click comes only
        // after the like has been stored.
        FrontPageFixture.await(() -> liked());
        like.performClick();
        FrontPageFixture.await(() -> !liked());
        // Two requests mean each click made exactly one call to magicbase_favorite_set, one to set
        // the like and one to clear it.
        assertEquals(2, TestServer.requests("magicbase_favorite_set").size());
    }
}
