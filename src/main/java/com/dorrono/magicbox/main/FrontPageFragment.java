/*
 * Hosts two child fragments in one container and switches between them by hiding and showing, so
 * each tab keeps its state once created; the chosen tab is kept in currentTab and saved across
 * recreation. While resumed it registers its dialog as the UpdateManager's prompter and checks
 * RankAppUtil for a pending rating request, and it unregisters on pause. Activity results are
 * forwarded to the home tab, and the home title bar leads to the settings.
 */
package com.dorrono.magicbox.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.magicbox.fragment.FaxianFragment;
import com.dorrono.magicbox.fragment.MoliheFragment;
import com.dorrono.magicbox.utils.RankAppUtil;
import com.dorrono.magicbox.utils.UnReadService;
import com.dorrono.magicbox.utils.UpdateManager;

/**
 * The app's front page: two tabs, the home cards (MoliheFragment) and discover (FaxianFragment),
 * held as child fragments and switched by the tab bar at the bottom. The tabs reach the title bar
 * and the window through getHostActivity(). It also opens the settings, offers a found update and
 * asks once for a rating after a few shares.
 */
public class FrontPageFragment extends BaseFragment implements View.OnClickListener {

    public static final int TAB_HOME = 0;
    public static final int TAB_DISCOVER = 1;

    private static final String TAG_HOME = "frontpage_home";
    private static final String TAG_DISCOVER = "frontpage_discover";
    private static final String KEY_TAB = "frontpage_tab";

    /**
     * The tab to show when the view is built; onCreate restores it and onViewCreated applies it.
     */
    private int currentTab = TAB_HOME;
    private TextView homeTab;
    private TextView discoverTab;
    /**
     * Kept so a later prompt can see whether the earlier dialog is still on screen.
     */
    private ConfirmDialog updateDialog;

    private final UpdateManager.UpdatePrompter updatePrompter = new UpdateManager.UpdatePrompter() {
        @Override
        public void prompt(UpdateManager.UpdateInfo info, final UpdateManager.UpdateListener listener) {
            // Drops the prompt if the fragment is detached or a dialog is already showing, so
            // repeated prompts do not stack.
            if (getActivity() == null || (updateDialog != null && updateDialog.isShowing())) {
                return;
            }
            updateDialog = ConfirmDialog.create(getActivity());
            updateDialog.setTitle(getString(R.string.update_found, info.version));
            updateDialog.setMessage(info.description);
            updateDialog.setPositiveText(getString(R.string.update_now));
            updateDialog.setNegativeText(getString(R.string.update_later));
            updateDialog.setCancelable(!info.force);
            updateDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    // The later button reports onPause to the update listener and the now button
                    // reports onStart; what each does is left to UpdateManager.
                    listener.onPause();
                }

                @Override
                public void onPositiveClick() {
                    listener.onStart();
                }
            });
            updateDialog.show();
        }
    };

    public FrontPageFragment() {
    }

    /**
     * The helper of this page, through which the tabs set the title bar and the window and start
     * the next screens.
     */
    public FragmentHelper getHostActivity() {
        return delegate;
    }

    /** The home card preview (request 1004) answers here whether its card is to be deleted. */
    @Override
    protected void dispatchActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // The home tab exists only after it has first been selected, so the result is dropped
        // while it is absent; the discover tab never receives one.
        Fragment home = getChildFragmentManager().findFragmentByTag(TAG_HOME);
        if (home instanceof MoliheFragment) {
            ((MoliheFragment) home).handleDeleteResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_frontpage);
        delegate.setPageName("Front Page");
        if (savedInstanceState != null) {
            // Falls back to the home tab if the saved state holds no tab.
            currentTab = savedInstanceState.getInt(KEY_TAB, TAB_HOME);
        }
        if (UserUtil.getInstance().isLoggedIn()) {
            UnReadService.instance.getUnReadMsgNumFromServer(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeTab = (TextView) view.findViewById(R.id.frontpage_tab_home);
        discoverTab = (TextView) view.findViewById(R.id.frontpage_tab_discover);
        homeTab.setOnClickListener(this);
        discoverTab.setOnClickListener(this);
        // Also creates the tab's fragment if the child FragmentManager does not already hold it
        // from before.
        selectTab(currentTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and cleared in onPause, so update prompts only reach this page while it
        // is in the foreground.
        UpdateManager.setUpdateHandler(updatePrompter);
        // Checked on every resume, so coming back from another screen can open the rating page
        // whenever the request is pending.
        if (RankAppUtil.getInstance() != null && RankAppUtil.getInstance().consumeRatingRequest()) {
            delegate.pushFragment(activity.instantiateFragment(RankAppFragment.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UpdateManager.setUpdateHandler(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a recreated page reopens on the same tab.
        outState.putInt(KEY_TAB, currentTab);
    }

    @Override
    public void onDestroyView() {
        // The tab views belong to the destroyed view; selectTab must not be called until
        // onViewCreated sets them again.
        homeTab = null;
        discoverTab = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frontpage_tab_home) {
            selectTab(TAB_HOME);
        } else if (id == R.id.frontpage_tab_discover) {
            selectTab(TAB_DISCOVER);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows one tab and hides the other; each tab is created the first time it is shown.
     */
    public void selectTab(int tab) {
        // Any value other than TAB_HOME takes the discover branch.
        currentTab = tab;
        FragmentManager manager = getChildFragmentManager();
        // Looked up by tag rather than held in fields, so fragments the child FragmentManager
        // restores after recreation are reused instead of added twice.
        Fragment home = manager.findFragmentByTag(TAG_HOME);
        Fragment discover = manager.findFragmentByTag(TAG_DISCOVER);
        FragmentTransaction transaction = manager.beginTransaction();
        // Example: the first switch to discover hides home and adds FaxianFragment; switching back
        // hides it and shows the existing home, so both stay alive from then on.
        if (tab == TAB_HOME) {
            showHomeTitle();
            if (discover != null) {
                transaction.hide(discover);
            }
            if (home == null) {
                transaction.add(R.id.frontpage_container, new MoliheFragment(), TAG_HOME);
            } else {
                transaction.show(home);
            }
        } else {
            if (home != null) {
                transaction.hide(home);
            }
            if (discover == null) {
                transaction.add(R.id.frontpage_container, new FaxianFragment(), TAG_DISCOVER);
            } else {
                transaction.show(discover);
            }
        }
        // Does not throw if the state has already been saved, at the cost that this change may be
        // missing from that saved state.
        transaction.commitAllowingStateLoss();
        homeTab.setSelected(tab == TAB_HOME);
        discoverTab.setSelected(tab == TAB_DISCOVER);
        // Selection and colour are set for both tabs each time, so the tab being left is always
        // reset.
        homeTab.setTextColor(tab == TAB_HOME ? 0xFF31A0F8 : 0xFF666666);
        discoverTab.setTextColor(tab == TAB_DISCOVER ? 0xFF31A0F8 : 0xFF666666);
    }

    /**
     * The home tab's title bar: the app's name and the way to the settings. The discover tab puts
     * its own tab indicator there.
     */
    private void showHomeTitle() {
        MagicTitleBar titleBar = delegate.getTitleBar();
        titleBar.setFlags(MagicTitleBar.FLAG_TITLE_CENTERED | MagicTitleBar.FLAG_OPTIONS);
        titleBar.setTitle(getString(R.string.frontpage_tab_home));
        titleBar.setOptions(MagicTitleBar.TitleBarOption.createTextOption(getString(R.string.frontpage_setting)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap pushes a fresh SettingFragment made by the activity.
                        delegate.pushFragment(activity.instantiateFragment(SettingFragment.class));
                    }
                });
    }
}
