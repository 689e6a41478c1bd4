/*
 * Opens the discover feed, taps its search row and checks that the search page shows the two
 * seeded hot words. Tapping "ocean" then runs a search whose results are expected in a set order,
 * two videos and then a web page find, with the hot-word group hidden. Last, the test polls the
 * server until hotwords record 7 shows one click.
 */
package com.dorrono.magicbox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.view.refresh.FooterAdapter;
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
 * Search, opened from the discover feed's search row: it shows the backend's hot words, and a tapped
 * word (counted by the backend) is searched among the videos and web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void data() {
        TestServer.start();
        TestServer.clear();
        // Ocean Drift matches by title, Mountain Song only through its intro, and City Lights not
        // at all; the expected rows put the higher addtime (200) before the lower (100).
        TestServer.put("videos", "[{\"id\":\"21\",\"title\":\"Ocean Drift\",\"addtime\":\"200\"},"
                + "{\"id\":\"22\",\"title\":\"Mountain Song\",\"intro\":\"wind over the ocean\",\"addtime\":\"100\"},"
                + "{\"id\":\"23\",\"title\":\"City Lights\",\"addtime\":\"300\"}]");
        // Find 1 is video 23, which lacks the word, so it must not show; find 2, Ocean Birds, is a
        // web page that matches by title.
        TestServer.put("finds", "[{\"find_id\":\"1\",\"content_type\":\"0\",\"postid\":\"23\"},"
                + "{\"find_id\":\"2\",\"content_type\":\"1\",\"id\":\"p1\",\"title\":\"Ocean Birds\","
                + "\"link\":\"http://127.0.0.1/pages/birds.html\"}]");
        // Two hot words, so the word group is awaited at two children.
        TestServer.put("hotwords", "[{\"id\":\"7\",\"kw\":\"ocean\",\"sort\":\"1\"},{\"id\":\"8\",\"kw\":\"city\",\"sort\":\"2\"}]");
    }

    @Test
    public void showsHotWordsAndSearchesATappedOne() throws Exception {
        FrontPageFragment front = FrontPageFixture.start();
        FrontPageFixture.openDiscover(front);
        DiscoveryFragment discovery = FrontPageFixture.child(FrontPageFixture.child(front, FaxianFragment.class), DiscoveryFragment.class);
        RecyclerView feed = ((MagicRefreshLayout) discovery.getView().findViewById(R.id.discoveryMagicRefreshLayout))
                .getLoadMoreRecylerView();
        FrontPageFixture.rowText(feed, 0, "搜索视频").performClick();

        final BaseActivity activity = (BaseActivity) front.getActivity();
        // The test waits for both the fragment and its view, since it reads the view right after.
        FrontPageFixture.await(() -> activity.findFragment(SearchFragment.class) != null
                && activity.findFragment(SearchFragment.class).getView() != null);
        SearchFragment search = activity.findFragment(SearchFragment.class);
        final ViewGroup words = (ViewGroup) search.getView().findViewById(R.id.searchLabelGroupLayout);
        FrontPageFixture.await(() -> words.getChildCount() == 2);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertNotNull(FrontPageFixture.findText(words, "city"));

        FrontPageFixture.findText(words, "ocean").performClick();
        final RecyclerView results = ((MagicRefreshLayout) search.getView().findViewById(R.id.searchMagicRefreshLayout))
                .getLoadMoreRecylerView();
        assertNotNull(FrontPageFixture.rowText(results, 0, "Ocean Drift"));
        assertNotNull(FrontPageFixture.rowText(results, 1, "Mountain Song"));
        assertNotNull(FrontPageFixture.rowText(results, 2, "Ocean Birds"));
        // The footer adapter wraps the results; an inner count of 3 shows that City Lights was
        // left out.
        assertEquals(3, ((FooterAdapter) results.getAdapter()).getInnerAdapter().getItemCount());
        // Once a search has run, the hot-word group is hidden.
        assertEquals(View.GONE, words.getVisibility());
        // The click is counted on the server after the search shows, so the test polls record 7
        // until clicks reads 1.
        FrontPageFixture.await(() -> "1".equals(TestServer.record("hotwords", "id", "7").getString("clicks")));
    }
}
