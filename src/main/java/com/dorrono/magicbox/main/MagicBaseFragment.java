/*
 * Checks once, in onCreate, whether the activity already holds a FrontPageFragment. When none
 * exists, the fragment counts as standalone: it turns off keyboard handling, and back navigation
 * opens a new front page instead of the default behaviour.
 */
package com.dorrono.magicbox.main;

import android.os.Bundle;

import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;

/**
 * Base fragment that goes to the front page on back when no front page is open.
 */
public class MagicBaseFragment extends BaseFragment {

    /**
     * Set only in onCreate; a front page opened later does not change it.
     */
    private boolean isStandalone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrontPageFragment frontPage = activity.findFragment(FrontPageFragment.class);
        isStandalone = frontPage == null;
    }

    @Override
    protected boolean shouldHandleKeyboard() {
        return !isStandalone;
    }

    @Override
    public void notifyReady() {
        onBackNavigate();
    }

    protected void onBackNavigate() {
        if (isStandalone) {
            FrontPageFragment fragment = activity.instantiateFragment(FrontPageFragment.class);
            delegate.showFragment(fragment);
        } else {
            super.notifyReady();
        }
    }
}
