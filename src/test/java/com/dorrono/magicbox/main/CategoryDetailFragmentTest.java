/*
 * Seeds two categories and three videos, opens page 2 of the discover pager, taps the first
 * category tile and checks the category page for Travel. The first tab is expected to list the
 * category's videos by view count and the second by addtime, each holding only that category's two
 * videos. Each tab's child fragment is awaited before its list is read.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.view.refresh.FooterAdapter;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.fragment.CategoryFragment;
import com.dorrono.magicbox.fragment.CategoryNewFragment;
import com.dorrono.magicbox.fragment.CategoryTopFragment;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The discover tab's categories: a tapped category opens its page, whose first tab lists the
 * category's most viewed videos and whose second its newest.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailFragmentTest {

    @BeforeClass
    public static void data() {
        TestServer.start();
        TestServer.clear();
        // Travel has the lower sort value, so it is expected at grid position 0.
        TestServer.put("categories", "[{\"id\":\"1\",\"name\":\"Travel\",\"sort\":\"1\"},{\"id\":\"2\",\"name\":\"Music\",\"sort\":\"2\"}]");
        // Videos 31 and 32 belong to Travel and 33 to Music. Video 31 has more views (900 against
        // 10) and 32 the later addtime (300 against 100), so the two tabs must order them
        // oppositely. Jazz Night has the most views of all, so its absence shows the lists are
        // filtered by category.
        TestServer.put("videos", "[{\"id\":\"31\",\"title\":\"Old Harbor\",\"addtime\":\"100\",\"count_view\":\"900\",\"cates\":[{\"id\":\"1\",\"name\":\"Travel\"}]},"
                + "{\"id\":\"32\",\"title\":\"New Road\",\"addtime\":\"300\",\"count_view\":\"10\",\"cates\":[{\"id\":\"1\",\"name\":\"Travel\"}]},"
                + "{\"id\":\"33\",\"title\":\"Jazz Night\",\"addtime\":\"200\",\"count_view\":\"5000\",\"cates\":[{\"id\":\"2\",\"name\":\"Music\"}]}]");
    }

    private static RecyclerView list(View page) {
        // Both tabs lay out their list under the same view id, so one helper serves either tab.
        return ((MagicRefreshLayout) page.findViewById(R.id.categorySubMagicRefreshLayout)).getLoadMoreRecylerView();
    }

    @Test
    public void aCategoryOpensWithItsHotAndNewLists() throws Exception {
        FrontPageFragment front = FrontPageFixture.start();
        RecyclerView grid = ((MagicRefreshLayout) FrontPageFixture.openDiscoverPage(front, 2, CategoryFragment.class).getView()
                .findViewById(R.id.categoryMagicRefreshLayout)).getLoadMoreRecylerView();
        // The result is unused; the call only confirms that Travel sits in the tile at position 0
        // before that tile is clicked.
        FrontPageFixture.rowText(grid, 0, "Travel");
        // The click goes to the tile's background image view.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoryItemBackgroundIv).performClick();

        final BaseActivity activity = (BaseActivity) front.getActivity();
        FrontPageFixture.await(() -> activity.findFragment(CategoryDetailFragment.class) != null
                && activity.findFragment(CategoryDetailFragment.class).getView() != null);
        CategoryDetailFragment detail = activity.findFragment(CategoryDetailFragment.class);
        // The page carries category 1, Travel's id.
        assertEquals("1", detail.getCategory().getCategoryId());
        assertNotNull(FrontPageFixture.findText(detail.getView(), "Travel"));

        FrontPageFixture.await(() -> FrontPageFixture.child(detail, CategoryTopFragment.class).getView() != null);
        RecyclerView hot = list(FrontPageFixture.child(detail, CategoryTopFragment.class).getView());
        assertNotNull(FrontPageFixture.rowText(hot, 0, "Old Harbor"));
        assertNotNull(FrontPageFixture.rowText(hot, 1, "New Road"));
        // An inner count of 2 leaves out the footer and shows that Jazz Night was excluded.
        assertEquals(2, ((FooterAdapter) hot.getAdapter()).getInnerAdapter().getItemCount());

        ViewPager tabs = (ViewPager) detail.getView().findViewById(R.id.categoryDetailViewPager);
        FrontPageFixture.findText(detail.getView(), "最新").performClick();
        // The fragment for the newest list may not exist until the pager reaches page 1, so the
        // test waits for the page change, the fragment and its view together.
        FrontPageFixture.await(() -> tabs.getCurrentItem() == 1
                && FrontPageFixture.child(detail, CategoryNewFragment.class) != null
                && FrontPageFixture.child(detail, CategoryNewFragment.class).getView() != null);
        RecyclerView latest = list(FrontPageFixture.child(detail, CategoryNewFragment.class).getView());
        // New Road (addtime 300) comes before Old Harbor (addtime 100).
        assertNotNull(FrontPageFixture.rowText(latest, 0, "New Road"));
        assertNotNull(FrontPageFixture.rowText(latest, 1, "Old Harbor"));
        assertEquals(2, ((FooterAdapter) latest.getAdapter()).getInnerAdapter().getItemCount());
    }
}
