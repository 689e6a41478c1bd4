/*
 * Splash screen that, when it finishes, opens forwardUrl through WebSchemeRouter if one is given
 * and otherwise shows FrontPageFragment. Sharing builds its content from the splash info.
 */
package com.dorrono.magicbox.main;

import android.support.v4.app.FragmentTransaction;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.openscreen.OpenScreenFragment;
import com.dorrono.libs.magicbaselib.utils.openscreen.OpenScreenInfo;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.WebSchemeRouter;

public class OpenFragment extends OpenScreenFragment{
    @Override
    protected void navigateToMain(String forwardUrl) {
        if (forwardUrl!=null) {
            WebSchemeRouter.openUrl(forwardUrl, delegate,true, "3");
        } else {
            FrontPageFragment fragment = this.activity.instantiateFragment(FrontPageFragment.class);
            delegate.showFragment(fragment);
        }
    }

    @Override
    protected void share(OpenScreenInfo openScreenInfo) {
        ShareManager.ShareContent bodyFromOpenScreen = ShareLoginHelper.createShareBodyFromOpenScreen(openScreenInfo);
        ShareLoginHelper.share(getActivity(), bodyFromOpenScreen, false, false, "open", null);
    }

    @Override
    protected void applyTransition(FragmentTransaction trans, BaseFragment from, BaseFragment to) {
        // Every transition from this screen fades in and slides out to the bottom, whichever two
        // fragments are involved.
        trans.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_bottom);
    }



}
