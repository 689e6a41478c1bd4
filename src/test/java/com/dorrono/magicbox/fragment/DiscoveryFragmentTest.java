/*
 * Drives the front page to its discover tab against the test server, seeded once for the class,
 * and checks the discovery feed row by row: the search row at position 0, the banner pager at 1,
 * then the feed entries at 2 and 3. The rows fill in asynchronously, so the test waits on each one
 * before it reads it.
 */
package com.dorrono.magicbox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.FrontPageFragment;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The discover tab's first page: the search row, the backend's banners, then its feed (newest
 * first), a video and a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @BeforeClass
    public static void data() {
        TestServer.start();
        // clear runs before the puts, so the records put below are not wiped.
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"11\",\"title\":\"Ocean Drift\",\"duration_int\":\"95\",\"addtime\":\"100\"}]");
        // Find 1 is a web page (content_type 1) with its own title and link; find 2 (content_type
        // 0) points by postid at video 11. Rows 2 and 3 expect Ocean Drift and then Reef Notes, so
        // the find with the higher find_id comes first.
        TestServer.put("finds", "[{\"find_id\":\"1\",\"content_type\":\"1\",\"id\":\"a1\",\"title\":\"Reef Notes\","
                + "\"link\":\"http://127.0.0.1/pages/reef.html\"},"
                + "{\"find_id\":\"2\",\"content_type\":\"0\",\"postid\":\"11\"}]");
        // The single banner is placed for the find page, and its title is read back as the content
        // description of the pager's page view.
        TestServer.put("banners", "[{\"place\":\"find\",\"id\":\"b1\",\"title\":\"Summer Picks\",\"type\":\"2\","
                + "\"cover\":\"http://127.0.0.1/covers/b1.png\",\"param\":{\"url\":\"http://127.0.0.1/pages/summer.html\"}}]");
    }

    @Test
    public void listsTheBackendsFeedUnderItsBanners() throws Exception {
        FrontPageFragment front = FrontPageFixture.start();
        ViewPager pages = FrontPageFixture.openDiscover(front);
        // The discover pager opens on its first page, which holds DiscoveryFragment.
        assertEquals(0, pages.getCurrentItem());
        DiscoveryFragment discovery = FrontPageFixture.child(FrontPageFixture.child(front, FaxianFragment.class), DiscoveryFragment.class);
        final RecyclerView feed = ((MagicRefreshLayout) discovery.getView().findViewById(R.id.discoveryMagicRefreshLayout))
                .getLoadMoreRecylerView();

        assertNotNull(FrontPageFixture.rowText(feed, 0, "搜索视频"));
        // Row 1 may not be bound yet, so the test waits before it casts its itemView to the banner
        // pager.
        FrontPageFixture.await(() -> feed.findViewHolderForAdapterPosition(1) != null);
        ViewPager banners = (ViewPager) feed.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(1, banners.getAdapter().getCount());
        // The pager adds its page view later than the adapter count is known; waiting for one
        // child keeps getChildAt(0) from being null.
        FrontPageFixture.await(() -> banners.getChildCount() == 1);
        assertEquals("Summer Picks", banners.getChildAt(0).getContentDescription());
        assertNotNull(FrontPageFixture.rowText(feed, 2, "Ocean Drift"));
        assertNotNull(FrontPageFixture.rowText(feed, 3, "Reef Notes"));
    }
}
