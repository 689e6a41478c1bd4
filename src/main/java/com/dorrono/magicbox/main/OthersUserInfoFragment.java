/*
 * Hosts a user's profile page in a child container. It picks the own-profile fragment when the
 * given id matches the logged-in user, and the other-user fragment otherwise. The child is created
 * once and is attached or detached along with this fragment's view, so it survives trips through
 * the back stack.
 */
package com.dorrono.magicbox.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.magicbox.fragment.AbstractUserInfoFragment;
import com.dorrono.magicbox.fragment.MeUserInfoImpl;
import com.dorrono.magicbox.fragment.OthersUserInfoImpl;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;

/**
 * 浏览别人的个人主页
 */
public class OthersUserInfoFragment extends BaseFragment {
    /**
     * Argument key holding the id of the profile to show.
     */
    public static final String EXTRA_USER_ID = "userId";

    /**
     * 对应的个人资料Fragment
     */
    private AbstractUserInfoFragment userInfoFragment;

    private String userId;

    /**
     * Stays false with no arguments, an empty id, or no logged-in user.
     */
    boolean isSelf=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setOrientation(1);
        delegate.setStatusBarDarkIcon(true);
        setContentLayoutRes(R.layout.fragment_othersuserinfo);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString(EXTRA_USER_ID);
            if (TextUtils.isEmpty(userId)) {
                // An empty id also skips the stats label below, and the other-user fragment is
                // then created with that empty id.
                return;
            }
            if(!UserUtil.getInstance().isLoggedIn()){
            isSelf=false;
            }else{
            // Exact, case-sensitive match against the logged-in user's id.
            isSelf = UserUtil.getInstance().getUid().equals(userId);
            }
        }

        delegate.setStatsLabel("Someone Homepage");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(userInfoFragment ==null) {
            //如果传入的用户ID就是自己的, 则用'我的'Fragment代替
            userInfoFragment =isSelf? new MeUserInfoImpl(): new OthersUserInfoImpl();
            // The other-user page needs the id; the own page gets only the from_other flag.
            if (!isSelf){
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                userInfoFragment.setArguments(bundle);
            }else{
                Bundle bundle =new Bundle();
                bundle.putBoolean("from_other",true);
                userInfoFragment.setArguments(bundle);
            }
        }
        // A child detached in onDestroyView is attached again; a new one is added to the
        // container.
        if (userInfoFragment.isDetached()) {
            ft.attach(userInfoFragment);
        } else if (!userInfoFragment.isAdded()) {
            ft.add(R.id.otheruserinfo_container, userInfoFragment);
        }
        ft.commit();
        // Runs the transaction now, so the child's view exists when this method returns.
        fm.executePendingTransactions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userInfoFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // commitAllowingStateLoss lets the detach go through even if state has already been
            // saved.
            ft.detach(userInfoFragment).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void applyTransition(FragmentTransaction trans, BaseFragment from, BaseFragment to) {
        if(from instanceof DetailVideoPlayFragment){
            // When opened from the detail player, the shared image animates from "sourceImage" to
            // "targetImage".
            FragmentAnimations.applySharedElementTransition(trans, from, to, "sourceImage", "targetImage");
        } else {
            super.applyTransition(trans, from, to);
        }
    }

}
