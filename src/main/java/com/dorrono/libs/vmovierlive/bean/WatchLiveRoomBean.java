/*
 * Room data for the viewer side, adding a PlayLinkBean play address to the fields it inherits from
 * LiveRoomBean.
 */
package com.dorrono.libs.vmovierlive.bean;

/**
 * 观众关联的直播房间
 */

public class WatchLiveRoomBean extends LiveRoomBean {

    private PlayLinkBean play_link;         //播放地址

    public PlayLinkBean getPlay_link() {
        return play_link;
    }

    public void setPlay_link(PlayLinkBean play_link) {
        this.play_link = play_link;
    }
}
