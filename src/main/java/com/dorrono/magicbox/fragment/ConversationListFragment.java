/*
 * Adds item handling to the chat library's conversation list. A tap opens a VChatFragment for that
 * conversation's user, through the FragmentHelper of the parent MessageFragment. A long press
 * shows a ConfirmDialog and deletes the conversation through Easemob's EMChatManager only on the
 * positive button. Resume and pause report "Message Chat" page start and end to PostStatsUtil.
 */
package com.dorrono.magicbox.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.easemob.chat.EMChatManager;
import com.zalneno.magicbox.R;
import com.dorrono.libs.chatlib.ui.BaseConversationListFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.magicbox.main.MessageFragment;
import com.dorrono.magicbox.main.VChatFragment;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;

public class ConversationListFragment extends BaseConversationListFragment {

    @Override
    protected void registerListeners() {
        // The base registration runs first; an AdapterView holds one item click listener and one
        // long click listener, so the ones set here replace any the base set for those events.
        super.registerListeners();
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation's user name is what identifies the chat to open.
                String username = conversationList.getItem(position).getUserName();

                VChatFragment child = new VChatFragment();
                // The fragment must sit inside a MessageFragment, or this cast fails when an item
                // is tapped.
                FragmentHelper navigator = ((MessageFragment)getParentFragment()).getFragmentHelper();
                Bundle bundle = new Bundle();
                // The new chat screen gets the user name under "userId" and a chat type of 1.
                bundle.putString("userId", username);
                bundle.putInt("chatType", 1);
                child.setArguments(bundle);
                navigator.startFragment(child);
            }
        });

        conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        final String username = conversationList.getItem(position).getUserName();
                        // Nothing is deleted until the user confirms; the negative button simply
                        // closes the dialog.
                        ConfirmDialog.create(getActivity())
                                .setMessage(getString(R.string.chat_delete_currentconversation))
                                .setListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // The user name was captured on the long press, so the
                                        // conversation the user pressed is the one deleted.
                                        EMChatManager.getInstance().deleteConversation(username);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                }).show();
                        // Returning true consumes the long press, so no tap is also delivered for
                        // it.
                        return true;
                    }
                }
        );
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    @Override
    public void onPause() {
        super.onPause();
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Message Chat");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Message Chat");
    }
}
