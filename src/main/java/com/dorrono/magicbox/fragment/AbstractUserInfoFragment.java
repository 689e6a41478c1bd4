/*
 * Base fragment for a user profile screen with a collapsing header and a tabbed ViewPager.
 * onCreate caches the fragment helper, the user utility and the two gender drawables. onCreateView
 * inflates the layout, looks up the views and attaches two collapse listeners; the listener
 * instances are kept in listenerHolder so onDestroyView can remove the same objects. onViewCreated
 * styles the indicator and calls the subclass hooks initData and initViews. Only if a pager
 * adapter exists afterwards does it wire the tab clicks, the page callbacks and the first
 * selection, and onPageSelected with currentPage then keeps one tab label bold and disabled.
 */
package com.dorrono.magicbox.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.indicator.SquareViewPagerIndicator;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses fill in content through initData and initViews, and must set an adapter on
 * contentPager inside them for the tab wiring in onViewCreated to run.
 */
public abstract class AbstractUserInfoFragment extends Fragment implements ViewPager.OnPageChangeListener {

    protected TextView userProfileText;
    protected ViewPager contentPager;

    protected View chatIcon;
    protected View setIcon;
    protected TextView centerNameText;
    protected TextView titleUserName;
    protected TextView locationText;
    protected ImageView avatarView;
    protected ImageView othersChatView;
    protected View backIcon;

    protected TextView loginText;

    protected SquareViewPagerIndicator tabIndicator;
    protected ViewGroup indicatorContainer;

    /**
     * Index of the indicator child currently shown as selected. It starts at 0, so the first
     * onPageSelected call resets tab 0 before marking the new tab.
     */
    protected int currentPage;

    protected Context hostContext;
    protected FragmentHelper eventHelper;
    protected UserUtil appHelper;

    protected Drawable maleIcon;
    protected Drawable femaleIcon;

    protected View unreadTipView; // 未读提示小红点

    /**
     * Slot 0 holds the global-layout listener and slot 1 the offset listener.
     * bindCollapseListeners fills the slots and unbindCollapseListeners reads them back, so both
     * must see the same array.
     */
    private Object[] listenerHolder = new Object[2];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHelper = FragmentHelper.findHelper(this);
        appHelper = UserUtil.getInstance();
        hostContext = getActivity();
        Resources res = hostContext.getResources();
        maleIcon = res.getDrawable(R.mipmap.userinfo_sex_man);
        femaleIcon = res.getDrawable(R.mipmap.userinfo_sex_woman);
    }

    /**
     * Releases only what onCreate acquired; view references are cleared earlier, in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper = null;
        hostContext = null;
        maleIcon = null;
        femaleIcon = null;
        eventHelper = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        eventHelper.setStatusBarDarkIcon(false);
        View root = inflater.inflate(R.layout.fragment_userinfo, container, false);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) root.findViewById(R.id.collapse_toolbar);
        final AppBarLayout appBarLayout = (AppBarLayout) root.findViewById(R.id.userinfo_appbarlayout);
        // setOnApplyWindowInsetsListener exists on View only from API 20, hence the check. Passing
        // null removes any inset listener already installed on these two views.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            collapsingToolbarLayout.setOnApplyWindowInsetsListener(null);
            appBarLayout.setOnApplyWindowInsetsListener(null);
        }

        // The collapse listeners find their own views through root, so they can be bound before
        // the view fields below are assigned.
        bindCollapseListeners(root, collapsingToolbarLayout, appBarLayout, listenerHolder);

        userProfileText = (TextView) root.findViewById(R.id.userinfoUserProfile);
        contentPager = (ViewPager) root.findViewById(R.id.viewpager);

        chatIcon = root.findViewById(R.id.userinfoTitleChatIv);
        setIcon = root.findViewById(R.id.userinfoTitleSetIv);

        centerNameText = (TextView) root.findViewById(R.id.userinfoCenterNameTv);
        titleUserName = (TextView) root.findViewById(R.id.userinfoTitleUserNameTv);
        locationText = (TextView) root.findViewById(R.id.userinfoUserLocation);
        avatarView = (ImageView) root.findViewById(R.id.userinfoAvatar);
        othersChatView = (ImageView) root.findViewById(R.id.userinfoOthersChat);
        backIcon = root.findViewById(R.id.userinfoTitleBackIv);

        loginText = (TextView) root.findViewById(R.id.userinfoLoginTv);

        unreadTipView = root.findViewById(R.id.userinfoTitleUnreadTipView);
        indicatorContainer = (ViewGroup)root.findViewById(R.id.user_page_indicator_container);
        tabIndicator = (SquareViewPagerIndicator)root.findViewById(R.id.user_page_indicator);
        return root;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A transparent unselected color leaves only the selected slot visible. The 36dp slot
        // width is converted to pixels for the current screen density.
        tabIndicator.setOriginalColor(Color.TRANSPARENT);
        tabIndicator.setSelectedColor(0xFF31A0F8);
        tabIndicator.setSWidth(DensityUtil.dpToPx(getContext(), 36));
        // initData runs before initViews. Whatever adapter contentPager holds after both calls
        // decides whether the tab block below runs at all.
        initData();
        initViews();

        // With 2 pages the third indicator child is hidden, and with 3 pages it is shown; any
        // other count leaves it as the layout set it. getChildAt returns null past the end, so the
        // container must hold at least count children.
        if (null != contentPager.getAdapter()) {
            int count = contentPager.getAdapter().getCount();
            if (count == 2) {
                indicatorContainer.getChildAt(2).setVisibility(View.GONE);
            } else if (count == 3) {
                indicatorContainer.getChildAt(2).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < count; i++) {
                // The anonymous listener needs a final copy of the loop index; each tab then
                // jumps, with smooth scrolling, to its own page.
                final int pageIndex = i;
                indicatorContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contentPager.setCurrentItem(pageIndex, true);
                    }
                });
            }
            contentPager.addOnPageChangeListener(this);
            tabIndicator.setViewPager(contentPager);
            // The listener only fires on later changes, so the page that is already current is
            // marked by calling onPageSelected directly.
            onPageSelected(contentPager.getCurrentItem());
        }
    }

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The collapse views are not kept in fields, so the root is read here to look them up
        // again for unbinding.
        View root = getView();
        // The page listener is removed and the indicator is detached from the pager before both
        // references are dropped.
        contentPager.removeOnPageChangeListener(this);
        contentPager = null;
        tabIndicator.setViewPager(null);
        tabIndicator = null;
        indicatorContainer = null;

        userProfileText = null;
        contentPager = null;

        chatIcon = null;
        setIcon = null;

        centerNameText = null;
        titleUserName = null;
        locationText = null;
        avatarView = null;
        othersChatView = null;
        backIcon = null;

        loginText = null;

        unreadTipView = null;
        if (root != null) {
            final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) root.findViewById(R.id.collapse_toolbar);
            final AppBarLayout appBarLayout = (AppBarLayout) root.findViewById(R.id.userinfo_appbarlayout);
            unbindCollapseListeners(root, collapsingToolbarLayout, appBarLayout, listenerHolder);
            // A fresh array means the next view created binds into empty slots.
            listenerHolder = new Object[2];
        }
    }

    /**
     * Expects "yyyyMMdd". Null, empty or unparseable input returns 0; a parse failure is logged.
     * The year difference is less one when this year's birthday (month and day) has not yet come.
     */
    protected int calculateAge(String bornDate) {
        int age = 0;
        if (!TextUtils.isEmpty(bornDate)) {
            Calendar born = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            // Locale.US keeps the digit parsing of the fixed pattern independent of the device
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            try {
                Date date = dateFormat.parse(bornDate);
                born.setTime(date);
                Date currentDate = new Date();
                now.setTime(currentDate);
                age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
                // month*100+day orders dates by month, then by day. Calendar.MONTH counts from
                // zero: for a birth date of 20000815 the key is 7*100+15=715, and on March 1 the
                // key is 2*100+1=201. Since 201 < 715 the birthday is still to come, and one is
                // subtracted from the year difference.
                if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
            } catch (ParseException e) {
                MagicLog.error(e.getMessage());
            }
        }
        return age;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Enter and exit animations come from a shared utility, so this screen transitions like
        // the other fragments that use it.
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Every indicator child must be a TextView for these casts; getChildAt returns null for an
     * index out of range, which the checks skip. The selected tab is disabled, so its click
     * listener cannot fire while it is current, and it is shown bold.
     */
    @Override
    public void onPageSelected(int position) {
        if (indicatorContainer != null) {
            TextView lastItem = (TextView) indicatorContainer.getChildAt(currentPage);
            if (lastItem != null) {
                lastItem.setEnabled(true);
                lastItem.setTypeface(null, Typeface.NORMAL);
            }
            currentPage = position;
            TextView currentItem = (TextView) indicatorContainer.getChildAt(currentPage);
            if (currentItem != null) {
                currentItem.setEnabled(false);
                currentItem.setTypeface(null, Typeface.BOLD);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Being static, the anonymous listeners capture only the views passed in and not the fragment.
     */
    private static void bindCollapseListeners(final View root, final CollapsingToolbarLayout collapsingToolbarLayout, final AppBarLayout appBarLayout, Object[] listenerHolder) {
        final ViewGroup contentLayout = (ViewGroup) root.findViewById(R.id.userInfocontentLayout);
        final View centerNameView = contentLayout.findViewById(R.id.userinfoCenterNameTv);

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                        /*
                        因为标题栏有两个，所以这里需要把中间标题折叠的位置计算出来
                        centerNameView.getTop() 是中间标题距离顶部的偏移量。
                        (titleAreaHeight - centerNameView.getHeight())/2 是标题栏高度和中间标题高度的差值的一半。
                        以上两个数字相减可以得到本来CollapsingToolbar折叠时中间标题应该滚到的地方，
                        再按滚动总高度换算成视差系数。
                         */
                int verticalGap = centerNameView.getTop() - (root.getResources().getDimensionPixelSize(R.dimen.title_height) - centerNameView.getHeight()) / 2;
                // Worked example: a gap of 300px with a scroll range of 600px gives 1 - 300/600 =
                // 0.5.
                int scrollRange = appBarLayout.getTotalScrollRange();
                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) contentLayout.getLayoutParams();
                float targetMultiplier = layoutParams.getParallaxMultiplier();
                float expectMultiplier = 1.0f - ((float) verticalGap) / scrollRange;
                // onGlobalLayout runs after every layout pass, and setLayoutParams requests a new
                // layout. Writing the params only when the exact float value differs prevents a
                // layout loop.
                if (Float.compare(targetMultiplier, expectMultiplier) == 0) {
                    MagicLog.debug("onGlobalLayout", "no change");
                } else {
                    MagicLog.debug("onGlobalLayout", "need to change");
                    layoutParams.setParallaxMultiplier(expectMultiplier);
                    contentLayout.setLayoutParams(layoutParams);
                }
            }
        };

        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        listenerHolder[0] = layoutListener;

        AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (expanded) to -totalRange (collapsed). For example,
                // -150 of 600 gives 1 - 0.25 = 0.75. The clamp keeps alpha in [0, 1], and the
                // totalRange > 0 guard avoids dividing by zero. Every child except the center name
                // fades by this alpha, so the center name stays opaque.
                float totalRange = appBarLayout.getTotalScrollRange();
                if (totalRange > 0) {
                    float alpha = verticalOffset / totalRange;
                    alpha = 1 + alpha;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    if (alpha > 1) {
                        alpha = 1;
                    }
                    int childCount = contentLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = contentLayout.getChildAt(i);
                        if (child != centerNameView) {
                            ViewCompat.setAlpha(child, alpha);
                        }
                    }
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        listenerHolder[1] = offsetChangedListener;
    }

    /**
     * Removes the exact listener instances stored by bindCollapseListeners.
     * removeGlobalOnLayoutListener is the older name of removeOnGlobalLayoutListener and exists on
     * all API levels.
     */
    private static void unbindCollapseListeners(final View root, final CollapsingToolbarLayout collapsingToolbarLayout, final AppBarLayout appBarLayout, Object[] listenerHolder) {
        final ViewGroup contentLayout = (ViewGroup) root.findViewById(R.id.userInfocontentLayout);

        final View centerNameView = contentLayout.findViewById(R.id.userinfoCenterNameTv);

        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = (ViewTreeObserver.OnGlobalLayoutListener)listenerHolder[0];
        AppBarLayout.OnOffsetChangedListener listener = (AppBarLayout.OnOffsetChangedListener)listenerHolder[1];
        contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        appBarLayout.removeOnOffsetChangedListener(listener);
    }
    /**
     * Pages and titles are kept in two parallel lists, and addPage appends to both, so index i in
     * each list refers to the same page. addPage does not notify the pager, so pages should be
     * added before the adapter is set.
     */
    protected static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
