/*
 * Chat room variant that shows the camera and share controls and hides the gift button, then
 * filters clicks before the base handler sees them.
 */
package com.dorrono.libs.vmovierlive.chat.room;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zalneno.magicbox.res.R;

public class ChatRoomFullPresenter extends ChatRoomPresenter {

    public ChatRoomFullPresenter(Fragment fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    public void initViews() {
        super.initViews();

        cameraBeautyView.setVisibility(View.VISIBLE);
        cameraChangeView.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        giftButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Avatar and background taps stop here, so no user card opens and no like is sent; every
        // other click falls through to the base handler.
        if (id == R.id.chatRoomTopAvatar || v == rootView) {
            //no op
        } else {
            super.onClick(v);
        }
    }
}
