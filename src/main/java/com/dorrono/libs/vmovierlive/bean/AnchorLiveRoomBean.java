/*
 * Room data for the broadcasting side, adding a push address to the fields it inherits from
 * LiveRoomBean.
 */
package com.dorrono.libs.vmovierlive.bean;

/**
 * 主播关联的直播房间
 */

public class AnchorLiveRoomBean extends LiveRoomBean {

    private String push_link;                              //推流地址

    public String getPush_link() {
        return push_link;
    }

    public void setPush_link(String push_link) {
        this.push_link = push_link;
    }
}
