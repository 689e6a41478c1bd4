/*
 * Shows a three-page message screen of chat conversations, received praises and received comments.
 * The user switches pages with a ViewPager or with three tabs in a custom title-bar indicator.
 * Unread dots come from EMChatManager for chat and from UnReadService.unreadInfo for praise and
 * notice. onPageSelected is the one place that styles the tabs and clears dots; the pager listener
 * calls it, and so does the code that builds the view. The current page is saved in onDestroyView
 * and restored on the next onViewCreated, and notifyReady reports whether anything is still
 * unread.
 */
package com.dorrono.magicbox.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.view.indicator.SquareViewPagerIndicator;
import com.dorrono.magicbox.fragment.ConversationListFragment;
import com.dorrono.magicbox.fragment.MeReceiveCommentListFragment;
import com.dorrono.magicbox.fragment.MeReceivePraiseListFragment;
import com.dorrono.magicbox.utils.UnReadService;
import com.dorrono.magicbox.videoplay.BaseVideoPlayFragment;

public class MessageFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener {
    /**
     * Key of the boolean result sent by notifyReady. It is true when the chat, praise and notice
     * counts are all zero or less.
     */
    public static final String EXTRA_HIDE_UNREAD_VIEW = "hide_unreadview";
    /**
     * 未读小红点
     */
    private View praiseUnreadView, noticeUnreadView, chatUnreadView;
    /**
     * TitleIndicator下的三个button
     */
    private TextView chatTab,praiseTab,noticeTab;
    private ViewPager viewPager;
    private SquareViewPagerIndicator indicator;
    private FrontPageFragment frontPageFragment;
    private MagicTitleBar titleBar;
    private ViewGroup indicatorContainer;
    /**
     * Saved by onDestroyView and used once in onViewCreated, which then resets both fields.
     */
    private int pendingPage = 0;
    private boolean pendingRestore = false;
    private int currentPage;
    /**
     * MessagePagerAdapter creates the page fragments lazily and keeps them here, so each position
     * always returns the same instance.
     */
    private Fragment conversationFragment;
    private Fragment praiseFragment;
    private MeReceiveCommentListFragment commentFragment;

    /**
     * Exposes the delegate inherited from BaseFragment.
     */
    public FragmentHelper getFragmentHelper() {
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_message);
        delegate.setOrientation(1);
        delegate.setStatusBarDarkIcon(true);
        titleBar = delegate.getContentHelper();
        // The custom view slot receives the indicator layout inflated in onViewCreated.
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_CUSTOM_VIEW);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewPager = (ViewPager)view.findViewById(R.id.message_viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        this.viewPager.setAdapter(new MessagePagerAdapter(this.getChildFragmentManager()));
        this.viewPager.addOnPageChangeListener(this);
        // With three pages and a limit of three, every page stays alive, so swiping never destroys
        // a list.
        this.viewPager.setOffscreenPageLimit(3);
        // The indicator and tab views are built once. When the view is recreated after the back
        // stack, only setViewPager below attaches the new pager.
        if(this.indicator == null) {
            View rootView = View.inflate(view.getContext(), R.layout.message_title_indicator, null);
            this.indicatorContainer = (ViewGroup)rootView.findViewById(R.id.message_indicator_container);
            titleBar.setCustomView(rootView);
            this.indicator = (SquareViewPagerIndicator)rootView.findViewById(R.id.message_indicator);
            this.indicator.setOriginalColor(0);
            this.indicator.setSelectedColor(-13524744);
            // The indicator width is given as 36dp and converted to pixels for the current screen
            // density.
            this.indicator.setSWidth(DensityUtil.dpToPx(view.getContext(), 36.0F));
            this.praiseUnreadView = indicatorContainer.findViewById(R.id.messageTitlePraiseUnReadView);
            this.noticeUnreadView = indicatorContainer.findViewById(R.id.messageTitleNoticeUnReadView);
            this.chatUnreadView = indicatorContainer.findViewById(R.id.messageTitleChatUnReadView);

            this.chatTab = (TextView)indicatorContainer.findViewById(R.id.messageTitleChatTv);
            this.praiseTab = (TextView)indicatorContainer.findViewById(R.id.messageTitlePraiseTv);
            this.noticeTab = (TextView)indicatorContainer.findViewById(R.id.messageTitleNoticeTv);

            // Only the praise and notice dots are set here; onResume sets the chat dot.
            this.setNoticeUnreadVisible(UnReadService.unreadInfo.getNoticeCount() > 0);
            this.setPraiseUnreadVisible(UnReadService.unreadInfo.getPraiseCount() > 0);
            this.chatTab.setOnClickListener(this);
            this.praiseTab.setOnClickListener(this);
            this.noticeTab.setOnClickListener(this);
        }

        this.indicator.setViewPager(this.viewPager);
        // A restored page wins. Otherwise, with no unread chat messages, the first page with
        // unread data is shown, praise before notice. Example: chat 0, praise 0, notice 5 gives
        // page 2; chat 3 gives page 0 whatever the other counts.
        if(this.pendingRestore) {
            this.onPageSelected(this.pendingPage);
            this.pendingRestore = false;
            this.pendingPage = 0;
        } else if(EMChatManager.getInstance().getUnreadMsgsCount() == 0){
            if(UnReadService.unreadInfo.getPraiseCount() > 0){
                onPageSelected(1);
            }else if(UnReadService.unreadInfo.getNoticeCount() > 0){
                onPageSelected(2);
            }else{
                onPageSelected(0);
            }
        } else {
            this.onPageSelected(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Set even when the pager is gone, in which case the next onViewCreated restores
        // pendingPage as 0.
        this.pendingRestore = true;
        if(this.viewPager != null) {
            this.pendingPage = this.viewPager.getCurrentItem();
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager = null;
        }
        this.indicator.setViewPager(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chat unread is read again on every resume, since it may change while the screen is
        // hidden.
        this.setChatUnreadVisible(EMChatManager.getInstance().getUnreadMsgsCount() > 0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The selected tab becomes bold and disabled, the others normal and enabled. Visiting praise
     * or notice hides that tab's dot; the chat dot is not cleared here. Positions outside 0 to 2
     * only move the pager.
     */
    public void onPageSelected(int position) {
        this.viewPager.setCurrentItem(position);
        this.currentPage = position;
        if(position == 0) {
            selectTab(chatTab);
            resetTab(praiseTab);
            resetTab(noticeTab);
        } else if(position == 1) {
            selectTab(praiseTab);
            resetTab(chatTab);
            resetTab(noticeTab);
            setPraiseUnreadVisible(false);
        } else if(position == 2) {
            selectTab(noticeTab);
            resetTab(praiseTab);
            resetTab(chatTab);
            setNoticeUnreadVisible(false);
        }
    }
    private void resetTab(TextView tv){
        if(tv != null){
            tv.setEnabled(true);
            tv.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void selectTab(TextView tv){
        if(tv != null){
            // A disabled view does not fire its click listener, so tapping the current tab does
            // nothing.
            tv.setEnabled(false);
            tv.setTypeface(null, Typeface.BOLD);
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void notifyReady() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_HIDE_UNREAD_VIEW, this.hasNoUnread());
        // Result code 2049 carries the unread flag back to the caller before the base class is
        // notified.
        delegate.setResult(2049, intent);
        super.notifyReady();
    }

    /**
     * Hides the keyboard first, then leaves the screen by popping the back stack.
     */
    @Override
    public void restart() {
        delegate.hideSoftInput();
        delegate.popBackStack();
    }

    private boolean hasNoUnread() {
        return EMChatManager.getInstance().getUnreadMsgsCount() <= 0 && UnReadService.unreadInfo.getNoticeCount() <= 0 && UnReadService.unreadInfo.getPraiseCount() <= 0;
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager; the tab styling follows through the pager's onPageSelected
        // callback.
        if(v == chatTab){
            this.viewPager.setCurrentItem(0);
        }else if(v == praiseTab){
            this.viewPager.setCurrentItem(1);
        }else if(v == noticeTab){
            this.viewPager.setCurrentItem(2);
        }
    }

    private void setChatUnreadVisible(boolean isVisible) {
        if(this.chatUnreadView != null) {
            // INVISIBLE keeps the dot's layout space. The null checks cover calls made before the
            // indicator views exist.
            this.chatUnreadView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
        }
    }

    private void setPraiseUnreadVisible(boolean isVisible) {
        if(this.praiseUnreadView != null) {
            this.praiseUnreadView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
        }
    }

    private void setNoticeUnreadVisible(boolean isVisible) {
        if(this.noticeUnreadView != null) {
            this.noticeUnreadView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    protected void applyTransition(FragmentTransaction trans, BaseFragment from, BaseFragment to) {
        // Fades when coming from a video player screen; otherwise it uses the base transition.
        if(from instanceof BaseVideoPlayFragment){
            FragmentAnimations.applyFadeAnimations(trans, from, to);
        } else {
            super.applyTransition(trans, from, to);
        }
    }


    class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0, 1 and 2 map to the cached conversation, praise and comment fragments; any
         * other position gets a new empty Fragment. FragmentPagerAdapter calls this only when its
         * manager holds no fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(position == 0) {
                if(conversationFragment == null){
                    conversationFragment = new ConversationListFragment();
                }
                fragment = conversationFragment;
            } else if(position == 1) {
                if(praiseFragment == null){
                    praiseFragment = new MeReceivePraiseListFragment();
                }
                fragment = praiseFragment;
            }else if(position == 2){
                if(commentFragment == null){
                    commentFragment = new MeReceiveCommentListFragment();
                }
                fragment = commentFragment;
            } else {
                fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the three tabs handled in onPageSelected and onClick.
            return 3;
        }
    }
}
