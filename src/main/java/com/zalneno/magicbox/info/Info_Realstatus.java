/*
 * Holds one playback statistics record for a video as plain strings: play duration and position,
 * drag and start points, close and end times, share, delete, like and cancel-auto-delete times,
 * and the ns counters. Each field has only a getter and a setter. No conversion, validation or
 * defaulting is done, so each value is exactly what the caller stored, or null if it was never
 * set. Nothing here links fields to each other, for example drag and start points or share time
 * and share type. Callers must keep related fields consistent themselves.
 */
package com.zalneno.magicbox.info;

/**
 * 播放统计信息
 */
public class Info_Realstatus {

    /**
     * 视频ID
     */
    private String id;
    /**
     * 视频播放时长
     */
    private String play_duration;
    /**
     * 视频播放时间点
     */
    private String play_time;
    /**
     * 快进快退、前进后退到的时间点
     */
    private String dragTimeString;
    /**
     * 快进或快退前停留时间点
     */
    private String startTimeString;
    /**
     * 关闭所花时间
     */
    private String closeSecondString;
    /**
     * 观看完毕，即结束时间
     */
    private String endTimeString;
    // 视频关闭时播放的时间点
    private String videoCloseTime;
    /**
     * 分享时间
     */
    private String share_time;
    /**
     * 删除时间
     */
    private String delete_time;
    /**
     * These three have no descriptions of their own. Like dl_ns, they are plain strings that no
     * method here reads or combines.
     */
    private String play_ns;
    private String share_ns;
    private String delete_ns;
    /**
     * 下载统计
     */
    private String dl_ns;
    /**
     * 点赞时间
     */
    private String like_time;
    /**
     * 取消自动删除时间
     */
    private String cancel_auto_delete_time;
    /**
     * 视频父id
     */
    private String pid;
    /**
     * 分享类型
     */
    private String share_type;
    /**
     * 分享来源
     */
    private String share_from;

    /**
     * A null id is stored as given; this class does not check the record's identity.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The play_time accessors come before play_duration's, unlike the field order; they are still
     * independent pairs.
     */
    public String getPlay_time() {
        return play_time;
    }

    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public String getPlay_duration() {
        return play_duration;
    }

    public void setPlay_duration(String play_duration) {
        this.play_duration = play_duration;
    }

    public String getVideoCloseTime() {
        return videoCloseTime;
    }

    /**
     * Separate from endTimeString: one holds the position at close, the other the time viewing
     * finished, and neither is filled from the other.
     */
    public void setVideoCloseTime(String videoCloseTime) {
        this.videoCloseTime = videoCloseTime;
    }

    public String getDragTimeString() {
        return dragTimeString;
    }

    public void setDragTimeString(String dragTimeString) {
        this.dragTimeString = dragTimeString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    /**
     * Pairs with dragTimeString to describe one seek: the point left and the point reached. The
     * caller must set both for the pair to be complete.
     */
    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public String getCloseSecondString() {
        return closeSecondString;
    }

    public void setCloseSecondString(String closeSecondString) {
        this.closeSecondString = closeSecondString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }

    public String getShare_time() {
        return share_time;
    }

    public void setShare_time(String share_time) {
        this.share_time = share_time;
    }

    public String getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(String delete_time) {
        this.delete_time = delete_time;
    }

    public String getPlay_ns() {
        return play_ns;
    }

    public void setPlay_ns(String play_ns) {
        this.play_ns = play_ns;
    }

    public String getShare_ns() {
        return share_ns;
    }

    public void setShare_ns(String share_ns) {
        this.share_ns = share_ns;
    }

    public String getDelete_ns() {
        return delete_ns;
    }

    public void setDelete_ns(String delete_ns) {
        this.delete_ns = delete_ns;
    }

    public String getDl_ns() {
        return dl_ns;
    }

    public void setDl_ns(String dl_ns) {
        this.dl_ns = dl_ns;
    }

    public String getLike_time() {
        return like_time;
    }

    /**
     * Like the other time fields, it is stored as text with no format enforced; the reader must
     * know the caller's format.
     */
    public void setLike_time(String like_time) {
        this.like_time = like_time;
    }

    public String getCancel_auto_delete_time() {
        return cancel_auto_delete_time;
    }

    public void setCancel_auto_delete_time(String cancel_auto_delete_time) {
        this.cancel_auto_delete_time = cancel_auto_delete_time;
    }

    public String getPid() {
        return pid;
    }

    /**
     * The parent id is kept apart from id and is not checked against it.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getShare_type() {
        return share_type;
    }

    /**
     * Share type and share source are set separately from share_time; nothing here sets them
     * together.
     */
    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }

    public String getShare_from() {
        return share_from;
    }

    public void setShare_from(String share_from) {
        this.share_from = share_from;
    }

}
