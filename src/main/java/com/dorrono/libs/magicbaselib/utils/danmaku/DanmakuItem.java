package com.dorrono.libs.magicbaselib.utils.danmaku;

/**
 * Holder for one danmaku entry. Every field is a String, including time, color and size, and
 * DanmakuUtil sends each value exactly as stored.
 */
public class DanmakuItem {
    private String videoId;
    private String content;
    private String videoTime;
    private String type;
    private String color;
    private String textSize;

    /**
     * Fields start as empty strings, so an item built without setters returns non-null values from
     * every getter. The setters store whatever they are given, including null.
     */
    public DanmakuItem() {
        this.videoId = "";
        this.content = "";
        this.videoTime = "";
        this.type = "";
        this.color = "";
        this.textSize = "";
    }

    /**
     * get video id
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * set video id
     *
     * @param videoId video id
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * get danmaku content
     */
    public String getContent() {
        return content;
    }

    /**
     * set danmaku content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * get danmaku time
     */
    public String getVideoTime() {
        return videoTime;
    }

    /**
     * set danmaku time
     */
    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    /**
     * get danmaku type
     */
    public String getType() {
        return type;
    }

    /**
     * set danmaku type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * get danmaku color
     */
    public String getColor() {
        return color;
    }

    /**
     * set danmaku color
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * get danmaku text size
     */
    public String getTextSize() {
        return textSize;
    }

    /**
     * set danmaku text size
     */
    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    @Override
    public String toString() {
        return "videoId: " + videoId +
                " content: " + content +
                " videoTime: " + videoTime +
                " type: " + type +
                " color: " + color +
                " textSize: " + textSize;
    }
}
