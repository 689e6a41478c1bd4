/*
 * Supplies the logged-in user to LiveChatKit on a login event; when it returns null, that login
 * does not connect.
 */
package com.dorrono.libs.vmovierlive.chat.kit;

import android.support.annotation.Nullable;

import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

/**
 * 通过{@link LiveChatKit#setUserProvider}设置，在登录时向LiveChatKit提供当前用户；
 */
public interface NormalUserProvider {

    @Nullable
    UserProfile getNormalUser();
}
