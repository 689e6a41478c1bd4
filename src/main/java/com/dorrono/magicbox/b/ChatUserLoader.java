/*
 * Supplies chat user profiles through the shared UserUtil: getUser resolves from local or cached
 * data, fetchUser from the network, each as a Promise.
 */
package com.dorrono.magicbox.b;

import com.dorrono.libs.chatlib.delegate.StatusListener;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import me.tangye.utils.async.Promise;

public class ChatUserLoader implements StatusListener {
    @Override
    public Promise<UserProfile> getUser(String userName) {
        return UserUtil.getInstance().getUserLocalOrCache(userName);
    }

    @Override
    public Promise<UserProfile> fetchUser(String userName) {
        return UserUtil.getInstance().fetchUserFromNetwork(userName);
    }
}
