/*
 * Carries the single RTMP play address of a live room, with a getter, setter and one-line
 * toString.
 */
package com.dorrono.libs.vmovierlive.bean;

/**
 * 观看端的播放地址, the room's "play_link" object.
 */

public class PlayLinkBean {

    private String rtmp;                                   //rtmp播放地址

    public String getRtmp() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    @Override
    public String toString() {
        return "PlayLinkBean { rtmp='" + rtmp + "' }";
    }
}
