/*
 * Extends VideoDetail with one viewing of a video: how far playback got, when it was recorded, and
 * whether it is marked as synced with the server. HistoryUtil fills it from server pages and
 * database rows and maps it to history_tb columns.
 */
package com.dorrono.libs.magicbaselib.utils.history;

import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

/**
 * 观看信息对象
 */
public class HistoryInfo extends VideoDetail {
    private int playDuration;//播放进度
    private String videoId2;//视频ID这个用来决定观看哪个视频
    /**
     * The text form depends on who set it: addHistory stores seconds since the epoch,
     * loadFromDatabase the formatted create_time.
     */
    private String upTime;//更新时间
    /**
     * Starts false; HistoryUtil sets it true for items parsed from the server and for rows whose
     * sync column reads true.
     */
    private boolean synced = false;//是否同步到服务器

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getVideoId2() {
        return videoId2;
    }

    public void setVideoId2(String videoId2) {
        this.videoId2 = videoId2;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void setSynced(boolean synced){
        this.synced = synced;
    }

    @Override
    public String toString() {
        return "historyVideoId: " + videoId2 + " playDuration: " + playDuration + " upTime: " + upTime + " " + super.toString();
    }
}
