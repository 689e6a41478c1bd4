/*
 * Hosts a watch-live child fragment for the live id given in this fragment's arguments. The parent
 * copies "liveId" into the child's arguments, adds the child under the tag "liveFragment" when the
 * view is created, removes it when the view is destroyed, and forwards activity results to it. The
 * nested subclass checks admin status and creates a payment presenter when an RTMP URL arrives. It
 * passes activity results to that presenter and dismisses it on view destruction. It also handles
 * login rejection, a lost chat room, sharing, and chat and profile requests, as in the broadcast
 * host.
 */
package com.dorrono.magicbox.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.vmovierlive.fragment.LiveEndFragment;
import com.dorrono.libs.vmovierlive.fragment.WatchLiveFragment;
import com.dorrono.magicbox.utils.PayPresenter;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.VChatManager;

/**
 * Fragment which hosts live watch. Uses {@link com.zalneno.magicbox.R.layout#fragment_live_show}.
 */
public class LiveWatchFragment extends MagicBaseFragment {

    /**
     * Public tag, used here as the log tag.
     */
    public static final String LIVE_WATCH_TAG = LiveWatchFragment.class.getSimpleName();

    /**
     * Shared with MagicWatchLiveFragment.onChatRoomLost, which looks up and replaces the child in
     * this fragment's child manager.
     */
    private static final String LIVE_FRAGMENT_TAG = "liveFragment";

    private FragmentManager childFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the live show layout, so the child goes into the same live_broadcast_container
        // id.
        setContentLayoutRes(R.layout.fragment_live_show);

        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must be non-null here; a missing "liveId" comes back as null and is
        // passed on as null.
        MagicLog.info(LIVE_WATCH_TAG, "liveid : " + getArguments().getString("liveId"));
        Bundle args = new Bundle();
        args.putString("liveId", getArguments().getString("liveId"));

        // The child carries only the live id in its arguments.
        Fragment fragment = new MagicWatchLiveFragment();
        fragment.setArguments(args);
        // commit() schedules the add, and executePendingTransactions applies it before this method
        // returns.
        childFragmentManager.beginTransaction()
                .add(R.id.live_broadcast_container, fragment, LIVE_FRAGMENT_TAG)
                .commit();

        // immediately execute the pending add
        childFragmentManager.executePendingTransactions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Fragment fragment = childFragmentManager.findFragmentByTag(LIVE_FRAGMENT_TAG);
        if (fragment != null) {
            // commitAllowingStateLoss avoids the IllegalStateException that commit() throws once
            // state has been saved.
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results arriving through this hook are handed to the tagged child, whose
        // onActivityResult passes them to its payment presenter.
        super.dispatchActivityResult(requestCode, resultCode, data);

        MagicLog.info(LIVE_WATCH_TAG, "onResult");
        Fragment fragment = childFragmentManager.findFragmentByTag(LIVE_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Public and static so the framework can recreate it without a parent instance.
     */
    public static class MagicWatchLiveFragment extends WatchLiveFragment {

        /**
         * Null until onRtmpUrl runs and again after onDestroyView, so every use checks for null.
         */
        private PayPresenter payPresenter;

        @Override
        protected boolean isBroadcaster() {
            // Broadcaster status follows login state alone.
            return UserUtil.getInstance().isLoggedIn();
        }

        /**
         * When attached, starts a login; success calls onLoginSuccess, and any other result calls
         * onLoginFailure and pops the back stack.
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
                            FragmentHelper.findHelper(MagicWatchLiveFragment.this).popBackStack();
                        }
                    }
                }, "LoginFromLive");
            }
        }

        /**
         * Swaps this fragment for a LiveEndFragment under the same tag in the parent's child
         * manager and applies the swap immediately, even after state is saved.
         */
        @Override
        public void onChatRoomLost() {
            MagicLog.info(TAG3, "onGoToEndFragment");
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
            MagicLog.info(TAG3, "onClickShare");
            ShareLoginHelper.share(getActivity(), content, false, false, "0","");
        }

        /**
         * A missing current user counts as not an admin.
         */
        @Override
        public boolean isAdmin() {
            UserProfile user = UserUtil.getInstance().getCurrentUser();
            return user != null && user.isAdmin();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            MagicLog.info(TAG3, "onActivityResult : ");
            // Results are forwarded only after onRtmpUrl has created a presenter.
            if (payPresenter != null) {
                payPresenter.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRtmpUrl(String url) {
            // Each call builds and shows a new presenter for the given URL; the field keeps the
            // newest one.
            payPresenter = new PayPresenter(getActivity());
            payPresenter.show(url);
        }

        /**
         * The cast assumes this fragment is hosted as a child of LiveWatchFragment, whose delegate
         * opens the chat.
         */
        @Override
        protected void onChatMessage(String chatUserId) {
            VChatFragment fragment = new VChatFragment();
            VChatManager.getInstance()
                    .openChatWithUser(((LiveWatchFragment) getParentFragment()).delegate, this, fragment, chatUserId);
        }

        /**
         * Opens the chat user's profile, passed as "userId", through the parent's delegate.
         */
        @Override
        protected void onChatEvent(String chatUserId) {
            OthersUserInfoFragment fragment = new OthersUserInfoFragment();
            Bundle args = new Bundle();
            args.putString("userId", chatUserId);
            fragment.setArguments(args);
            ((LiveWatchFragment) getParentFragment()).delegate.startFragment(fragment);
        }

        /**
         * Dismissing and clearing the presenter stops later activity results from reaching it once
         * the view is gone.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (payPresenter != null) {
                payPresenter.dismiss();
                payPresenter = null;
            }
        }
    }
}
