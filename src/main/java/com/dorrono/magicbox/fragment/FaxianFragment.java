/*
 * Runs as a child of FrontPageFragment and hosts a four-page ViewPager whose tab indicator lives
 * in the host's shared title bar as a custom view. onCreate takes the host helper and title bar
 * from the parent, and onViewCreated wires the pager, builds the indicator once and applies the
 * current selection. onPageSelected restyles the tabs and reports a stats event for most pages. An
 * unread dot is driven by H5ActivityStateManager, whose listener is added in onViewCreated and
 * removed in onDestroyView. A static counter and finalize log when each instance is created and
 * when it is collected.
 */
package com.dorrono.magicbox.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.view.indicator.SquareViewPagerIndicator;
import com.dorrono.magicbox.main.FrontPageFragment;
import com.dorrono.magicbox.utils.H5ActivityStateManager;

public class FaxianFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, H5ActivityStateManager.H5ActivityListener {

    private FrontPageFragment frontPageFragment;

    private MagicTitleBar titleBar;

    /**
     * Equal to the adapter's page count of 4, so every page is kept alive once created.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 4;

    private ViewPager viewPager;
    private SquareViewPagerIndicator indicator;

    private static final String TAG = "FaxianFragment";
    private FragmentHelper frontPageHelper;
    private MagicTvFragment magicTvFragment;
    private DiscoveryFragment discoveryFragment;
    private CategoryFragment categoryFragment;
    private MXingWebFragment webFragment;

    private View unreadDot;

    /**
     * Each new instance takes the next counter value, for example 3 for the third instance created
     * in the process.
     */
    public int instanceId = ++instanceCount;
    public static int instanceCount = 0;
    {
        // Instance initializers run after the field initializers above, so instanceId is already
        // assigned here.
        MagicLog.warn(TAG, "I am Created -- > " + instanceId);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        MagicLog.warn(TAG, "I am GCed -- > " + instanceId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        MagicLog.debug("faxian onCreate");
        // Read before super.onCreate, but the parent check runs only after it; a fragment without
        // a parent throws IllegalStateException.
        frontPageFragment = (FrontPageFragment) getParentFragment();
        super.onCreate(savedInstanceState);
        if (frontPageFragment == null) {
            throw new IllegalStateException("This fragment should be a child fragment");
        }
        frontPageHelper = frontPageFragment.getHostActivity();
        titleBar = frontPageHelper.getContentHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MagicLog.debug("faxian onCreateView");
        return inflater.inflate(R.layout.faxian_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        H5ActivityStateManager.getInstance().addListener(this);
        titleBar.setFlags(MagicTitleBar.FLAG_CUSTOM_VIEW);
        frontPageHelper.setStatusBarDarkIcon(true);

        viewPager = (ViewPager) view.findViewById(R.id.faxian_viewpager);

        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        viewPager.setAdapter(new FaxianPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(this);

        // The indicator is built only once per fragment instance; when the view is recreated, the
        // existing indicator is just rebound to the new pager below.
        if (indicator == null) {
            View titleIndicatorView = View.inflate(getContext(), R.layout.faxian_title_indicator, null);
            indicatorContainer = (ViewGroup) titleIndicatorView.findViewById(R.id.faxian_indicator_container);
            titleBar.setCustomView(titleIndicatorView);
            unreadDot = titleIndicatorView.findViewById(R.id.faxian_web_unreadview);

            indicator = (SquareViewPagerIndicator) titleIndicatorView
                    .findViewById(R.id.faxian_indicator);
            indicator.setOriginalColor(Color.TRANSPARENT);
            indicator.setSelectedColor(0xFF31A0F8);
            indicator.setSWidth(DensityUtil.dpToPx(getContext(), 36.0F));

            // Assumes the container has at least as many children as the adapter has pages; each
            // tab's listener reads the viewPager field, not a captured local.
            int childCount = viewPager.getAdapter().getCount();
            for (int i = 0; i < childCount; i++) {
                final int index = i;
                indicatorContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index, true);
                    }
                });
            }
        }
        indicator.setViewPager(viewPager);
        // Called by hand so the current tab is styled and its event is reported when the view
        // appears, not only on a swipe.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The title bar and status bar are shared with the host, so this fragment's flags are
            // applied again each time it is shown.
            titleBar.setFlags(MagicTitleBar.FLAG_CUSTOM_VIEW);
            frontPageHelper.setStatusBarDarkIcon(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(unreadDot != null) {
            // The dot shows while the state manager reports "not processed".
            unreadDot.setVisibility(H5ActivityStateManager.getInstance().isProcessed() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MagicLog.logCaller();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        H5ActivityStateManager.getInstance().removeListener(this);
        viewPager.removeOnPageChangeListener(this);
        viewPager = null;
        // The indicator outlives the view, so it is unbound from the destroyed pager.
        indicator.setViewPager(null);
        MagicLog.debug("faxian", "onDestroyView");
    }

    private ViewGroup indicatorContainer;
    /**
     * Starts at 0 and tracks the styled tab, so the previous tab can be reset when the page
     * changes.
     */
    private int selectedIndex;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (indicatorContainer != null) {
            // Moving from page 0 to 2 re-enables tab 0 in a normal typeface and disables tab 2 in
            // bold, so the disabled state marks the selection.
            TextView oldTab = (TextView) indicatorContainer.getChildAt(selectedIndex);
            if (oldTab != null) {
                oldTab.setEnabled(true);
                oldTab.setTypeface(null, Typeface.NORMAL);
            }
            selectedIndex = position;
            TextView newTab = (TextView) indicatorContainer.getChildAt(selectedIndex);
            if (newTab != null) {
                newTab.setEnabled(false);
                newTab.setTypeface(null, Typeface.BOLD);
            }
        }
        // 统计
        if (position == 0) {
            // 发现页面—热点
            PostStatsUtil.getInstance().reportEvent(getActivity(), "FindTab_Hot");
        } else if (position == 1) {
            // 发现页面—M星tv
        } else if (position == 2) {
            // 发现页面-分类
            PostStatsUtil.getInstance().reportEvent(getActivity(), "FindTab_Category");
        } else if (position == 3) {
            // M站
            PostStatsUtil.getInstance().reportEvent(getActivity(), "FindTab_M");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStateChanged(boolean h5Processed) {
        if(unreadDot != null) {
            // Updates the dot directly from the listener's flag.
            unreadDot.setVisibility(h5Processed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class FaxianPagerAdapter extends FragmentPagerAdapter {

        public FaxianPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created once and cached in its field, so repeated calls return the same
            // fragment; any position above 2 maps to the web page.
            if (position == 0) {
                if (discoveryFragment == null) {
                    discoveryFragment = new DiscoveryFragment();
                }
                return discoveryFragment;
            }
            if (position == 1) {
                if (magicTvFragment == null) {
                    magicTvFragment = new MagicTvFragment();
                }
                return magicTvFragment;
            }
            if (position == 2) {
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                }
                return categoryFragment;
            } else {
                if (webFragment == null) {
                    webFragment = new MXingWebFragment();
                }
                return webFragment;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
