/*
 * Reuses the chat library's ChatFragment unchanged, except that its enter and exit transitions
 * come from FragmentAnimationUtils.
 */
package com.dorrono.magicbox.fragment;

import android.view.animation.Animation;

import com.dorrono.libs.chatlib.ui.ChatFragment;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;

public class ChildChatFragment extends ChatFragment {

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }
}
