/*
 * Seeds three videos with random bytes, covers and MD5 checksums, plus three cards that point at
 * them in sort order. The first test waits for card 0's text and cover to bind and for its
 * download task to reach state 128 with the play button shown. It then compares the saved file
 * byte for byte with the served video and checks that a tap opens the preview with that file. The
 * second test draws a lone MagicView into a bitmap canvas and counts its path draws.
 */
package com.dorrono.magicbox.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.views.MagicView;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.FrontPageFragment;
import com.dorrono.magicbox.utils.CardManager;
import com.dorrono.magicbox.videoplay.CardVideoPlayFragment;
import com.zalneno.magicbox.testing.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home cards: the front page's first tab asks the backend for its cards, shows each with its
 * cover, downloads its video through the download engine, and a downloaded card plays from the
 * file.
 */
@RunWith(RobolectricTestRunner.class)
public class MoliheFragmentTest {

    /**
     * The exact bytes served for each video, kept so that the downloaded file can be compared with
     * them.
     */
    private static final byte[][] VIDEOS = new byte[3][];

    @BeforeClass
    public static void data() throws Exception {
        TestServer.start();
        TestServer.clear();
        StringBuilder videos = new StringBuilder("[");
        String[] titles = {"Harbor Dawn", "Desert Wind", "Snow Line"};
        for (int i = 0; i < 3; i++) {
            String id = String.valueOf(41 + i);
            // Each video gets a different length (40000, 40001 and 40002 bytes) and its bytes from
            // a Random seeded with its index. The data is therefore the same on every run but
            // differs between cards.
            VIDEOS[i] = new byte[40_000 + i];
            new Random(i).nextBytes(VIDEOS[i]);
            TestServer.putFile("cards/v" + id + ".mp4", VIDEOS[i]);
            // Covers get distinct colours, with a red channel of 0, 20 and 40 for i = 0, 1 and 2.
            TestServer.putFile("covers/c" + id + ".png", FrontPageFixture.png(Color.rgb(20 * i, 90, 160)));
            StringBuilder md5 = new StringBuilder();
            // The MD5 is written as lowercase hex, two digits per byte, 32 characters in all, and
            // goes into the pdownlink entry the download is checked against.
            for (byte b : MessageDigest.getInstance("MD5").digest(VIDEOS[i])) {
                md5.append(String.format("%02x", b));
            }
            // Builds the JSON array of video records; a comma goes before every record except the
            // first.
            videos.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"title\":\"").append(titles[i])
                    .append("\",\"duration_int\":\"90\",\"cover\":\"http://127.0.0.1/covers/c").append(id)
                    .append(".png\",\"count_like\":\"3\",\"cates\":[{\"id\":\"1\",\"name\":\"Travel\"}],")
                    .append("\"pdownlink\":[[{\"video\":\"http://127.0.0.1/cards/v").append(id)
                    .append(".mp4\",\"md5\":\"").append(md5).append("\",\"type\":\"mp4\",\"resolution\":\"640x360\"}]]}");
        }
        TestServer.put("videos", videos.append("]").toString());
        // The sort values put card 41 first, 42 second and 43 third, which matches the titles
        // awaited at pager positions 0 and 2.
        TestServer.put("cards", "[{\"postid\":\"41\",\"sort\":\"1\"},{\"postid\":\"42\",\"sort\":\"2\"},{\"postid\":\"43\",\"sort\":\"3\"}]");
    }

    @Test
    public void cardsLoadFromTheBackendAndADownloadedCardPlays() throws Exception {
        FrontPageFragment front = FrontPageFixture.start();
        final MoliheFragment home = FrontPageFixture.child(front, MoliheFragment.class);
        // One page per card record.
        assertEquals(3, home.getPageCount());

        // MagicViewHolder.get(0) is null until the first card is bound, and its title fills in
        // after that, so the test waits on both.
        FrontPageFixture.await(() -> MagicViewHolder.get(0) != null
                && "Harbor Dawn".equals(MagicViewHolder.get(0).titleView.getText().toString()));
        final MagicViewHolder card = MagicViewHolder.get(0);
        assertEquals(View.VISIBLE, card.cardInfoLayout.getVisibility());
        // The label starts with the first category name between # signs; what follows the slash is
        // not checked.
        assertTrue(card.labelView.getText().toString().startsWith("#Travel# / "));
        assertEquals("3", card.likeCountView.getText().toString());
        assertTrue(card.coverView.getDrawable() != null);

        // The video downloads (and its checksum is checked) until the card offers to play it.
        FrontPageFixture.await(() -> CardManager.getCardInfo(0).task.getState() == 128
                && card.playView.getVisibility() == View.VISIBLE);
        CardManager.CardInfo info = CardManager.getCardInfo(0);
        assertEquals("41", info.videoId);
        // The file is looked up from the card's item, and this same path is expected in the
        // preview's arguments below.
        File file = CardManager.getCardViewFile(info.item);
        assertArrayEquals(VIDEOS[0], Files.readAllBytes(file.toPath()));
        // Waits until the last card (sort 3) is bound at position 2 with Snow Line.
        FrontPageFixture.await(() -> MagicViewHolder.get(2) != null
                && "Snow Line".equals(MagicViewHolder.get(2).titleView.getText().toString()));

        card.playView.performClick();
        final BaseActivity activity = (BaseActivity) front.getActivity();
        FrontPageFixture.await(() -> activity.findFragment(CardVideoPlayFragment.class) != null);
        CardVideoPlayFragment preview = activity.findFragment(CardVideoPlayFragment.class);
        // The preview gets the local file's absolute path rather than the http link, because the
        // card has been downloaded.
        assertEquals(file.getAbsolutePath(), preview.getArguments().getString("video_file_url"));
        assertEquals("41", preview.getArguments().getString("video_id"));
    }

    @Test
    public void aCardWithoutABackgroundDrawsItsShadowAndOutline() {
        // As in item_molihe_card: no background, drawn by its parent.
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        // A 200 by 300 view in a parent measured and laid out at exactly that size, so it covers
        // the whole bitmap.
        parent.addView(new MagicView(context), 200, 300);
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        parent.draw(canvas);
        // The shadow canvas records path draws; two are expected, one for the shadow and one for
        // the outline.
        assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
    }
}
