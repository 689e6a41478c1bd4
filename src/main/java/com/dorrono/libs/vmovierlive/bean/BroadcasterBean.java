/*
 * Holds a live room's broadcaster (id, nickname and avatar address) in plain fields with getters
 * and setters. toString joins all three into one line, and a null field prints as the text null.
 */
package com.dorrono.libs.vmovierlive.bean;

/**
 * 直播房间的主播信息, the room's "broadcaster" object.
 */

public class BroadcasterBean {

    private String uid;                                    //主播id
    private String username;                               //主播昵称
    private String avatar;                                 //头像地址

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "BroadcasterBean { uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                " }";
    }
}
