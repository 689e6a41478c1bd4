/*
 * Fetches one video through VideoInfoManager from TestServer after StoreFixture.startApp, and
 * flattens it with describe into a single pipe-joined string. That string is compared with the row
 * loadLocalVideo reads back and with a second fetch made after the server's copy is gone. The
 * request log shows that the second fetch makes no server call.
 */
package com.dorrono.libs.magicbaselib.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A video fetched from the server is cached in molihe.db and later served from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoInfoManagerTest {

    /**
     * Passes fromServer through, and blocks by polling until one of the callbacks fills outcome.
     */
    private static PlainVideoDetail fetch(String id, boolean fromServer) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        VideoInfoManager.getInstance().fetchVideo(id, fromServer, true, new VideoInfoManager.VideoInfoCallback() {
            @Override
            public void onSuccess(PlainVideoDetail detail) {
                outcome.set(detail);
            }

            @Override
            public void onError() {
                outcome.set("error");
            }
        });
        Loopers.await(() -> outcome.get() != null);
        return (PlainVideoDetail) outcome.get();
    }

    /**
     * Joins every checked field into one string so a single assertEquals compares them all; it
     * reads the first tag and the first related video, so both lists must be non-empty.
     */
    private static String describe(VideoDetail v) {
        return v.getVideoId() + "|" + v.getTitle() + "|" + v.getIntro() + "|" + v.getCoverUrl() + "|"
                + v.getDuration() + "|" + v.getEpisodeId() + "|" + v.getSeriesId() + "|" + v.getSeriesTitle()
                + "|" + v.getSeriesTag() + "|" + v.getTags().get(0).getName() + "|" + v.getVideoFile() + "|"
                + v.getMd5() + "|" + v.getType() + "|" + v.getWidth() + "x" + v.getHeight() + "|"
                + v.getRelatedVideos().get(0).getVideoId() + "|" + v.getFeaturedVideos().size();
    }

    @Test
    public void cachesAFetchedVideoAndServesItFromTheDatabase() throws Exception {
        TestServer.start();
        TestServer.clear();
        // Video 102 is what getRelatedVideos().get(0) yields in the expected string, with one
        // featured video.
        TestServer.put("videos", "[{\"id\":\"101\",\"title\":\"Night Train\",\"intro\":\"Rails at night\","
                + "\"cover\":\"http://cdn.example/covers/101.png\",\"duration_int\":\"95\",\"episode\":\"2\","
                + "\"seriesid\":\"9\",\"series_title\":\"Trains\",\"series_tag\":\"Docs\","
                + "\"cates\":[{\"id\":\"3\",\"name\":\"Travel\"}],\"pdownlink\":[[{\"video\":"
                + "\"http://cdn.example/videos/101.mp4\",\"md5\":\"abc\",\"type\":\"mp4\",\"resolution\":\"1280x720\"}]]},"
                + "{\"id\":\"102\",\"title\":\"Day Train\",\"series_tag\":\"Docs\"}]");
        StoreFixture.startApp();
        // The resolution 1280x720 comes back as width and height joined again by describe,
        // duration_int as 95, and the first cate's name as Travel.
        String expected = "101|Night Train|Rails at night|http://cdn.example/covers/101.png|95|2|9|Trains|Docs|"
                + "Travel|http://cdn.example/videos/101.mp4|abc|mp4|1280x720|102|1";

        assertEquals(expected, describe(fetch("101", true)));
        final VideoInfoManager videos = VideoInfoManager.getInstance();
        // The cache row is written asynchronously after the fetch returns, so the test polls until
        // it exists.
        Loopers.await(() -> videos.loadLocalVideo("101") != null);
        assertEquals(expected, describe(videos.loadLocalVideo("101")));

        // Gone from the server, the video still comes from the cache, without a request.
        TestServer.put("videos", "[]");
        // Only the request log is cleared, so the count checked below covers only the second
        // fetch.
        TestServer.clearRequests();
        PlainVideoDetail cached = fetch("101", false);
        assertNotNull(cached);
        assertEquals(expected, describe(cached));
        assertEquals(0, TestServer.requests("magicbase_get_one_video").size());
    }
}
