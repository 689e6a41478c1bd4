/*
 * Exercises CardVideoPlayFragment with three home cards served by TestServer, each with a video
 * file and a cover. The preview helper waits for the first card's play button, clicks it, waits
 * for the fragment and its controller, fires the surface callbacks, and waits for playback. The
 * leave helper presses back and waits until the front page's helper is resumed. The play helper
 * advances the main looper's clock. The test previews twice, reading the position after the first
 * preview and the card's timer after each exit.
 */
package com.dorrono.magicbox.videoplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.fragment.MagicViewHolder;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.FrontPageFragment;
import com.dorrono.magicbox.utils.CardManager;
import com.zalneno.magicbox.testing.TestServer;

import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A home card's downloaded video previewed from the card: leaving early keeps the position for
 * the next preview; leaving past 90% has the home screen count the card down for deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class CardVideoPlayFragmentTest {

    private static CardVideoPlayFragment preview(BaseActivity activity) throws Exception {
        // Card 0 has to be bound and showing its play view before it can be clicked, and the wait
        // covers both.
        FrontPageFixture.await(() -> MagicViewHolder.get(0) != null
                && MagicViewHolder.get(0).playView.getVisibility() == View.VISIBLE);
        MagicViewHolder.get(0).playView.performClick();
        // The controller holds the video view used below and can still be null just after the
        // fragment is found, so the wait checks both.
        FrontPageFixture.await(() -> activity.findFragment(CardVideoPlayFragment.class) != null
                && activity.findFragment(CardVideoPlayFragment.class).controller != null);
        CardVideoPlayFragment preview = activity.findFragment(CardVideoPlayFragment.class);
        // Robolectric does not create surfaces by itself, so the surface callbacks are fired by
        // hand before playback can begin.
        PlayerFixture.createSurface(preview.controller.videoView);
        FrontPageFixture.await(() -> preview.controller.videoView.isPlaying());
        return preview;
    }

    private static void leave(BaseActivity activity, FrontPageFragment front) throws Exception {
        activity.onBackPressed();
        // The timer checks after leaving are made only once the front page reports itself resumed.
        FrontPageFixture.await(() -> FragmentHelper.findHelper(front).isResumed());
    }

    private static void play(long millis) {
        // Idling for a duration advances Robolectric's clock, so the fake player's position moves
        // forward by about that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void keepsThePositionAndPastNinetyPercentCountsTheCardDown() throws Exception {
        TestServer.start();
        TestServer.clear();
        StringBuilder videos = new StringBuilder("[");
        for (int i = 0; i < 3; i++) {
            String id = String.valueOf(77 + i);
            // Lengths of 1000, 1001 and 1002 bytes give each card different content and therefore
            // a different MD5.
            byte[] content = new byte[1000 + i];
            TestServer.putFile("cards/v" + id + ".mp4", content);
            TestServer.putFile("covers/c" + id + ".png", FrontPageFixture.png(0xFF3366AA));
            StringBuilder md5 = new StringBuilder();
            // The hex MD5 of the served bytes is placed in the video entry's md5 field, so the
            // digest matches the file the server returns.
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                md5.append(String.format("%02x", b));
            }
            // Entries after the first get a leading comma, which builds a JSON array of three
            // videos with ids 77, 78 and 79.
            videos.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"title\":\"Card ").append(id)
                    .append("\",\"cover\":\"http://127.0.0.1/covers/c").append(id)
                    .append(".png\",\"pdownlink\":[[{\"video\":\"http://127.0.0.1/cards/v").append(id).append(".mp4\",\"md5\":\"")
                    .append(md5).append("\",\"type\":\"mp4\",\"resolution\":\"640x360\"}]]}");
        }
        TestServer.put("videos", videos.append("]").toString());
        // Each card row links one of the three posts to a sort value from 1 to 3.
        TestServer.put("cards", "[{\"postid\":\"77\",\"sort\":\"1\"},{\"postid\":\"78\",\"sort\":\"2\"},{\"postid\":\"79\",\"sort\":\"3\"}]");
        FrontPageFragment front = FrontPageFixture.start();
        BaseActivity activity = (BaseActivity) front.getActivity();
        // Once downloaded, the card's file is what the preview plays.
        FrontPageFixture.await(() -> CardManager.getCardInfo(0) != null && CardManager.getCardInfo(0).task.getState() == 128);
        File file = CardManager.getCardViewFile(CardManager.getCardInfo(0).item);
        // The media info is registered under the card's local file path with a 10 000 ms duration,
        // so the 90% mark checked later is 9 000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10_000, 50));

        CardVideoPlayFragment first = preview(activity);
        play(5_000);
        // After 5 000 ms of a 10 000 ms video the position sits near the middle, below 90%, so
        // leaving here must not start the card's timer.
        long position = first.controller.videoView.getCurrentPosition();
        leave(activity, front);
        assertFalse(CardManager.getCardInfo(0).timer.isRunning());

        // The next preview goes on from there; leaving it past 90% asks for the card's deletion.
        CardVideoPlayFragment second = preview(activity);
        // A position of at least the saved one shows that the second preview resumed from there
        // and not from zero.
        assertTrue(second.controller.videoView.getCurrentPosition() >= position);
        // This brings the position to about 9 500 ms. For example, with a saved position of 5 000,
        // it plays 4 500 ms more, past the 9 000 ms that is 90% of 10 000.
        play(9_500 - position);
        assertTrue(second.controller.videoView.getCurrentPosition() > 9_000);
        leave(activity, front);
        // A running timer is how the card being counted down after a leave past 90% shows up.
        assertTrue(CardManager.getCardInfo(0).timer.isRunning());
    }
}
