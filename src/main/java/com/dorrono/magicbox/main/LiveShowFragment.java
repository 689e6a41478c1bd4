/*
 * Hosts a live broadcast as a child fragment in the live_broadcast_container, under the tag
 * "liveFragment". The parent adds the child when its view is created, unless the child manager
 * restored one; it removes the child when the view is destroyed. It forwards permission results to
 * the child and asks it to restart its stream on notifyReady. The nested subclass supplies app
 * behaviour: broadcaster status from login state, a login prompt when joining is rejected,
 * swapping in an end page when the chat room is lost, sharing, and opening chat or profile pages
 * through the parent's delegate.
 */
package com.dorrono.magicbox.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.vmovierlive.fragment.LiveBroadcastFragment;
import com.dorrono.libs.vmovierlive.fragment.LiveEndFragment;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.VChatManager;

/**
 * Fragment which hosts the live broadcast. Uses {@link com.zalneno.magicbox.R.layout#fragment_live_show}.
 */
public class LiveShowFragment extends MagicBaseFragment {

    /**
     * Public tag, used here as the log tag.
     */
    public static final String LIVE_SHOW_TAG = LiveShowFragment.class.getSimpleName();

    /**
     * The child manager lookups use this tag, and so does the nested class through
     * getFragmentManager, which for a child fragment is this fragment's child manager.
     */
    private static final String LIVE_FRAGMENT_TAG = "liveFragment";

    /**
     * Cached in onCreate and used for every child transaction here.
     */
    private FragmentManager childFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayoutRes(R.layout.fragment_live_show);
        delegate.setOrientation(1);

        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child receives an empty arguments bundle.
        Bundle args = new Bundle();

        // use magic live fragment, unless the child manager already restored the current child
        if (savedInstanceState == null || childFragmentManager.findFragmentByTag(LIVE_FRAGMENT_TAG) == null) {
            Fragment fragment = new MagicLiveBroadcastFragment();
            fragment.setArguments(args);
            // commit() only schedules the transaction, so the executePendingTransactions call that
            // follows makes the child findable by tag before this method returns.
            childFragmentManager.beginTransaction()
                    .add(R.id.live_broadcast_container, fragment, LIVE_FRAGMENT_TAG)
                    .commit();

            // immediately execute the pending add
            childFragmentManager.executePendingTransactions();
        }

        // The screen stays awake only while this view is attached and visible.
        view.setKeepScreenOn(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // commitAllowingStateLoss is used because onDestroyView can run after state has been
        // saved, where a plain commit() throws IllegalStateException.
        Fragment fragment = childFragmentManager.findFragmentByTag(LIVE_FRAGMENT_TAG);
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach this parent fragment and are forwarded by hand to the child.
        Fragment fragment = childFragmentManager.findFragmentByTag(LIVE_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If the tagged child is a LiveBroadcastFragment, its stream is restarted and navigation stops
     * there; otherwise, including when no child is found, the MagicBaseFragment back handling
     * runs.
     */
    @Override
    public void notifyReady() {
        MagicLog.info(LIVE_SHOW_TAG, "onBackPressed");

        Fragment fragment = childFragmentManager.findFragmentByTag(LIVE_FRAGMENT_TAG);
        if (fragment instanceof LiveBroadcastFragment) {
            ((LiveBroadcastFragment) fragment).restartStream();
        } else {
            super.notifyReady();
        }
    }

    /**
     * Public and static so the framework can recreate it without a parent instance.
     */
    public static class MagicLiveBroadcastFragment extends LiveBroadcastFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        protected boolean isBroadcaster() {
            // Broadcaster status follows login state alone.
            return UserUtil.getInstance().isLoggedIn();
        }

        /**
         * When attached, starts a login; success calls onLoginSuccess, and any other result calls
         * onLoginFailure and pops the back stack. When detached, nothing happens.
         */
        @Override
        protected void onJoinRejected() {
            if (getActivity() != null) {
                ShareLoginHelper.login(getActivity(), new ShareLoginHelper.LoginCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            onLoginSuccess();
                        } else {
                            onLoginFailure();
                            FragmentHelper.findHelper(MagicLiveBroadcastFragment.this).popBackStack();
                        }
                    }
                }, "LoginFromLive");
            }
        }

        /**
         * Replaces this fragment, found under the shared tag, with a LiveEndFragment under the
         * same tag, so the parent's later lookups and removal target the end page.
         * commitAllowingStateLoss tolerates a saved state, and executing pending transactions
         * applies the swap immediately.
         */
        @Override
        public void onChatRoomLost() {
            Logger2.info(TAG2, "onGoToEndFragment");
            FragmentManager fm = getFragmentManager();
            Fragment liveFragment = fm.findFragmentByTag(LIVE_FRAGMENT_TAG);

            FragmentTransaction ft = fm.beginTransaction();
            if (liveFragment != null) {
                ft.remove(liveFragment);
            }
            ft.add(R.id.live_broadcast_container, new LiveEndFragment(), LIVE_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
            fm.executePendingTransactions();
        }

        @Override
        public void share(ShareManager.ShareContent content) {
            ShareLoginHelper.share(getActivity(), content, false, false, "0","");
        }

        /**
         * The cast assumes this fragment is hosted as a child of LiveShowFragment; the parent's
         * delegate opens the chat.
         */
        @Override
        protected void onChatMessage(String chatUserId) {
            VChatFragment fragment = new VChatFragment();
            VChatManager.getInstance()
                    .openChatWithUser(((LiveShowFragment) getParentFragment()).delegate, this, fragment, chatUserId);
        }

        /**
         * Opens the profile of the chat user, passed as "userId", through the parent's delegate.
         */
        @Override
        protected void onChatEvent(String chatUserId) {
            OthersUserInfoFragment fragment = new OthersUserInfoFragment();
            Bundle args = new Bundle();
            args.putString("userId", chatUserId);
            fragment.setArguments(args);
            ((LiveShowFragment) getParentFragment()).delegate.startFragment(fragment);
        }
    }
}
