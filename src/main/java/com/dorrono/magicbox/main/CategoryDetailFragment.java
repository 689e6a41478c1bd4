/*
 * Shows one category in a two-page ViewPager whose pages are a top-list fragment and a newest-list
 * fragment, both built in onCreate with the category id. The row of tab views drives the pager by
 * click, and the pager's page-change callback restyles those tabs, so both stay in step. The view
 * fields live only between onViewCreated and onDestroyView, while the page fragments and the
 * category outlive the view.
 */
package com.dorrono.magicbox.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.magicbox.fragment.CategoryNewFragment;
import com.dorrono.magicbox.fragment.CategoryTopFragment;

/**
 * One category: its name in the title bar and two tabs, the category's Top 10 and its newest
 * videos. The tab pages are child fragments that navigate through this screen's helper.
 */
public class CategoryDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private CategoryItem category;
    private CategoryTopFragment topFragment;
    private CategoryNewFragment newFragment;
    private ViewPager viewPager;
    private ViewGroup tabContainer;

    /**
     * Must be called before the fragment is started.
     */
    public void setCategory(CategoryItem category) {
        // onCreate reads this once for the title and both pages' ids; if it is still null there,
        // the title is empty and neither page gets an id.
        this.category = category;
    }

    public CategoryItem getCategory() {
        return category;
    }

    public FragmentHelper getFragmentHelper() {
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_category_detail);
        MagicTitleBar titleBar = delegate.getTitleBar();
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        titleBar.setTitle(category != null ? category.getName() : "");
        delegate.setStatsLabel("Category Detail");

        // The page fragments are made once per fragment instance, so they survive view recreation
        // and the adapter hands back these same objects.
        topFragment = new CategoryTopFragment();
        newFragment = new CategoryNewFragment();
        if (category != null) {
            topFragment.setCategoryId(category.getCategoryId());
            newFragment.setCategoryId(category.getCategoryId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabContainer = (ViewGroup) view.findViewById(R.id.categoryDetailTabContainer);
        viewPager = (ViewPager) view.findViewById(R.id.categoryDetailViewPager);
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // Child i of the tab row selects page i, so the children must be in the pager's page
        // order, one per page; onPageSelected also casts each child to TextView.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            final int index = i;
            tabContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, true);
                }
            });
        }
        // A newly added listener is not told the starting page, so the tabs are styled for it here
        // by hand.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before dropping the references keeps the pager from calling onPageSelected
        // once tabContainer is null.
        viewPager.removeOnPageChangeListener(this);
        viewPager = null;
        tabContainer = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The selected tab is bold and takes no clicks.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            tab.setEnabled(i != position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a page not yet in the child
            // FragmentManager; position 0 is the top list and any other position the newest list.
            return position == 0 ? topFragment : newFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two fragments getItem can return.
            return 2;
        }
    }
}
