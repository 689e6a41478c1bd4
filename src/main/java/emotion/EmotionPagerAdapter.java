/*
 * Hands a ViewPager a fixed list of ready-made GridViews. Each page's view is also its key object,
 * so instantiateItem adds the stored grid and returns it, and destroyItem detaches that same grid,
 * which stays in the list for the next time the page is shown.
 */
package emotion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of the comment bar's emotion pager: one GridView of emotions a page, in the order given.
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private ArrayList<GridView> pages;

    public EmotionPagerAdapter(ArrayList<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
