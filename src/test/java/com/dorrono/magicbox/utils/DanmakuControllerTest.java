/*
 * Checks the danmaku flow on DetailVideoPlayFragment against TestServer. The server is seeded with
 * one video whose is_show_barrage is "1", a QQ user, and two danmaku rows for that video, and
 * Robolectric's media player is told the video's length. Once the page plays and the overlay has a
 * parser and is prepared, the test types into the VDanmakuBar and presses send. It then reads the
 * third stored danmaku record to check the post id, the text and the user id.
 */
package com.dorrono.magicbox.utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.videoplay.PlayerFixture;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import evrilor.dorrono.com.danmakulib.VDanmakuBar;
import evrilor.dorrono.com.danmakulib.VDanmakuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Danmaku on a video's detail page: the overlay shows the backend's XML for the video, and one
 * typed into the bar under the player is sent to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuControllerTest {

    /**
     * The same URL serves as the video's download link and as the data source registered with
     * ShadowMediaPlayer, so the fake player can open what the page asks for.
     */
    private static final String MEDIA = "http://127.0.0.1/videos/41.mp4";

    @Test
    public void showsTheVideosDanmakuAndSendsOne() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\",\"is_show_barrage\":\"1\",\"pdownlink\":[[{"
                + "\"video\":\"" + MEDIA + "\",\"type\":\"mp4\",\"resolution\":\"640x360\"}]]}]");
        TestServer.put("users", "[{\"uid\":\"5\",\"username\":\"viewer\",\"platform\":\"qq\",\"openid\":\"dm-openid\"}]");
        TestServer.put("danmaku", "[{\"id\":\"1\",\"postid\":\"41\",\"play_time\":\"1000\",\"barrage_content\":\"first\","
                + "\"barrage_color\":\"-1\",\"barrage_type\":\"1\",\"barrage_font_size\":\"18.0\"},"
                + "{\"id\":\"2\",\"postid\":\"41\",\"play_time\":\"2500\",\"barrage_content\":\"second\","
                + "\"barrage_color\":\"-65536\",\"barrage_type\":\"5\",\"barrage_font_size\":\"23.0\"}]");
        // MediaInfo(60_000, 50) gives this data source a 60-second duration and a 50 ms
        // preparation delay in Robolectric's fake player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(60_000, 50));

        // The openid matches the seeded user, so the signed-in uid is 5, which the sent record
        // must carry.
        DetailVideoPlayFragment detail = PlayerFixture.openDetail("41", "dm-openid");
        VDanmakuView overlay = (VDanmakuView) detail.getView().findViewById(R.id.danmakuView);
        // Playback, the attached parser and the prepared overlay each become ready independently,
        // and reading the parser before the wait could see null.
        FrontPageFixture.await(() -> PlayerFixture.videoView(detail).isPlaying()
                && overlay.getParser() != null && overlay.isPrepared());
        // Two is the number of rows seeded above for post 41.
        assertEquals(2, overlay.getParser().b().size());

        VDanmakuBar bar = PlayerFixture.danmakuBar(detail);
        bar.editText.setText("hello harbor");
        detail.getView().findViewById(R.id.danmakuButtonSend).performClick();
        // Two records were stored before sending, so the new danmaku is the third, at index 2.
        FrontPageFixture.await(() -> TestServer.records("danmaku").size() == 3);
        JSONObject sent = TestServer.records("danmaku").getJSONObject(2);
        assertEquals("41", sent.getString("postid"));
        assertEquals("hello harbor", sent.getString("barrage_content"));
        assertEquals("5", sent.getString("uid"));
        // The bar is expected to clear its input after sending rather than keep the text.
        assertEquals("", bar.editText.getText().toString());
    }
}
