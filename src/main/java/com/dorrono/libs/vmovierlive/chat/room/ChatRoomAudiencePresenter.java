/*
 * Audience variant of the chat room: after the base view setup it hides the camera beauty and
 * switch controls and shows the share and gift buttons.
 */
package com.dorrono.libs.vmovierlive.chat.room;

import android.support.v4.app.Fragment;
import android.view.View;

public class ChatRoomAudiencePresenter extends ChatRoomPresenter {

    public ChatRoomAudiencePresenter(Fragment fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    public void initViews() {
        super.initViews();

        cameraBeautyView.setVisibility(View.GONE);
        cameraChangeView.setVisibility(View.GONE);
        shareView.setVisibility(View.VISIBLE);
        giftButton.setVisibility(View.VISIBLE);
    }

}
