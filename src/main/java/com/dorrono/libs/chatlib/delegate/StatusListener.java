package com.dorrono.libs.chatlib.delegate;

import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

import me.tangye.utils.async.Promise;

/**
 * Supplied by the app: the profiles of chat peers, by user id.
 */
public interface StatusListener {

    /**
     * The profile kept on this device; rejects when there is none.
     */
    Promise<UserProfile> getUser(String userName);

    /**
     * The profile as the server has it now.
     */
    Promise<UserProfile> fetchUser(String userName);
}
