/*
 * Holds a chat user's RongIM UserInfo (id, name and avatar) together with an admin flag and two
 * counters. It is built either from raw values or from a logged-in UserProfile. LiveChatKit keys
 * the saved token on this user id and attaches the UserInfo to each message it sends.
 */
package com.dorrono.libs.vmovierlive.chat.kit;

import android.net.Uri;
import android.support.annotation.NonNull;

import io.rong.imlib.model.UserInfo;

import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

public class LiveChatUser {

    /**
     * Final, so the id, name and avatar are fixed at construction; only the admin flag and the
     * counters can change.
     */
    private final UserInfo userInfo;

    private boolean admin;

    //用户消费的数量
    private long consumeAmount;

    //用户剩余的数量
    private long amount;

    /**
     * 构造方法
     *
     * @param id          用户id
     * @param name        用户名
     * @param portraitUri 头像地址
     */
    public LiveChatUser(String id, String name, Uri portraitUri) {
        // This constructor leaves admin false and both counters at 0.
        userInfo = new UserInfo(id, name, portraitUri);
    }

    /**
     * 以登录用户对象进行构造
     *
     * @param user 登录用户
     */
    public LiveChatUser(@NonNull UserProfile user) {

        String avatar = user.getAvatar();
        // A null avatar is replaced with an empty string because Uri.parse needs a non-null
        // string.
        if (avatar == null) {
            avatar = "";
        }
        userInfo = new UserInfo(user.getUid(), user.getName(), Uri.parse(avatar));
        this.admin = user.isAdmin();
    }

    public UserInfo getUserInfo() {

        return userInfo;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }


    public long getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(long consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {

        return "LiveChatUser{ " +
                "  userid=" + userInfo.getUserId() +
                "   userName=" + userInfo.getName() +
                "   avatarUrl=" + userInfo.getPortraitUri() +
                "   consumeAmount=" + consumeAmount +
                "   Amount=" + amount +
                "   isAdmin=" + admin +
                '}';
    }
}
